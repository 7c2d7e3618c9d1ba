/*
 * Stand-in for the engine's JSON helper (the engine is not here), done with Gson.
 */
package cube.utils;

import com.google.gson.Gson;

import org.json.JSONObject;

public class GsonUtil {

    private static final Gson gson = new Gson();

    public static <T> T toBean(JSONObject json, Class<T> type) {
        return gson.fromJson(json.toString(), type);
    }
}
