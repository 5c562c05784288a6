package com.caltezo.http;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON helpers of the caltezo library (Gson based).
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * Parses a JSON array into a list of the given class.
     */
    public static <T> List<T> parseList(String json, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        // Throws if the text is not a JSON array. "[]" gives an empty list.
        JsonArray array = new JsonParser().parse(json).getAsJsonArray();
        for (JsonElement element : array) {
            // Elements are converted one by one. If any element cannot be read as clazz, the
            // method throws and returns no partial list.
            list.add(GSON.fromJson(element, clazz));
        }
        return list;
    }
}
