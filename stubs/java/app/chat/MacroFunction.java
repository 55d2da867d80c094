// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** A Tag Manager macro: a function id, the parameter keys it needs, and its evaluation. */
public abstract class MacroFunction {
    private final String functionId;
    private final Set<String> requiredKeys;

    protected MacroFunction(String functionId, String... requiredKeys) {
        this.functionId = functionId;
        this.requiredKeys = new HashSet<String>(Arrays.asList(requiredKeys));
    }

    /** The macro's value for the given parameters. */
    public abstract DataTypes.DataValue evaluate(Map<String, DataTypes.DataValue> params);

    /** Whether one evaluation may be reused for later calls. */
    public abstract boolean isCacheable();
}
