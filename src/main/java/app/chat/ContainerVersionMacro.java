package app.chat;

import java.util.Map;

class ContainerVersionMacro extends MacroFunction {
    private static final String containerVersionKey = FunctionType.CONTAINER_VERSION.toString();
    private final String containerVersion;

    /**
     * A null version makes evaluate return undefined.
     */
    public ContainerVersionMacro(final String containerVersion) {
        super(containerVersionKey);
        this.containerVersion = containerVersion;
    }

    @Override
    public DataTypes.DataValue evaluate(Map<String, DataTypes.DataValue> params) {
        // Parameters are ignored; the output is fixed per instance, which is why it is cacheable.
        return this.containerVersion == null ? Values.undefined() : Values.fromObject(this.containerVersion);
    }

    @Override
    public boolean isCacheable() {
        return true;
    }
}
