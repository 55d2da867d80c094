// Stand-in for the Adobe AIR native-extension API (com.adobe.fre, shipped only in the AIR SDK, not
// served): an ActionScript value held as a plain Java value. Setting a property keeps nothing,
// except where a subclass gives it an effect (FREByteArray's length). Unlike the AIR API, no member
// declares a checked exception.
package com.adobe.fre;

public class FREObject {
    private final Object value;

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

    public void setProperty(String name, FREObject propertyValue) {
    }
}
