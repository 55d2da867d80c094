// Stand-in for the Adobe AIR native-extension API (com.adobe.fre, shipped only in the AIR SDK, not
// served): an ActionScript value held as a plain Java value, with named properties. Unlike the AIR
// API, no member declares a checked exception.
package com.adobe.fre;

import java.util.HashMap;
import java.util.Map;

public class FREObject {
    private final Object value;
    private final Map<String, FREObject> properties = new HashMap<String, FREObject>();

    protected FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public static FREObject newObject(int value) {
        return new FREObject(Integer.valueOf(value));
    }

    public static FREObject newObject(boolean value) {
        return new FREObject(Boolean.valueOf(value));
    }

    public String getAsString() {
        return value == null ? null : value.toString();
    }

    public int getAsInt() {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return Integer.parseInt(getAsString());
    }

    public boolean getAsBool() {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return Boolean.parseBoolean(getAsString());
    }

    public FREObject getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, FREObject propertyValue) {
        properties.put(name, propertyValue);
    }
}
