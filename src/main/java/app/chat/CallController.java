package app.chat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.net.URI;
import java.util.ArrayList;

import fm.icelink.Conference;
import fm.icelink.LinkCandidateArgs;
import fm.icelink.LinkDownArgs;
import fm.icelink.LinkOfferAnswerArgs;
import fm.icelink.LinkUpArgs;
import fm.icelink.Stream;
import fm.icelink.simple.CandidateArgs;
import fm.icelink.simple.Client;
import fm.icelink.simple.OfferAnswerArgs;
import fm.icelink.simple.PeerRegisterArgs;
import fm.icelink.simple.PeerUnregisterArgs;
import fm.icelink.simple.RegisterArgs;
import fm.icelink.simple.RegisterFailureArgs;
import fm.icelink.simple.RegisterSuccessArgs;
import fm.icelink.simple.SendCandidateArgs;
import fm.icelink.simple.SendOfferAnswerArgs;
import fm.icelink.webrtc.AudioStream;
import fm.icelink.webrtc.CreateVideoRenderProviderArgs;
import fm.icelink.webrtc.DefaultProviders;
import fm.icelink.webrtc.GetMediaArgs;
import fm.icelink.webrtc.GetMediaFailureArgs;
import fm.icelink.webrtc.GetMediaSuccessArgs;
import fm.icelink.webrtc.LayoutScale;
import fm.icelink.webrtc.LocalMediaStream;
import fm.icelink.webrtc.UserMedia;
import fm.icelink.webrtc.VideoCodec;
import fm.icelink.webrtc.VideoRenderProvider;
import fm.icelink.webrtc.VideoStream;
import fm.icelink.webrtc.applet.Vp8Codec;

/**
 * One call of the call screen. It owns the local media (camera and microphone through the
 * platform's default providers), the Conference that links to the other side over the STUN/TURN
 * server, and the SIMPLE signalling client whose group is the call's conversation id, so the two
 * sides of a conversation meet in one group. Both servers sit on the host of the server setting
 * (ServerOverride), at their default ports.
 * Order of use: init (local media), then connect (signalling and conference) and start or
 * startMedia (link to the other side once it is there); disconnect and release undo connect.
 */
public class CallController {
    // VP8 (jvpx) is the preferred codec of the video streams that connect makes.
    static {
        try {
            VideoStream.registerCodec("VP8", new MulticastFunction<VideoCodec>() {
                @Override
                public VideoCodec invoke() {
                    return new Vp8Codec();
                }
            }, true);
        } catch (Exception e) {
            LogDispatcher.error("Could not register VP8 codec.", e);
        }
    }

    private final Activity activity;
    private final StateNotifier notifier;
    /** The providers and options the local media is taken with; a null provider means the default. */
    final GetMediaArgs mediaArgs;

    private ConsumerChain<String> statusHandler;
    private ConsumerChain<String> activityHandler;
    private String conversationId;
    private ViewGroup container;

    private LocalMediaStream localMedia;
    Conference conference;
    private Client client;
    private boolean started;
    private final ArrayList<String> peers = new ArrayList<String>();

    private CallController(Activity activity) {
        this.activity = activity;
        this.notifier = StateNotifier.getInstance(activity);
        String callType = activity.getIntent() == null ? null : activity.getIntent().getStringExtra("calltype");
        mediaArgs = new GetMediaArgs(true, callType != null && callType.contains("video"));
    }

    /**
     * A controller for the given call screen; a video call (its "calltype" extra) takes the
     * camera too.
     */
    public static CallController create(Activity activity) {
        return new CallController(activity);
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    /** Receives the state of the link to the other side. */
    public void setStatusHandler(ConsumerChain<String> handler) {
        statusHandler = handler;
    }

    /** Receives the other side's arrivals in and departures from the call. */
    public void setActivityHandler(ConsumerChain<String> handler) {
        activityHandler = handler;
    }

    /**
     * Called as the call ends (once it has been set up): leaves the other side and the signalling
     * server; what fails is passed to the handler.
     */
    public void setErrorHandler(ConsumerChain<String> handler) {
        try {
            disconnect();
            release();
        } catch (Exception e) {
            handler.invoke(e.getMessage());
        }
    }

    /**
     * Called as the call ends (once its media was set up): stops the local media and takes its
     * views out of the container; what fails is passed to the handler.
     */
    public void setMessageHandler(final ConsumerChain<String> handler) {
        final LocalMediaStream media = localMedia;
        localMedia = null;
        if (media != null) {
            try {
                media.stop();
            } catch (Exception e) {
                handler.invoke(e.getMessage());
            }
        }
        final ViewGroup view = container;
        if (view != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.removeAllViews();
                }
            });
        }
    }

    /**
     * Takes the local media (a video call's camera preview and the other side's video go into
     * the container) and tells the handler: null once the media runs, else the failure.
     */
    public void init(ViewGroup container, final ConsumerChain<String> handler) {
        this.container = container;
        if (mediaArgs.getAudioCaptureProvider() == null) {
            mediaArgs.setAudioCaptureProvider(DefaultProviders.getAudioCaptureProvider());
        }
        if (mediaArgs.getVideo() && mediaArgs.getCreateVideoRenderProvider() == null) {
            final FunctionChain<CreateVideoRenderProviderArgs, VideoRenderProvider> create = DefaultProviders.getCreateVideoRenderProvider(LayoutScale.Contain);
            mediaArgs.setCreateVideoRenderProvider(new FunctionChain<CreateVideoRenderProviderArgs, VideoRenderProvider>() {
                @Override
                public VideoRenderProvider invoke(CreateVideoRenderProviderArgs args) {
                    VideoRenderProvider provider = create.invoke(args);
                    if (provider != null) {
                        show(provider.getControl());
                    }
                    return provider;
                }
            });
        }
        mediaArgs.setOnSuccess(new ConsumerChain<GetMediaSuccessArgs>() {
            @Override
            public void invoke(GetMediaSuccessArgs e) {
                localMedia = e.getLocalStream();
                show(e.getLocalVideoControl());
                handler.invoke(null);
            }
        });
        mediaArgs.setOnFailure(new ConsumerChain<GetMediaFailureArgs>() {
            @Override
            public void invoke(GetMediaFailureArgs e) {
                handler.invoke(String.valueOf(e.getException()));
            }
        });
        try {
            UserMedia.getMedia(mediaArgs);
        } catch (Exception e) {
            handler.invoke(String.valueOf(e));
        }
    }

    private void show(final Object control) {
        final ViewGroup view = container;
        if (view != null && control instanceof View) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.addView((View) control);
                }
            });
        }
    }

    /** The host of the server setting; this machine when it is not set. */
    static String serverHost() {
        return URI.create(ServerOverride.url("http://127.0.0.1/")).getHost();
    }

    /**
     * Makes the conference for the local media and joins the conversation's signalling group.
     */
    public synchronized void connect() {
        try {
            if (conference == null) {
                Stream[] streams = mediaArgs.getVideo()
                        ? new Stream[] { new AudioStream(localMedia), new VideoStream(localMedia) }
                        : new Stream[] { new AudioStream(localMedia) };
                conference = new Conference(serverHost(), streams);
                conference.addOnLinkOfferAnswer(new ConsumerChain<LinkOfferAnswerArgs>() {
                    @Override
                    public void invoke(LinkOfferAnswerArgs e) {
                        try {
                            client.sendOfferAnswer(new SendOfferAnswerArgs(e.getPeerId(), e.getOfferAnswer()));
                        } catch (Exception ex) {
                            report(null, ex.getMessage());
                        }
                    }
                });
                conference.addOnLinkCandidate(new ConsumerChain<LinkCandidateArgs>() {
                    @Override
                    public void invoke(LinkCandidateArgs e) {
                        try {
                            client.sendCandidate(new SendCandidateArgs(e.getPeerId(), e.getCandidate()));
                        } catch (Exception ex) {
                            report(null, ex.getMessage());
                        }
                    }
                });
                conference.addOnLinkUp(new ConsumerChain<LinkUpArgs>() {
                    @Override
                    public void invoke(LinkUpArgs e) {
                        report(statusHandler, "link up " + e.getPeerId());
                        notifier.notifyLoad();
                    }
                });
                conference.addOnLinkDown(new ConsumerChain<LinkDownArgs>() {
                    @Override
                    public void invoke(LinkDownArgs e) {
                        report(statusHandler, "link down " + e.getPeerId());
                        notifier.notifyRetry();
                    }
                });
            }
            if (client == null) {
                client = new Client(serverHost(), conversationId);
                RegisterArgs args = new RegisterArgs();
                args.setOnSuccess(new ConsumerChain<RegisterSuccessArgs>() {
                    @Override
                    public void invoke(RegisterSuccessArgs e) {
                        report(activityHandler, "joined " + conversationId);
                    }
                });
                args.setOnFailure(new ConsumerChain<RegisterFailureArgs>() {
                    @Override
                    public void invoke(RegisterFailureArgs e) {
                        report(null, e.getException() == null ? "signalling failed" : e.getException().getMessage());
                    }
                });
                args.setOnPeerRegister(new ConsumerChain<PeerRegisterArgs>() {
                    @Override
                    public void invoke(PeerRegisterArgs e) {
                        report(activityHandler, "peer joined " + e.getPeerClientId());
                        addPeer(e.getPeerClientId());
                    }
                });
                args.setOnPeerUnregister(new ConsumerChain<PeerUnregisterArgs>() {
                    @Override
                    public void invoke(PeerUnregisterArgs e) {
                        report(activityHandler, "peer left " + e.getPeerClientId());
                        removePeer(e.getPeerClientId());
                        notifier.notifyEmpty();
                    }
                });
                args.setOnOfferAnswer(new ConsumerChain<OfferAnswerArgs>() {
                    @Override
                    public void invoke(OfferAnswerArgs e) {
                        try {
                            Conference c = conference;
                            if (c != null) {
                                c.receiveOfferAnswer(e.getOfferAnswer(), e.getPeerClientId());
                            }
                        } catch (Exception ex) {
                            report(null, ex.getMessage());
                        }
                    }
                });
                args.setOnCandidate(new ConsumerChain<CandidateArgs>() {
                    @Override
                    public void invoke(CandidateArgs e) {
                        try {
                            Conference c = conference;
                            if (c != null) {
                                c.receiveCandidate(e.getCandidate(), e.getPeerClientId());
                            }
                        } catch (Exception ex) {
                            report(null, ex.getMessage());
                        }
                    }
                });
                client.register(args);
            }
        } catch (Exception e) {
            report(null, e.getMessage());
        }
    }

    /** Links to the other side of the conversation, now or as soon as it joins the group. */
    public synchronized void start() {
        started = true;
        for (String peer : new ArrayList<String>(peers)) {
            link(peer);
        }
    }

    /** The answering side's start: its media already runs since init, so it only links. */
    public void startMedia() {
        start();
    }

    private synchronized void addPeer(String peerId) {
        if (!peers.contains(peerId)) {
            peers.add(peerId);
        }
        if (started) {
            link(peerId);
        }
    }

    private synchronized void removePeer(String peerId) {
        peers.remove(peerId);
        try {
            if (conference != null) {
                conference.unlink(peerId);
            }
        } catch (Exception e) {
            report(null, e.getMessage());
        }
    }

    private void link(String peerId) {
        try {
            if (conference != null && !conference.isLinked(peerId)) {
                conference.link(peerId);
            }
        } catch (Exception e) {
            report(null, e.getMessage());
        }
    }

    /** Leaves the signalling group. */
    public synchronized void disconnect() {
        Client c = client;
        client = null;
        started = false;
        peers.clear();
        if (c != null) {
            try {
                c.unregister();
            } catch (Exception e) {
                report(null, e.getMessage());
            }
        }
    }

    /** Drops the links to the other side and the conference. */
    public synchronized void release() {
        Conference c = conference;
        conference = null;
        if (c != null) {
            try {
                c.unlinkAll();
            } catch (Exception e) {
                report(null, e.getMessage());
            }
        }
    }

    /** The screen left the front: the camera pauses. */
    public void pause() {
        if (localMedia != null) {
            localMedia.pauseVideo();
        }
    }

    public void resume() {
        if (localMedia != null) {
            localMedia.resumeVideo();
        }
    }

    public void toggleMicrophone() {
        if (localMedia != null) {
            localMedia.toggleAudioPause();
        }
    }

    public void toggleVideoMute() {
        if (localMedia != null) {
            localMedia.toggleVideoPause();
        }
    }

    public void switchCamera() {
        if (localMedia != null) {
            localMedia.useNextVideoDevice();
        }
    }

    /** Passes a message to the handler; a failure (null handler) is logged. */
    private void report(ConsumerChain<String> handler, String message) {
        if (handler != null) {
            handler.invoke(message);
        } else {
            LogDispatcher.error("Call: " + message);
        }
    }
}
