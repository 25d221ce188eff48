package com.ralrelia.jewelryshopper.util;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * JSON与对象之间的转换（Gson）
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    /**
     * Null for null or malformed text.
     */
    public static <T> T parseJson2Obj(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * json must be a JSON array; each element becomes one object of clazz.
     */
    public static <T> ArrayList<T> parseJson2List(String json, Class<T> clazz) throws JSONException {
        JSONArray array = new JSONArray(json);
        ArrayList<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(GSON.fromJson(array.get(i).toString(), clazz));
        }
        return list;
    }

    public static String parseObj2Json(Object obj) {
        return GSON.toJson(obj);
    }
}
