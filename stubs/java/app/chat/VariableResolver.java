// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

/** Looks up a Tag Manager variable by its name. */
public interface VariableResolver {
    /** The variable's value, or null when it is not set. */
    Object resolve(Object name);

    /** Where the variables are kept. */
    interface Store {
        /** Receives what the store holds. */
        interface Callback {
            void onResult(Object result);
        }
    }
}
