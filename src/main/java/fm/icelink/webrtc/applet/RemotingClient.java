/*
 * Client side of a loopback socket link to a remoting server, carrying RemotingMessage frames.
 * connect opens the socket and sends a registration naming the route. It then starts a thread that
 * reads messages and passes each one to the callback until disconnect. The active flag, guarded by
 * activeLock, allows one connection at a time and tells the reader when to stop. send writes on
 * the caller's thread, using the stream that connect set up.
 */
package fm.icelink.webrtc.applet;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import app.chat.LogDispatcher;

public class RemotingClient {
    
    /**
     * An interface that provides a callback for remoting messages.
     *
     */
    public interface Callback {
        void process(RemotingMessage message);
    }
    
    /**
     * True from the start of connect until connect fails or disconnect runs; the receive loop
     * checks it between messages.
     */
    private boolean active;
    private Object activeLock = new Object();
    private Socket socket;
    private OutputStream socketOut;

    /**
     * Connect to the remoting server.
     * 
     * @param portNumber
     *            The port number.
     * @param routeId
     *            The route ID.
     * @param callback
     *            The callback.
     */
    public boolean connect(int portNumber, final String routeId, final Callback callback) {
        // The connection is claimed under the lock, so two concurrent connect calls cannot both
        // proceed. A call made while already active returns false.
        synchronized (activeLock) {
            if (active)
                return false;
            else
                active = true;
        }

        try {
            LogDispatcher.debug("Connecting to remoting server.");
            socket = new Socket();
            socket.connect(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), portNumber));
            socketOut = socket.getOutputStream();

            // Registration is the first frame on the socket. Only its type and routeId are set, so
            // every other field goes out as zero, false or null.
            RemotingMessage registration = new RemotingMessage(RemotingMessage.TYPE_REGISTRATION);
            registration.routeId = routeId;

            try {
                LogDispatcher.debug("Registering with remoting server.");
                registration.write(socketOut);
            }
            catch (Exception ex) {
                LogDispatcher.error("Could not register with remoting server.", ex);
                ex.printStackTrace();

                try {
                    socket.close();
                }
                catch (Exception closeEx) {
                    LogDispatcher.debug("Could not close remoting server socket.", closeEx);
                }

                // Clearing active lets a later connect try again.
                active = false;
                return false;
            }

            final InputStream socketIn = socket.getInputStream();
            socketOut = socket.getOutputStream();

            Thread receiveThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // Each read blocks until a whole frame arrives. The callback runs on this
                        // thread, so a slow callback delays every later message.
                        while (active) {
                            RemotingMessage message = RemotingMessage.read(socketIn);
                            callback.process(message);
                        }
                    }
                    catch (Exception ex) {
                        // disconnect closes the socket, which makes the blocked read throw; that
                        // expected case is not logged.
                        if (!socket.isClosed()) {
                            LogDispatcher.error("Could not read remoting server message.", ex);
                            ex.printStackTrace();
                        }
                    }
                }
            });
            receiveThread.start();

            return true;
        }
        catch (Exception ex) {
            LogDispatcher.error("Could not connect to remoting server.", ex);
            ex.printStackTrace();

            active = false;
            return false;
        }
    }

    /**
     * Send a message to the remoting server.
     * 
     * @param routeId
     *            The route ID.
     * @param message
     *            The message.
     * @return True if the message was sent, otherwise false.
     */
    public boolean send(String routeId, RemotingMessage message) {
        // Until connect has succeeded, socketOut is null and send returns false.
        if (message == null)
            return false;
        if (socketOut == null)
            return false;
        try {
            message.write(socketOut);
            return true;
        }
        catch (Exception ex) {
            LogDispatcher.error("Could not send message to remoting server.", ex);
            ex.printStackTrace();

            return false;
        }
    }

    /**
     * Disconnect from the remoting server.
     * 
     * @return True if disconnected, otherwise false.
     */
    public boolean disconnect() {
        // Only the call that switches active to false closes the socket; repeat calls return
        // false.
        synchronized (activeLock) {
            if (active)
                active = false;
            else
                return false;
        }

        try {
            LogDispatcher.debug("Disconnecting from remoting server.");
            // Closing the socket unblocks the receive thread's read so that thread can exit.
            socket.close();
        }
        catch (Exception ex) {
            LogDispatcher.debug("Could not disconnect from remoting server.", ex);
        }

        return true;
    }
    
}
