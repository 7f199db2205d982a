/*
 * Answers count.do with a running request count as JSON. The class is marked singleton, so the
 * same field keeps growing across requests and HTTP methods.
 */
package eriq.flamework.example;

import eriq.flamework.annotations.Controller;
import eriq.flamework.annotations.Singleton;
import eriq.flamework.annotations.URLMapping;
import eriq.flamework.model.ModelRest;
import eriq.flamework.servlet.ServletEntity;

/**
 * Example singleton controller: one instance counts every request
 */
@Controller
@Singleton
public class CountController {
    private int count;

    @URLMapping("count.do")
    public ModelRest count(ServletEntity entity) {
        ModelRest rest = new ModelRest();
        // Pre-increment, so the first request answers 1, the second 2.
        rest.getData().put("count", ++count);
        return rest;
    }
}
