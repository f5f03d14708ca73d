package net.cyneza.common.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.List;

/**
 * One shared Gson. HTML escaping is off, so values such as Base64 text keep their '=' and '+'.
 */
public final class JsonUtils {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Throws com.google.gson.JsonParseException (a JsonSyntaxException) for malformed JSON and
     * returns null for an empty string.
     */
    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    /**
     * A JSON object whose members are keys[i]: values[i]; both lists must have the same size.
     */
    public static String toJson(List<String> keys, List<String> values) {
        JsonObject obj = new JsonObject();
        for (int i = 0, size = keys.size(); i < size; ++i) {
            obj.addProperty(keys.get(i), values.get(i));
        }
        return GSON.toJson(obj);
    }

    private JsonUtils() {
        throw new AssertionError("no instance");
    }
}
