/*
 * Serializes any object with a new Gson, so maps become JSON objects and lists become arrays.
 */
package eriq.flamework.utils;

import com.google.gson.Gson;

/**
 * class that contain utilities for JSON response
 *
 *
 */
public class JSONUtils {
    public static String makeJson(Object data){
        return new Gson().toJson(data);
    }
}
