/*
 * Collects the session changes a controller asks for: FrontServlet removes each name in toRemove,
 * then sets each entry of data.
 */
package eriq.flamework.servlet;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * class use for get session data for controller usage
 *
 *
 */
public class SessionEntity {
    private HashMap<String, Object> data;
    private LinkedList<String> toRemove;
    /**
     * Both collections exist from construction and cannot be replaced, so callers fill them
     * through the getters.
     */
    public SessionEntity(){
        this.setData(new HashMap<String, Object>());
        this.setToRemove(new LinkedList<String>());
    }
    public LinkedList<String> getToRemove() {
        return toRemove;
    }
    private void setToRemove(LinkedList<String> toRemove) {
        this.toRemove = toRemove;
    }
    public HashMap<String, Object> getData() {
        return data;
    }
    private void setData(HashMap<String, Object> data) {
        this.data = data;
    }
}
