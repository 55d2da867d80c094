package app.chat;

import java.util.Map;

class ContainsMacro extends StringComparisonMacro {
    private static final String containsKey = FunctionType.CONTAINS.toString();

    public ContainsMacro() {
        super(containsKey);
    }

    @Override
    protected boolean compare(final String systemValue, final String inputValue, Map<String, DataTypes.DataValue> comparisonRule) {
        // Case-sensitive substring test; an empty input matches every system value. The rule map
        // is ignored.
        return systemValue.contains(inputValue);
    }
}
