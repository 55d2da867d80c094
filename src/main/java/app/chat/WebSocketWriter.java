/*
 * Runs a background thread that turns outgoing WebSocket messages into an HTTP upgrade request or
 * protocol frames and writes them to the socket. run() creates the writer's Handler and then calls
 * notifyAll on the writer, so enqueue works only after that point. Each queued message reaches
 * flushMessage through WriterHandler. flushMessage clears the one shared buffer, lets writeMessage
 * pick a writer method by message type, then writes the buffered bytes. Socket errors go back to
 * the master handler as Disconnected and other non-I/O failures as ErrorMessage. A Quit message
 * ends the loop.
 */
package app.chat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.net.SocketException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Random;

import app.chat.WebSocketMessages.BinaryMessage;
import app.chat.WebSocketMessages.ByteArrayMessage;
import app.chat.WebSocketMessages.Close;
import app.chat.WebSocketMessages.ErrorMessage;
import app.chat.WebSocketMessages.Handshake;
import app.chat.WebSocketMessages.Ping;
import app.chat.WebSocketMessages.Pong;
import app.chat.WebSocketMessages.Quit;
import app.chat.WebSocketMessages.TextMessage;

public class WebSocketWriter extends Thread {

   private static final String TAG = WebSocketWriter.class.getCanonicalName();
    
    // For generating handshake keys and frame masks.
    private final Random random = new Random();
    
    // WebSockets socket.
    private final Socket socket;
    
    // The Handler of the WebSocketConnection bound to the WebSocketWriter.
    private final Handler callbackHandler;

    // WebSocketConnection settings.
    private final WebSocketOptions options;
    
    // Buffer for stuffing frame head, frame payload and frame head into.
    private final ByteBuffer buffer;
    
    // OuputStream to write to.
    private OutputStream output;
    
    // Handler of this writer thread's message loop.
    private Handler handler;
    
    /**
     * Create new WebSockets background writer.
     *                                
     * @param master       The message handler of master (foreground thread).    
     * @param socket       The socket channel created on (foreground) master thread.
     * @param options      WebSockets connection options.
     * @param threadName   The name of the writer thread.
     */
    public WebSocketWriter(Handler master, Socket socket, WebSocketOptions options, String threadName) {
       super(threadName);
        
       this.callbackHandler = master;
       this.options = options;
       this.socket = socket;
       
       // Max frame header size is this:
       // 2 + 8 + 4 = 14
       
       // allocate write buffer large enough to hold
       // max frame size + max frame header size
       
       this.buffer = ByteBuffer.allocate(options.getMaxFrameSize() + 14);
    }

    /**
     * Enqueue WebSockets message to be processed by the thread running
     * this WebSocket writer.
     *  
     * @param message WebSockets message to be written.
     */
    public void enqueue(Object message) {
       // handler is assigned only inside run(), so calling this before the thread has reached that
       // point throws NullPointerException.
       Message msg = this.handler.obtainMessage();
       msg.obj = message;
       this.handler.sendMessage(msg);
    }

    /**
     * Post WebSockets message back to master thread (foreground).
     *
     * @param message Foreground message to post to master.
     */
    private void postToCallback(Object message) {
       // Results go through the master's Handler, so they are handled on that handler's thread
       // rather than on this writer thread.
       Message msg = this.callbackHandler.obtainMessage();
       msg.obj = message;
       this.callbackHandler.sendMessage(msg);
    }

    /**
     * Sixteen random bytes, Base64-encoded without line breaks, become the 24-character
     * Sec-WebSocket-Key value.
     */
    private String generateKey() {
       final byte[] keyBytes = new byte[16];
       this.random.nextBytes(keyBytes);
       return Base64.encodeToString(keyBytes, Base64.NO_WRAP);
    }

    /**
     * A new four-byte masking key is drawn for each masked frame.
     */
    private byte[] generateMask() {
       final byte[] mask = new byte[4];
       this.random.nextBytes(mask);
       return mask;
    }

    /**
     * Only fills the buffer with the request text; flushMessage sends it afterwards.
     */
    private void writeHandshake(Handshake msg) {
        String path = msg.getUri().getPath();
        // A missing or empty path becomes the root, so a URI with no path and the query a=1 gives
        // the request line "GET /?a=1 HTTP/1.1".
        if (path == null || path.length() == 0) {
            path = "/";
        }
        String query = msg.getUri().getQuery();
        if (query != null && query.length() > 0) {
            path += "?" + query;
        }
        // HTTP/1.1 MUST be used for proper websocket handshake!
        this.buffer.put(("GET " + path + " HTTP/1.1\r\n").getBytes());   
        this.buffer.put(("Host: " + msg.getUri().getHost() + "\r\n").getBytes());
        this.buffer.put(("Upgrade: WebSocket\r\n").getBytes());
        this.buffer.put(("Connection: Upgrade\r\n").getBytes());
        this.buffer.put(("Sec-WebSocket-Key: " + this.generateKey() + "\r\n").getBytes());
        if (msg.getOrigin() != null) {
            this.buffer.put(("Origin: " + msg.getOrigin().toString() + "\r\n").getBytes());
        }
        // The protocol header is written only when at least one protocol is given.
        if (msg.getProtocols() != null && msg.getProtocols().length > 0) {
            this.buffer.put("Sec-WebSocket-Protocol: ".getBytes());
            for (int i = 0; i < msg.getProtocols().length; ++i) {
                this.buffer.put(msg.getProtocols()[i].getBytes());
                this.buffer.put(", ".getBytes());
            }
            this.buffer.put("\r\n".getBytes());
        }
        this.buffer.put(("Sec-WebSocket-Version: 13\r\n").getBytes());
        // The empty line ends the header block.
        this.buffer.put(("\r\n").getBytes());
    }

    /**
     * A positive code gives a payload of the two-byte big-endian status code followed by the UTF-8
     * reason. A code of zero or less sends a close frame with no payload.
     */
    private void writeClose(Close msg) throws UnsupportedEncodingException, WebSocketException {
       if (msg.getCode() > 0) {
          byte[] payload = null;           
          if (msg.getReason() != null && msg.getReason().length() > 0) {
             byte[] pReason = msg.getReason().getBytes("UTF-8");
             payload = new byte[pReason.length + 2];
             // Reason bytes start at index 2, leaving the first two slots for the code written
             // below.
             for (int i = 0; i < pReason.length; ++i) {
                 payload[i + 2] = pReason[i];
             }                
          } else {
              payload = new byte[2];    
          }
          // Control frames carry at most 125 payload bytes, so the reason may use at most 123
          // UTF-8 bytes; a 124-byte reason gives 126 and throws.
          if (payload != null && payload.length > 125) {
              throw new WebSocketException("close payload exceeds 125 octets");
          }
          // The code is split big-endian, so 1000 (0x03E8) becomes the bytes 0x03 and 0xE8; opcode
          // 8 marks a close frame.
          payload[0] = (byte) ((msg.getCode() >> 8) & 0xff);
          payload[1] = (byte) (msg.getCode() & 0xff);
          this.writeFrame(8, true, payload);
       } else {
           this.writeFrame(8, true, null);
       }
    }

    /**
     * Opcode 9 marks a ping. A null payload is allowed and becomes an empty frame.
     */
    private void writePing(Ping msg) throws WebSocketException {
       if (msg.payload != null && msg.payload.length > 125) {
           throw new WebSocketException("ping payload exceeds 125 octets");
       }
       this.writeFrame(9, true, msg.payload);
    }

    /**
     * Opcode 10 marks a pong, with the same 125-byte control-frame limit as ping.
     */
    private void writePong(Pong msg) throws WebSocketException {
       if (msg.payload != null && msg.payload.length > 125) {
           throw new WebSocketException("pong payload exceeds 125 octets");
       }
       this.writeFrame(10, true, msg.payload);
    }

    /**
     * Opcode 2 marks a binary frame. The check is against the configured maximum payload size.
     */
    private void writeBinary(BinaryMessage msg) throws WebSocketException {
        if (msg.payload.length > this.options.getMaxPayloadSize()) {
            throw new WebSocketException("message payload exceeds payload limit");
        }
        this.writeFrame(2, true, msg.payload);
    }

    /**
     * The limit is checked against UTF-8 bytes, not characters, so "é" counts as 2.
     */
    private void writeText(TextMessage msg) throws UnsupportedEncodingException, WebSocketException {
       byte[] payload = msg.text.getBytes("UTF-8");
       if (payload.length > this.options.getMaxPayloadSize()) {
           throw new WebSocketException("message payload exceeds payload limit");
       }
       this.writeFrame(1, true, payload);
    }

    /**
     * Sends bytes that are already encoded as a text frame (opcode 1), with no re-encoding.
     */
    private void writeTextBytes(ByteArrayMessage msg) throws WebSocketException {
       if (msg.payload.length > this.options.getMaxPayloadSize()) {
           throw new WebSocketException("message payload exceeds payload limit");
       }
       this.writeFrame(1, true, msg.payload);
    }

    /**
     * A null payload becomes a zero-length frame, so no payload bytes are copied and no masking
     * runs.
     */
    protected void writeFrame(int opcode, boolean fin, byte[] payload) {       
        if (payload != null) {
            this.writeFrame(opcode, fin, payload, 0, payload.length);           
        } else {
            this.writeFrame(opcode, fin, (byte[]) null, 0, 0);
        }
    }

    /**
     * Appends one whole frame to the buffer. The first byte holds FIN and the opcode, and the
     * second holds the mask bit and the length. Then come the optional extended length, the mask
     * key and the payload.
     */
    protected void writeFrame(int opcode, boolean fin, byte[] payload, int offset, int length) {
        // first octet
        byte b0 = 0;
        if (fin) {
            b0 |= (1 << 7);
        }
        // A final text frame gives 0x80 | 0x01 = 0x81.
        byte written =  b0 |= (byte) opcode;
        this.buffer.put(written);
        
        // second octet
        byte b1 = 0;
        if (this.options.isMasked()) {
            b1 |= (1 << 7);
        }
                
        // extended payload length
        if (length <= 125) {
            b1 |= (byte) length;
            this.buffer.put(b1); 
        } else if (length <= 65535) {
            // 126 flags a 16-bit big-endian length, so 300 is written as 126 followed by 0x01
            // 0x2C.
            b1 |= 126;
            this.buffer.put(b1);  
            this.buffer.put(new byte[] { (byte) ((length >> 8) & 0xff), (byte) (length & 0xff) });
        } else {
            // 127 flags a 64-bit length. Because length is an int, the top four bytes are zero, so
            // 70000 is written as 0,0,0,0,0x00,0x01,0x11,0x70.
            b1 |= 127;
            this.buffer.put(b1);      
            this.buffer.put(new byte[] { 0, 0, 0, 0,
                    (byte) ((length >> 24) & 0xff), (byte) ((length >> 16) & 0xff),
                    (byte) ((length >> 8) & 0xff), (byte) (length & 0xff) });
        }

        byte[] mask = null;
        // The mask key comes right after the length bytes and is present only when masking is on.
        if (this.options.isMasked()) {
           mask = this.generateMask();
           this.buffer.put(mask[0]);
           this.buffer.put(mask[1]);
           this.buffer.put(mask[2]);
           this.buffer.put(mask[3]);
        }

        if (length > 0) {
            if (this.options.isMasked()) {
               // masking payload
               for (int i = 0; i < length; ++i) {
                    // Masking XORs each byte with mask byte i mod 4 in place, so the caller's
                    // array is changed. For example, 0x41 with the mask byte 0x0F becomes 0x4E.
                    payload[i + offset] ^= mask[i % 4]; 
               }
            }   
            // The slice is copied after the header, masked if masking is on.
            this.buffer.put(payload, offset, length);
        }
    }

    /**
     * Serialize an outgoing WebSockets message into the write buffer.
     *
     * @param message WebSockets message to be written.
     */
    protected void writeMessage(Object message) throws UnsupportedEncodingException, WebSocketException {
        if (message instanceof TextMessage) {
            this.writeText((TextMessage) message);
        } else if (message instanceof ByteArrayMessage) {
            this.writeTextBytes((ByteArrayMessage) message);
        } else if (message instanceof BinaryMessage) {
            this.writeBinary((BinaryMessage) message);
        } else if (message instanceof Ping) {
            this.writePing((Ping) message);
        } else if (message instanceof Pong) {
            this.writePong((Pong) message);
        } else if (message instanceof Close) {
            this.writeClose((Close) message);
        } else if (message instanceof Handshake) {
            this.writeHandshake((Handshake) message);
        } else if (message instanceof Quit) {
            // tell writer to quit itself
            Looper.myLooper().quit();
        } else {
            // Any other type goes to onUnknownMessage, which subclasses may override; by default
            // it throws.
            this.onUnknownMessage(message);
        }
    }

    /**
     * Serialize the queued message and write it to the socket.
     *
     * @param msg Queued message holding the WebSockets message.
     */
    public void flushMessage(Message msg) {
        // clear resets the position to 0 and the limit to the capacity for each message. flip then
        // sets the limit to the number of bytes written, so the write sends the bytes from 0 up to
        // the limit. The casts to Buffer call the Buffer versions of clear and flip. A Quit
        // message writes zero bytes.
        try {
            ((Buffer) this.buffer).clear();
            this.writeMessage(msg.obj);
            ((Buffer) this.buffer).flip();
            this.output.write(this.buffer.array(), this.buffer.position(), this.buffer.limit());
        } catch (SocketException ex) {
            // The master is told the connection dropped. The writer's loop keeps running.
            this.postToCallback(new WebSocketMessages.Disconnected());
        } catch (IOException ex) {
            // other I/O errors are ignored
        } catch (Exception ex) {
            // Failures outside I/O are reported to the master as ErrorMessage. Examples are a
            // buffer overflow from a frame larger than the buffer, or a null output stream.
            this.postToCallback(new ErrorMessage(ex));
        }
    }

    /**
     * A hook for subclasses that accept more message types. The default rejects the message, and
     * flushMessage reports the rejection as ErrorMessage.
     */
    protected void onUnknownMessage(Object message) throws WebSocketException {
       throw new WebSocketException("unknown message received by WebSocketWriter");
    }

    /**
     * Main method of the writer thread: sets up the message loop and runs it.
     */
    @Override
    public void run() {
       // If getOutputStream fails, output stays null and later flushes end in the generic catch.
       OutputStream out = null;
       try {
          out = socket.getOutputStream();
       } catch (IOException e1) {
       }      
       this.output = out;
       
       // prepare gives this thread a message queue, which the WriterHandler created next needs.
       Looper.prepare();

       this.handler = new WriterHandler(this);

       // Wakes threads waiting on this writer's monitor once handler is set, so they can start
       // enqueuing.
       synchronized (this) {
          notifyAll();
       }

       // Blocks here, handling queued messages, until a Quit message calls quit on this looper.
       Looper.loop();
    }    

    /**
     * Holds the writer only weakly, so the handler does not keep it reachable. Messages that
     * arrive after the writer has been collected are dropped.
     */
    static class WriterHandler extends Handler {
        private final WeakReference<WebSocketWriter> writer;

        public WriterHandler(WebSocketWriter writer) {
            this.writer = new WeakReference<>(writer);
        }

        @Override
        public void handleMessage(Message msg) {
            WebSocketWriter webSocketWriter = this.writer.get();
            if (webSocketWriter != null) {
                webSocketWriter.flushMessage(msg);
            }
        }
    }
}
