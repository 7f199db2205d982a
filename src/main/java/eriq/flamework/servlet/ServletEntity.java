/*
 * Per-request holder passed to every controller method: string request parameters, session
 * attributes, uploaded files keyed by form field name, and the context path. All three maps are
 * created empty in the constructor and can only be reached through getters, so callers fill them
 * in place rather than replacing them.
 */
package eriq.flamework.servlet;

import jakarta.servlet.ServletContext;

import java.io.File;
import java.util.HashMap;

/**
 * class use for give request data, session data and sent files to controller
 *
 *
 */
public class ServletEntity {
    private String contextPath;
    private HashMap<String, String> data;
    private HashMap<String, Object> session;
    private HashMap<String, File> files;
    public ServletEntity(){
        this.setData(new HashMap<String, String>());
        this.setSession(new HashMap<String, Object>());
        this.setFiles(new HashMap<String, File>());
    }
    public String getContextPath() {
        return contextPath;
    }
    /**
     * Keeps only the path string, e.g. /app, not the context itself.
     */
    public void setContextPath(ServletContext context) {
        this.contextPath = context.getContextPath();
    }
    public HashMap<String, String> getData() {
        return data;
    }
    private void setData(HashMap<String, String> data) {
        this.data = data;
    }
    public HashMap<String, Object> getSession() {
        return session;
    }
    private void setSession(HashMap<String, Object> session) {
        this.session = session;
    }
    public HashMap<String, File> getFiles() {
        return files;
    }
    private void setFiles(HashMap<String, File> files) {
        this.files = files;
    }
}
