package app.chat;

import java.util.Map;

class CustomVarMacro extends MacroFunction {
    private static final String customVarKey = FunctionType.CUSTOM_VAR.toString();
    private static final String nameKey;
    private static final String defaultValueKey;
    private final VariableResolver resolver;

    public CustomVarMacro(final VariableResolver resolver) {
        // The name key is registered with the base class along with the function key.
        super(customVarKey, nameKey);
        this.resolver = resolver;
    }

    @Override
    public DataTypes.DataValue evaluate(Map<String, DataTypes.DataValue> params) {
        // A null lookup falls back to the default-value parameter, then to undefined.
        final Object mapValue = this.resolver.resolve(Values.unwrap(params.get(nameKey)));
        if (mapValue == null) {
            DataTypes.DataValue defaultValue = params.get(defaultValueKey);
            if (defaultValue != null) {
                return defaultValue;
            }

            return Values.undefined();
        }
        return Values.fromObject(mapValue);
    }

    @Override
    public boolean isCacheable() {
        // The result depends on the resolver's state at call time, so it is evaluated on every
        // call.
        return false;
    }

    static {
        nameKey = Param.NAME.toString();
        defaultValueKey = Param.DEFAULT_VALUE.toString();
    }
}
