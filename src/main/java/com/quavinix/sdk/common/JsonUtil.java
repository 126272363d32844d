/*
 * Serializes objects with Gson and reads fields from JSON text with org.json, turning lookup
 * failures into defaults instead of exceptions. A missing key, a wrong type or unparsable text
 * gives an empty string or false. getResult and isSuccess read the fixed keys "result" and
 * "success" from a response body.
 */
package com.quavinix.sdk.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    public static boolean enabled;

    public static String toJson(Object obj){
        Gson gson = new GsonBuilder().create();
        return gson.toJson(obj);
    }

    public static String getResult(String jsonString) {
        return getJsonString(jsonString, "result");
    }

    public static String getJsonString(String jsonString, String key) {
        String string = "";

        try {
            // Text that is not a JSON object throws JSONException here, which leaves the empty
            // default.
            JSONObject jObject = new JSONObject(jsonString);
            string = JsonUtil.getString(jObject, key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return string;
    }

    public static boolean getBoolean(JSONObject jObject, String key) {
        boolean bool = false;
        if (jObject.has(key)) {
            try {
                bool = jObject.getBoolean(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bool;
    }

    public static String getString(JSONObject jObject, String key) {
        String string = "";
        if (jObject.has(key)) {
            try {
                string = jObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // getString returns a JSON null as the text "null", so it is mapped to empty; a real
            // string "null" is emptied too.
            if (string.equals("null")) {
                string = "";
            }
        }
        return string;
    }

    public static boolean isSuccess(String jsonString) {
        boolean bool = false;

        try {
            JSONObject jObject = new JSONObject(jsonString);
            bool = JsonUtil.getBoolean(jObject, "success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bool;
    }
}
