/*
 * Base for Swing applets that share process-wide setup and can be found by ID. Loading the class
 * installs a string logger as the log provider and registers VP8 video and opus audio codec
 * factories, so this runs once, before any applet exists. Each instance gets an ID made of its
 * class's simple name and a random GUID; it is entered in a static map when constructed and
 * removed in destroy, and getApplet looks it up. init takes the page window from the host-set
 * windowProvider, and getRegistry returns an RMI registry on port 1099 that is reached only over
 * loopback, either by creating it or by connecting to one that is already running.
 */
package fm.icelink.webrtc.applet;

import fm.icelink.webrtc.AudioCodec;
import fm.icelink.webrtc.AudioStream;
import fm.icelink.webrtc.VideoCodec;
import fm.icelink.webrtc.VideoStream;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.util.HashMap;

import javax.swing.JApplet;

import netscape.javascript.JSObject;

import app.chat.LogDispatcher;
import app.chat.LogLevel;
import app.chat.MulticastFunction;
import app.chat.Guid;
import app.chat.StringLogger;

public class BaseApplet extends JApplet {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Maps each live applet's ID to the applet. Every read and write holds appletsLock, because
     * HashMap itself is not synchronized.
     */
    private static HashMap<String, BaseApplet> applets = new HashMap<String, BaseApplet>();
    private static Object appletsLock = new Object();
    
    /**
     * One logger shared by all applets, at Debug level; the static block below installs it as the
     * LogDispatcher provider.
     */
    protected static StringLogger logProvider = new StringLogger(LogLevel.Debug);
    
    static
    {
        LogDispatcher.setProvider(BaseApplet.logProvider);
        try
        {
            // Each registration passes a factory rather than an instance, so every invoke builds a
            // new codec object. A failure in either registration is caught and logged below, and
            // class loading continues.
            VideoStream.registerCodec("VP8", new MulticastFunction<VideoCodec>() { public VideoCodec invoke() { return new Vp8Codec(); }}, true);
            AudioStream.registerCodec("opus", 48000, 2, new MulticastFunction<AudioCodec>() { public AudioCodec invoke() { return new OpusCodec(); }}, true);
        }
        catch (Exception ex)
        {
            LogDispatcher.error("Could not register VP8 codec.", ex);
        }
    }

    private JSObject window;
    private String appletId;
    
    /**
     * Set to true as the last step of init; nothing in this class sets it back on destroy.
     */
    public boolean isLoaded = false;
    
    public BaseApplet()
    {
        super();
        // For example, a subclass named Foo gets "Foo:" followed by a fresh GUID, so IDs stay
        // distinct across subclasses and instances.
        this.appletId = this.getClass().getSimpleName() + ":" + Guid.random().toString();
        // Registering in the constructor makes the applet visible to getApplet before init has
        // run, while window is still null.
        BaseApplet.registerApplet(this.appletId, this);
    }
    
    public String getControlId() { return this.appletId; }
    
    /**
     * Evaluates script in the page. It needs init to have stored a non-null window, which the
     * default windowProvider does not supply.
     */
    protected String getUserAgent() { return (String)this.window.eval("navigator.userAgent"); }

    /**
     * Gives init the page's window. The browser plug-in's JSObject.getWindow(applet) is gone from
     * the JDK, so the host that loads the applet sets this; by default there is no window.
     */
    public static java.util.function.Function<BaseApplet, JSObject> windowProvider = applet -> null;

    @Override
    public void init()
    {
        super.init();
        // The provider must be set before init runs; otherwise window stays null and getWindow
        // returns null.
        this.window = BaseApplet.windowProvider.apply(this);
        LogDispatcher.debug("Applet with ID " + this.appletId + " is loaded.");
        this.isLoaded = true;
    }
    
    @Override
    public void destroy()
    {
        // Unregistering first means getApplet stops returning this applet before the superclass
        // tears it down.
        BaseApplet.unregisterApplet(this.appletId);
        super.destroy();
    }
    
    protected JSObject getWindow()
    {
        return this.window;
    }
    
    /**
     * Returns null for an unknown or already destroyed ID. Only the map lookup is done under the
     * lock; the logging happens after it is released.
     */
    protected static BaseApplet getApplet(String appletId)
    {
        BaseApplet applet = null;
        synchronized (BaseApplet.appletsLock)
        {
            applet = BaseApplet.applets.get(appletId);
        }
        if (applet == null) {
            LogDispatcher.debug("Got NULL applet with ID " + appletId);
        }
        else {
            LogDispatcher.debug("Got applet with ID " + appletId);
        }
        return applet;
    }
    
    private static void registerApplet(String appletId, BaseApplet applet)
    {
        synchronized (BaseApplet.appletsLock)
        {
            BaseApplet.applets.put(appletId, applet);
        }
        
        LogDispatcher.debug("Registered applet with ID " + appletId);
    }
    
    private static void unregisterApplet(String appletId)
    {
        synchronized (BaseApplet.appletsLock)
        {
            BaseApplet.applets.remove(appletId);
        }
        
        LogDispatcher.debug("Unregistered applet with ID " + appletId);
    }
    
    static Registry getRegistry() throws RemoteException
    {
        try
        {
            return LocateRegistry.createRegistry(1099, new RMIClientSocketFactory() {
                @Override
                public Socket createSocket(String host, int port) throws IOException {
                    LogDispatcher.debug("Creating RMI client socket.");
                    return new Socket(InetAddress.getByName("127.0.0.1"), port);
                }},
                new RMIServerSocketFactory() {
                    @Override
                    public ServerSocket createServerSocket(int port) throws IOException {
                        LogDispatcher.debug("Creating RMI server socket.");
                        // A backlog of 0 makes ServerSocket use its default queue length.
                        return new ServerSocket(port, 0, InetAddress.getByName("127.0.0.1"));
                    }});
        }
        catch (ExportException ex)
        {
            // An ExportException means the registry could not be exported here, for example
            // because 1099 is already taken, so this falls back to the existing registry. The null
            // host does not matter, since the client factory always dials 127.0.0.1.
            return LocateRegistry.getRegistry(null, 1099, new RMIClientSocketFactory() {
                @Override
                public Socket createSocket(String host, int port) throws IOException {
                    LogDispatcher.debug("Creating RMI client socket.");
                    return new Socket(InetAddress.getByName("127.0.0.1"), port);
                }});
        }
    }

}
