package com.syvonix.lib.applet.converter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvonix.lib.applet.utils.JsonMapDeserializer;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Stores FinApplet info as a JSON object in a TEXT column. It is read back through
 * JsonMapDeserializer, so whole numbers come back as Long rather than Gson's Double.
 */
public class MapConverter implements PropertyConverter<Map<String, Object>, String> {
    private static final Type TYPE = new TypeToken<Map<String, Object>>() {}.getType();
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(TYPE, new JsonMapDeserializer()).create();

    @Override
    public Map<String, Object> convertToEntityProperty(String databaseValue) {
        return GSON.fromJson(databaseValue, TYPE);
    }

    @Override
    public String convertToDatabaseValue(Map<String, Object> entityProperty) {
        return GSON.toJson(entityProperty);
    }
}
