/*
 * Stand-in for Adobe AIR's ActionScript value (com.adobe.fre), which can't be had here: a Boolean,
 * int, Number or String (or null), read back only as its own type; an int also reads as a Number.
 */
package com.adobe.fre;

public class FREObject {
    private final Object value;

    private FREObject(Object value) {
        this.value = value;
    }

    /**
     * Any thread works here; AIR throws FREWrongThreadException off its own thread.
     */
    public static FREObject newObject(boolean value) {
        return new FREObject(value);
    }

    public static FREObject newObject(int value) {
        return new FREObject(value);
    }

    public static FREObject newObject(double value) {
        return new FREObject(value);
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public boolean getAsBool() throws FRETypeMismatchException {
        return (Boolean) as(Boolean.class);
    }

    public int getAsInt() throws FRETypeMismatchException {
        return (Integer) as(Integer.class);
    }

    public double getAsDouble() throws FRETypeMismatchException {
        return ((Number) as(Number.class)).doubleValue();
    }

    public String getAsString() throws FRETypeMismatchException {
        return value == null ? null : (String) as(String.class);
    }

    private Object as(Class<?> type) throws FRETypeMismatchException {
        if (!type.isInstance(value)) {
            throw new FRETypeMismatchException(value + " is not a " + type.getSimpleName());
        }
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
