// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

/** The value type that Tag Manager macros take and return. */
public final class DataTypes {
    private DataTypes() {
    }

    /** One value; see {@link Values} for making and reading them. */
    public static final class DataValue {
        final Object value;

        DataValue(Object value) {
            this.value = value;
        }
    }
}
