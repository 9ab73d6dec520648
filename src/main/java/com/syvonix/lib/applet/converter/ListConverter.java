package com.syvonix.lib.applet.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Stores a string list (FinApplet osType, appType) as a JSON array in a TEXT column.
 */
public class ListConverter implements PropertyConverter<List<String>, String> {
    private static final Type TYPE = new TypeToken<List<String>>() {}.getType();
    private static final Gson GSON = new Gson();

    @Override
    public List<String> convertToEntityProperty(String databaseValue) {
        return GSON.fromJson(databaseValue, TYPE);
    }

    @Override
    public String convertToDatabaseValue(List<String> entityProperty) {
        return GSON.toJson(entityProperty);
    }
}
