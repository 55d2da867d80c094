/*
 * Shows video in an AWT component supplied by a PanelVideoRenderer and can add a context menu for
 * muting and device selection. Rendering and mirroring go straight to the renderer. initialize and
 * destroy post their work to the AWT event queue, where the menu is attached or detached.
 * Attaching reads the local and remote streams from the initialize arguments and decides which
 * stream the menu controls. Stream events then feed mute state and device numbers back into the
 * menu, so it tracks changes made elsewhere.
 */
package fm.icelink.webrtc;

import java.awt.Component;
import java.awt.EventQueue;

import app.chat.ConsumerChain;
import app.chat.MulticastAction;

public class PanelVideoRenderProvider extends VideoRenderProvider {

    /**
     * The renderer and its control are fixed at construction. _localMedia and _remoteMedia are set
     * only when the context menu is attached.
     */
    private PanelVideoRenderer _renderer;
    private Component _control;
    /**
     * Stays null when the provider is built with noContextMenu. Menu work runs only behind a null
     * check or from listeners that are registered after one.
     */
    private ContextMenu _contextMenu;
    private LocalMediaStream _localMedia;
    private MediaStream _remoteMedia;

    public PanelVideoRenderProvider()
    {
        // The no-argument, scale-only and flag-only constructors all reach the two-argument one,
        // defaulting to a context menu and Contain scaling.
        this(false);
    }

    public PanelVideoRenderProvider(LayoutScale scale)
    {
        this(false, scale);
    }

    public PanelVideoRenderProvider(boolean noContextMenu)
    {
        this(noContextMenu, LayoutScale.Contain);
    }

    public PanelVideoRenderProvider(boolean noContextMenu, LayoutScale scale)
    {
        this(new PanelVideoRenderer(scale), noContextMenu);
    }

    public PanelVideoRenderProvider(PanelVideoRenderer renderer)
    {
        this(renderer, false);
    }

    public PanelVideoRenderProvider(PanelVideoRenderer renderer, boolean noContextMenu)
    {
        _renderer = renderer;
        // The control is read once and cached here, and getControl returns this same Component.
        _control = (Component)_renderer.getControl();
        if (!noContextMenu)
        {
            _contextMenu = new ContextMenu();
        }
    }

    public boolean getMirror()
    {
        return _renderer.getMirror();
    }

    public void setMirror(boolean value)
    {
        _renderer.setMirror(value);
    }

    public void initialize(final VideoRenderInitializeArgs renderArgs)
    {
        // Posts the attachment to the AWT event thread. Without a menu, the posted task does
        // nothing.
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                if (_contextMenu != null)
                {
                    attachContextMenu(renderArgs);
                }
            }
        });
    }

    public void render(VideoBuffer buffer)
    {
        // Resynchronization stays off unless the two-argument overload is called.
        render(buffer, false);
    }

    public void render(VideoBuffer buffer, boolean allowResynchronization)
    {
        _renderer.render(buffer, allowResynchronization);
    }

    public void destroy()
    {
        // Detaching is also posted to the event queue, so it runs after any attach that initialize
        // has already queued.
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                if (_contextMenu != null)
                {
                    _contextMenu.detach();
                }
            }
        });
    }

    public Object getControl()
    {
        return _control;
    }

    private void attachContextMenu(VideoRenderInitializeArgs args)
    {
        _localMedia = args.getLocalStream();
        _remoteMedia = args.getRemoteStream();

        int audioDeviceNumber = 0;
        int videoDeviceNumber = 0;
        String[] audioDeviceNames = null;
        String[] videoDeviceNames = null;

        // With no remote stream, this panel shows local media, so the menu is seeded with the
        // local device numbers and names. For a remote view, the menu gets zero numbers and null
        // name lists.
        if (_remoteMedia == null)
        {
            audioDeviceNumber = _localMedia.getAudioDeviceNumber();
            videoDeviceNumber = _localMedia.getVideoDeviceNumber();
            audioDeviceNames = _localMedia.getAudioDeviceNames();
            videoDeviceNames = _localMedia.getVideoDeviceNames();
        }

        _contextMenu.attach(_control, audioDeviceNumber, videoDeviceNumber, audioDeviceNames, videoDeviceNames,
            new MulticastAction()
            {
                // The audio toggle acts on the remote stream when one exists, otherwise on the
                // local one.
                public void invoke()
                {
                    if (_remoteMedia == null)
                    {
                        _localMedia.toggleAudioMute();
                    }
                    else
                    {
                        _remoteMedia.toggleAudioMute();
                    }
                }
            },
            new MulticastAction()
            {
                public void invoke()
                {
                    if (_remoteMedia == null)
                    {
                        // In the local view, one menu action flips both the video mute and the
                        // preview mute.
                        _localMedia.toggleVideoMute();
                        _localMedia.toggleVideoPreviewMute();
                    }
                    else
                    {
                        _remoteMedia.toggleVideoMute();
                    }
                }
            },
            new ConsumerChain<Integer>()
            {
                public void invoke(Integer deviceNumber)
                {
                    // Device selection always targets the local stream, whichever view this is.
                    _localMedia.setAudioDeviceNumber(deviceNumber);
                }
            },
            new ConsumerChain<Integer>()
            {
                public void invoke(Integer deviceNumber)
                {
                    _localMedia.setVideoDeviceNumber(deviceNumber);
                }
            });

        // Listeners go on the stream the menu controls. The local stream also reports
        // device-number changes, while a remote stream reports only mute and unmute events.
        if (_remoteMedia == null)
        {
            _localMedia.addOnAudioDeviceNumberChanged(new ConsumerChain<AudioDeviceNumberChangedArgs>()
            {
                public void invoke(AudioDeviceNumberChangedArgs args)
                {
                    _contextMenu.setAudioDeviceNumber(args.getDeviceNumber());
                }
            });

            _localMedia.addOnVideoDeviceNumberChanged(new ConsumerChain<VideoDeviceNumberChangedArgs>()
            {
                public void invoke(VideoDeviceNumberChangedArgs args)
                {
                    _contextMenu.setVideoDeviceNumber(args.getDeviceNumber());
                }
            });

            _localMedia.addOnAudioMuted(new ConsumerChain<MediaStream>()
            {
                public void invoke(MediaStream stream)
                {
                    // Mute and unmute both route to one handler that reads the stream's current
                    // state, so the menu shows the actual value rather than assuming a flip.
                    onAudioMuteChange(stream);
                }
            });

            _localMedia.addOnVideoMuted(new ConsumerChain<MediaStream>()
            {
                public void invoke(MediaStream stream)
                {
                    onVideoMuteChange(stream);
                }
            });

            _localMedia.addOnAudioUnmuted(new ConsumerChain<MediaStream>()
            {
                public void invoke(MediaStream stream)
                {
                    onAudioMuteChange(stream);
                }
            });

            _localMedia.addOnVideoUnmuted(new ConsumerChain<MediaStream>()
            {
                public void invoke(MediaStream stream)
                {
                    onVideoMuteChange(stream);
                }
            });
        }
        else
        {
            _remoteMedia.addOnAudioMuted(new ConsumerChain<MediaStream>()
            {
                public void invoke(MediaStream stream)
                {
                    onAudioMuteChange(stream);
                }
            });

            _remoteMedia.addOnVideoMuted(new ConsumerChain<MediaStream>()
            {
                public void invoke(MediaStream stream)
                {
                    onVideoMuteChange(stream);
                }
            });

            _remoteMedia.addOnAudioUnmuted(new ConsumerChain<MediaStream>()
            {
                public void invoke(MediaStream stream)
                {
                    onAudioMuteChange(stream);
                }
            });

            _remoteMedia.addOnVideoUnmuted(new ConsumerChain<MediaStream>()
            {
                public void invoke(MediaStream stream)
                {
                    onVideoMuteChange(stream);
                }
            });
        }
    }

    private void onAudioMuteChange(MediaStream stream)
    {
        // Takes the mute state from the stream passed by the event, not from the stored fields.
        _contextMenu.setAudioMuted(stream.getAudioIsMuted());
    }

    private void onVideoMuteChange(MediaStream stream)
    {
        _contextMenu.setVideoMuted(stream.getVideoIsMuted());
    }

}
