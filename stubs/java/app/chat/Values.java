// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

/** Makes and reads {@link DataTypes.DataValue}s. */
public final class Values {
    private static final DataTypes.DataValue UNDEFINED = new DataTypes.DataValue(null);

    private Values() {
    }

    /** The value of a macro that has none. */
    public static DataTypes.DataValue undefined() {
        return UNDEFINED;
    }

    public static DataTypes.DataValue fromObject(Object value) {
        return new DataTypes.DataValue(value);
    }

    /** The object a value holds; null for a missing or undefined value. */
    public static Object unwrap(DataTypes.DataValue value) {
        return value == null ? null : value.value;
    }
}
