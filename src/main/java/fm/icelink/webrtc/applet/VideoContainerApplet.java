/*
 * Shows one video stream received over a remoting connection and sends the user's context-menu
 * choices back over it. initialize connects a RemotingClient once, under the route id from
 * getControlId, with this applet as the callback for incoming messages. process dispatches on the
 * message type: one type builds the PanelVideoRenderer and ContextMenu and adds the renderer's
 * control, one renders frame planes, one attaches the menu, and others update the menu's mute
 * states and device numbers. Each menu action is sent back as a new message through the same
 * client and route id.
 */
package fm.icelink.webrtc.applet;

import fm.icelink.webrtc.ContextMenu;
import fm.icelink.webrtc.LayoutScale;
import fm.icelink.webrtc.PanelVideoRenderer;
import fm.icelink.webrtc.VideoBuffer;
import fm.icelink.webrtc.VideoPlane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.security.AccessController;
import java.security.PrivilegedAction;

import netscape.javascript.JSObject;

import app.chat.ConsumerChain;
import app.chat.LogDispatcher;
import app.chat.LogLevel;
import app.chat.MulticastAction;

public class VideoContainerApplet extends BaseApplet implements RemotingClient.Callback
{
    private static final long serialVersionUID = 1L;

    /**
     * Swing component of the current renderer; the context menu attaches to it.
     */
    private Component control;
    private ContextMenu contextMenu;
    /**
     * Set from the page through setIsUnloading; while true, log messages are no longer passed to
     * the JavaScript callback.
     */
    private boolean isUnloading;
    /**
     * Set before connecting, so only the first initialize call has any effect, even when that
     * connection attempt fails.
     */
    private boolean isInitialized = false;
    /**
     * Null until the renderer-setup message arrives; render skips frames while it is null.
     */
    private PanelVideoRenderer renderer;
    private RemotingClient remotingClient;
    /**
     * Taken from getControlId in the constructor; it identifies this applet when connecting and on
     * every message sent back.
     */
    private String routeId;

    public VideoContainerApplet()
    {
        getContentPane().setBackground(Color.black);
        getContentPane().setLayout(new BorderLayout());
        this.routeId = getControlId();
    }

    /**
     * Converts the page's integer into a log level and forwards each log message to the callback
     * function of the given JavaScript object.
     */
    public void attachLog(int levelParameter, final JSObject callbacks)
    {
        logProvider.setLevel(LogLevel.fromValue(levelParameter));
        logProvider.setListener(new ConsumerChain<String>()
        {
            @Override
            public void invoke(String message)
            {
                if (!isUnloading)
                {
                    callbacks.call("callback", message);
                }
            }
        });
    }

    public boolean getIsUnloading()
    {
        return isUnloading;
    }
    public void setIsUnloading(boolean value)
    {
        isUnloading = value;
    }

    /**
     * The connection runs inside doPrivileged, so it uses this code's own permissions rather than
     * those of the calling page script; connection errors are printed, not rethrown.
     */
    public void initialize(final int remotingPort)
    {
        if (!isInitialized)
        {
            isInitialized = true;

            // self keeps a reference to the applet for the anonymous action, where this would
            // refer to the action itself.
            final VideoContainerApplet self = this;
            AccessController.doPrivileged(new PrivilegedAction<Object>()
            {
                @Override
                public Object run()
                {
                    try
                    {
                        remotingClient = new RemotingClient();
                        remotingClient.connect(remotingPort, routeId, self);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    return null;
                }
            });
        }
    }

    @Override
    public void destroy()
    {
        // The client is disconnected and cleared before the base applet's teardown.
        if (remotingClient != null)
        {
            remotingClient.disconnect();
            remotingClient = null;
        }
        super.destroy();
    }

    /**
     * Message types not handled below are ignored.
     */
    @Override
    public void process(RemotingMessage message)
    {
        if (message.type == 2)
        {
            // A frame message passes its size, rotation, a single plane's bytes with offset,
            // length and stride, and the rgb and mirror flags on to render.
            render(
                message.width,
                message.height,
                message.rotate,
                message.planeData,
                message.planeIndex,
                message.planeLength,
                message.planeStride,
                message.rgb,
                message.mirror);
        }
        else if (message.type == 10)
        {
            // A new renderer using the message's layout scale replaces any previous one. The local
            // copy 'added' pins the runnable to this control, even if a later setup message
            // replaces the field before the runnable runs.
            renderer = new PanelVideoRenderer(LayoutScale.getByAssignedValue(message.scale));
            control = (Component)renderer.getControl();
            contextMenu = new ContextMenu();
            final Component added = control;
            uiInvoke(new Runnable()
            {
                @Override
                public void run()
                {
                    getContentPane().add(added, BorderLayout.CENTER);
                    getContentPane().validate();
                    getContentPane().repaint();
                }
            });
        }
        else if (message.type == 3)
        {
            LogDispatcher.debug("Received 'addContextMenu' from remoting server.");

            // Device name lists are passed only for a local stream, so a remote stream's menu gets
            // null lists.
            contextMenu.attach(
                control,
                message.selectedAudioDeviceNumber,
                message.selectedVideoDeviceNumber,
                (message.isLocal) ? message.audioDeviceNames : null,
                (message.isLocal) ? message.videoDeviceNames : null,
                new MulticastAction() {
                    // Each menu action is posted to the event queue and sends a message that
                    // carries only its type, or also the chosen device number, on the same route;
                    // a failed send is logged.
                    @Override
                    public void invoke()
                    {
                        EventQueue.invokeLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    LogDispatcher.debug("Sending 'toggleAudioMute' to remoting server.");
                                    RemotingMessage message = new RemotingMessage((byte) 8);
                                    remotingClient.send(routeId, message);
                                    LogDispatcher.debug("Sent 'toggleAudioMute' to remoting server.");
                                }
                                catch (Exception ex)
                                {
                                    LogDispatcher.error("Could not send 'toggleAudioMute' to remoting server.", ex);
                                }
                            }
                        });
                    }
                },
                new MulticastAction() {
                    @Override
                    public void invoke()
                    {
                        EventQueue.invokeLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    LogDispatcher.debug("Sending 'toggleVideoMute' to remoting server.");
                                    RemotingMessage message = new RemotingMessage((byte) 9);
                                    remotingClient.send(routeId, message);
                                    LogDispatcher.debug("Sent 'toggleVideoMute' to remoting server.");
                                }
                                catch (Exception ex)
                                {
                                    LogDispatcher.error("Could not send 'toggleVideoMute' to remoting server.", ex);
                                }
                            }
                        });
                    }
                },
                new ConsumerChain<Integer>()
                {
                    @Override
                    public void invoke(final Integer value)
                    {
                        EventQueue.invokeLater(new Runnable() {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    LogDispatcher.debug("Sending 'setAudioDeviceNumber' to remoting server.");
                                    RemotingMessage message = new RemotingMessage((byte) 4);
                                    message.deviceNumber = value;
                                    remotingClient.send(routeId, message);
                                    LogDispatcher.debug("Sent 'setAudioDeviceNumber' to remoting server.");
                                }
                                catch (Exception ex)
                                {
                                    LogDispatcher.error("Could not send 'setAudioDeviceNumber' to remoting server.", ex);
                                }
                            }
                        });
                    }
                },
                new ConsumerChain<Integer>()
                {
                    @Override
                    public void invoke(final Integer value)
                    {
                        EventQueue.invokeLater(new Runnable() {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    LogDispatcher.debug("Sending 'setVideoDeviceNumber' to remoting server.");
                                    RemotingMessage message = new RemotingMessage((byte) 5);
                                    message.deviceNumber = value;
                                    remotingClient.send(routeId, message);
                                    LogDispatcher.debug("Sent 'setVideoDeviceNumber' to remoting server.");
                                }
                                catch (Exception ex)
                                {
                                    LogDispatcher.error("Could not send 'setVideoDeviceNumber' to remoting server.", ex);
                                }
                            }
                        });
                    }
                });
        }
        else if (message.type == 6)
        {
            // Mute and device-number messages only update what the menu shows; nothing is sent
            // back.
            LogDispatcher.debug("Received 'setAudioMuted' from remoting server.");
            contextMenu.setAudioMuted(message.muted);
        }
        else if (message.type == 7)
        {
            LogDispatcher.debug("Received 'setVideoMuted' from remoting server.");
            contextMenu.setVideoMuted(message.muted);
        }
        else if (message.type == 4)
        {
            LogDispatcher.debug("Received 'setAudioDeviceNumber' from remoting server.");
            contextMenu.setAudioDeviceNumber(message.deviceNumber);
        }
        else if (message.type == 5)
        {
            LogDispatcher.debug("Received 'setVideoDeviceNumber' from remoting server.");
            contextMenu.setVideoDeviceNumber(message.deviceNumber);
        }
    }

    /**
     * The incoming bytes are wrapped as one plane with the given stride, offset and length, and
     * the rotation is set, all on the caller's thread. A malformed plane therefore hits the outer
     * handler and is never queued. Drawing happens on the event thread.
     */
    public void render(int width, int height, int rotate, byte[] planeData, int planeIndex, int planeLength, int planeStride, final boolean rgb, final boolean mirror)
    {
        try
        {
            final VideoPlane axisPlane = new VideoPlane(planeData, planeStride, planeIndex, planeLength);
            final VideoBuffer buffer = new VideoBuffer(width, height, axisPlane);
            buffer.setRotate(rotate);

            uiInvoke(new Runnable()
            {
                @Override
                public void run()
                {
                    try 
                    {
                        if (renderer != null) 
                        {
                            renderer.setMirror(mirror);
                            renderer.render(buffer, rgb);
                        }
                    }
                    catch (Exception ex)
                    {
                        LogDispatcher.error("Video container applet could not render image.");
                        ex.printStackTrace();
                    }
                }
            });

        }
        catch (Exception ex)
        {
            LogDispatcher.error("Video container applet could not parse incoming remoting-based image.");
            ex.printStackTrace();
        }
    }

    /**
     * Runs the task immediately when already on the event dispatch thread; otherwise it is queued
     * to run later on that thread.
     */
    private void uiInvoke(Runnable runnable)
    {
        if (EventQueue.isDispatchThread())
        {
            runnable.run();
        }
        else
        {
            EventQueue.invokeLater(runnable);
        }
    }
}
