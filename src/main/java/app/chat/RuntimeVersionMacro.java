package app.chat;

import java.util.Map;

class RuntimeVersionMacro extends MacroFunction {
    private static final String runtimeVersionKey = FunctionType.RUNTIME_VERSION.toString();

    public RuntimeVersionMacro() {
        super(runtimeVersionKey);
    }

    @Override
    public DataTypes.DataValue evaluate(Map<String, DataTypes.DataValue> params) {
        // Always the same constant, whatever the parameters, so the result is cacheable.
        return Values.fromObject(Long.valueOf(65833898L));
    }

    @Override
    public boolean isCacheable() {
        return true;
    }
}
