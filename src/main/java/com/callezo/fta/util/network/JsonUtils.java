package com.callezo.fta.util.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class JsonUtils {

    /**
     * True for any JSON object or array, including empty ones, since size() is never negative, and
     * for a non-empty primitive such as a server's message; false for null and JsonNull.
     */
    public static boolean isNotEmpty(JsonElement json){
        if (json == null || json.isJsonNull()){
            return false;
        }

        return json.isJsonObject()
                || (json.isJsonArray() && json.getAsJsonArray().size()>=0)
                || (json.isJsonPrimitive() && !json.getAsString().isEmpty());
    }

    /**
     * Throws if json is an array, or if the value under key is not numeric.
     */
    public static boolean checkRequest(JsonElement json, String key, int equalsTo){
            return isNotEmpty(json) && json.getAsJsonObject().has(key)
                    && json.getAsJsonObject().get(key).getAsInt() == equalsTo;
    }

    public static JsonObject getObject(JsonElement json, String key){
        // Throws on null or non-object input; returns null when the key is absent or not an
        // object.
        if (json.getAsJsonObject().has(key)){
            JsonElement temp = json.getAsJsonObject().get(key);
            if (temp.isJsonObject()){
                return temp.getAsJsonObject();
            }
        }

        return null;
    }

    public static JsonArray getArray(JsonElement json, String key){
        // A missing key yields null here, which isNotEmpty treats as false, so a missing key
        // returns null without throwing.
        if(isNotEmpty(json.getAsJsonObject().get(key))){
            JsonElement temp = json.getAsJsonObject().get(key);
            if (temp.isJsonArray()){
                return temp.getAsJsonArray();
            }
        }

        return null;
    }
}
