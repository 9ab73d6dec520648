/*
 * Gson deserializer that turns a JSON tree into plain Java values by recursion. Objects become
 * insertion-ordered maps, arrays become lists, and primitives become Boolean, String, Long or
 * Double.
 */
package com.syvonix.lib.applet.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.LinkedTreeMap;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsonMapDeserializer implements JsonDeserializer<Map<String, Object>> {
    @Override
    public Map<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // convert returns a List for arrays and null for JSON null, so the cast only yields a map
        // when the top-level element is an object.
        return (Map<String, Object>) convert(json);
    }

    public Object convert(JsonElement src) {
        if (src.isJsonArray()) {
            List<Object> objectList = new ArrayList<>();
            for (JsonElement innerSrc : src.getAsJsonArray()) {
                objectList.add(convert(innerSrc));
            }
            return objectList;
        } else if (src instanceof JsonObject) {
            // LinkedTreeMap keeps keys in the order they appear in the JSON.
            Map<String, Object> objectMap = new LinkedTreeMap<>();
            for (Map.Entry<String, JsonElement> entry : src.getAsJsonObject().entrySet()) {
                objectMap.put(entry.getKey(), convert(entry.getValue()));
            }
            return objectMap;
        } else if (src instanceof JsonPrimitive) {
            JsonPrimitive primitive = src.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            } else if (primitive.isString()) {
                return primitive.getAsString();
            } else if (primitive.isNumber()) {
                Number number = primitive.getAsNumber();
                // Whole numbers become Long. For example, 2.0 gives 2L, while 2.5 differs from
                // longValue 2 and stays Double.
                if (number.doubleValue() == number.longValue()) {
                    return number.longValue();
                } else {
                    return number.doubleValue();
                }
            }
        }
        // Reached for JsonNull, so JSON null becomes a Java null in lists and maps.
        return null;
    }
}
