package app.chat;

import java.nio.charset.StandardCharsets;

/** Byte values with a default (used by DefaultBytes). */
final class ByteValues {
    private ByteValues() {
    }

    /** A byte value; defaultBytes gives the value used when none is set. */
    abstract static class Entry {
        final byte[] value;

        Entry(byte[] value) {
            this.value = value;
        }

        protected abstract byte[] defaultBytes();
    }

    static final class Converter {
        private Converter() {
        }

        /** The UTF-8 bytes of text. */
        static byte[] toBytes(String text) {
            return text.getBytes(StandardCharsets.UTF_8);
        }
    }
}
