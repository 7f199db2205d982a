/*
 * JSON response holding a map that the constructor creates, so controllers can put into getData()
 * at once without a null check.
 */
package eriq.flamework.model;

import java.util.HashMap;

/**
 * Method response whose data is sent back as JSON
 *
 *
 */
public class ModelRest extends ModelMethod {
    private HashMap<String, Object> data;
    public ModelRest() {
        this.setData(new HashMap<String, Object>());
    }
    public HashMap<String, Object> getData() {
        return data;
    }
    private void setData(HashMap<String, Object> data) {
        this.data = data;
    }
}
