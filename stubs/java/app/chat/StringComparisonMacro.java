// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

import java.util.Map;

/** A macro that compares two string parameters (ARG0, the system value, and ARG1, the input). */
public abstract class StringComparisonMacro extends MacroFunction {
    protected StringComparisonMacro(String functionId) {
        super(functionId, Param.ARG0.toString(), Param.ARG1.toString());
    }

    @Override
    public DataTypes.DataValue evaluate(Map<String, DataTypes.DataValue> params) {
        Object systemValue = Values.unwrap(params.get(Param.ARG0.toString()));
        Object inputValue = Values.unwrap(params.get(Param.ARG1.toString()));
        if (systemValue == null || inputValue == null) {
            return Values.fromObject(Boolean.FALSE);
        }
        return Values.fromObject(Boolean.valueOf(compare(systemValue.toString(), inputValue.toString(), params)));
    }

    @Override
    public boolean isCacheable() {
        return true;
    }

    protected abstract boolean compare(String systemValue, String inputValue, Map<String, DataTypes.DataValue> comparisonRule);
}
