package app.chat;

/*package*/ final class DefaultBytes extends ByteValues.Entry {

    DefaultBytes(byte[] value) {
        super(value);
    }

    /**
     * Returns the bytes converted from an empty string.
     */
    @Override
    protected byte[] defaultBytes() {
        return ByteValues.Converter.toBytes("");
    }
}
