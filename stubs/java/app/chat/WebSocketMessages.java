// Stand-in for the WebSocket library that the app.chat copy WebSocketWriter comes from (that library
// is not served); only the members WebSocketWriter uses.
package app.chat;

import java.net.URI;

/** The messages passed to and from a WebSocket writer thread. */
public final class WebSocketMessages {
    private WebSocketMessages() {
    }

    /** Opening handshake to send. */
    public static class Handshake {
        private final URI uri;
        private final URI origin;
        private final String[] protocols;

        public Handshake(URI uri, URI origin, String[] protocols) {
            this.uri = uri;
            this.origin = origin;
            this.protocols = protocols;
        }

        public URI getUri() {
            return uri;
        }

        public URI getOrigin() {
            return origin;
        }

        public String[] getProtocols() {
            return protocols;
        }
    }

    /** Close frame to send, with a status code (0 for none) and a reason. */
    public static class Close {
        private final int code;
        private final String reason;

        public Close(int code, String reason) {
            this.code = code;
            this.reason = reason;
        }

        public int getCode() {
            return code;
        }

        public String getReason() {
            return reason;
        }
    }

    /** Text message to send. */
    public static class TextMessage {
        public final String text;

        public TextMessage(String text) {
            this.text = text;
        }
    }

    /** Text message to send, already UTF-8 encoded. */
    public static class ByteArrayMessage {
        public final byte[] payload;

        public ByteArrayMessage(byte[] payload) {
            this.payload = payload;
        }
    }

    /** Binary message to send. */
    public static class BinaryMessage {
        public final byte[] payload;

        public BinaryMessage(byte[] payload) {
            this.payload = payload;
        }
    }

    public static class Ping {
        public final byte[] payload;

        public Ping(byte[] payload) {
            this.payload = payload;
        }
    }

    public static class Pong {
        public final byte[] payload;

        public Pong(byte[] payload) {
            this.payload = payload;
        }
    }

    /** Tells the writer thread to end. */
    public static class Quit {
    }

    /** Posted back when writing failed. */
    public static class ErrorMessage {
        public final Exception exception;

        public ErrorMessage(Exception exception) {
            this.exception = exception;
        }
    }

    /** Posted back when the socket was lost. */
    public static class Disconnected {
    }
}
