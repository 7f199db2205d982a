/*
 * Forward response made of a view path plus a data map created up front; the hello test sees its
 * entries rendered in the JSP.
 */
package eriq.flamework.model;

import java.util.HashMap;

/**
 * Method response forwarded to a view with its data as request attributes
 *
 *
 */
public class ModelView extends ModelMethod {
    private String view;
    private HashMap<String, Object> data;
    public ModelView() {
        this.setData(new HashMap<String, Object>());
    }
    public String getView() {
        return view;
    }
    /**
     * The path is taken as given, e.g. /hello.jsp with its leading slash.
     */
    public void setView(String view) {
        this.view = view;
    }
    public HashMap<String, Object> getData() {
        return data;
    }
    private void setData(HashMap<String, Object> data) {
        this.data = data;
    }
}
