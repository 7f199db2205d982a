/*
 * Checks that makeJson turns a map with a string, a number, a list and a nested map into the
 * matching JSON. Both sides are parsed before comparing, so the key order a HashMap gives does not
 * matter.
 */
package eriq.flamework.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JSONUtilsTest {
    @Test
    void makeJsonWritesNestedData() {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("name", "Ada");
        data.put("count", 3);
        data.put("list", List.of("a", "b"));
        data.put("map", Map.of("role", "admin"));
        assertEquals(JsonParser.parseString("{\"name\":\"Ada\",\"count\":3,\"list\":[\"a\",\"b\"],\"map\":{\"role\":\"admin\"}}"),
                JsonParser.parseString(JSONUtils.makeJson(data)));
    }
}
