/*
 * Non-singleton controller answering plain.do with its count and the request's context path. A new
 * instance per request keeps the count at 1.
 */
package eriq.flamework.testapp;

import eriq.flamework.annotations.Controller;
import eriq.flamework.annotations.URLMapping;
import eriq.flamework.model.ModelRest;
import eriq.flamework.servlet.ServletEntity;

/**
 * Plain controller: a new instance for each request counts only that one
 */
@Controller
public class PlainController {
    private int count;

    @URLMapping("plain.do")
    public ModelRest plain(ServletEntity entity) {
        ModelRest rest = new ModelRest();
        rest.getData().put("count", ++count);
        rest.getData().put("contextPath", entity.getContextPath());
        return rest;
    }
}
