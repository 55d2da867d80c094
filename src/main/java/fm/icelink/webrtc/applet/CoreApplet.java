/*
 * Exposes a flat set of public methods that page script calls to build and drive peer media
 * sessions from a Java applet. It covers local media streams, audio, video and data channel
 * streams, and links, each held in a static registry and named to script by a string id. The calls
 * depend on each other's ids: lms_create feeds as_create and vs_create, those stream ids feed
 * l_initialize, and l_create's link id feeds every l_ method. Results and events return to script
 * through named functions on a passed JSObject, each skipped once the unloading flag is set.
 * Failures are printed and turned into null, false, -1 or 1 rather than thrown.
 */
package fm.icelink.webrtc.applet;

import fm.icelink.AcceptArgs;
import fm.icelink.AcceptCompleteArgs;
import fm.icelink.AcceptFailureArgs;
import fm.icelink.AcceptSuccessArgs;
import fm.icelink.Candidate;
import fm.icelink.CloseArgs;
import fm.icelink.CloseCompleteArgs;
import fm.icelink.CreateArgs;
import fm.icelink.CreateCompleteArgs;
import fm.icelink.CreateFailureArgs;
import fm.icelink.CreateSuccessArgs;
import fm.icelink.Link;
import fm.icelink.LinkCandidateArgs;
import fm.icelink.LinkDownArgs;
import fm.icelink.LinkInitArgs;
import fm.icelink.LinkOfferAnswerArgs;
import fm.icelink.LinkUpArgs;
import fm.icelink.Stream;
import fm.icelink.webrtc.AudioRenderProvider;
import fm.icelink.webrtc.AudioStream;
import fm.icelink.webrtc.CreateAudioRenderProviderArgs;
import fm.icelink.webrtc.CreateVideoRenderProviderArgs;
import fm.icelink.webrtc.DataChannelInfo;
import fm.icelink.webrtc.DataChannelReceiveArgs;
import fm.icelink.webrtc.DataChannelStream;
import fm.icelink.webrtc.LayoutScale;
import fm.icelink.webrtc.LinkExtensions;
import fm.icelink.webrtc.LocalMediaStream;
import fm.icelink.webrtc.LocalStartArgs;
import fm.icelink.webrtc.LocalStartFailureArgs;
import fm.icelink.webrtc.LocalStartSuccessArgs;
import fm.icelink.webrtc.SoundAudioCaptureProvider;
import fm.icelink.webrtc.SoundAudioRenderProvider;
import fm.icelink.webrtc.VideoCaptureProvider;
import fm.icelink.webrtc.VideoRenderProvider;
import fm.icelink.webrtc.VideoStream;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;

import netscape.javascript.JSObject;

import app.chat.LogDispatcher;
import app.chat.LogLevel;
import app.chat.BiCallback;
import app.chat.JsonUtils;
import app.chat.ConsumerChain;
import app.chat.FunctionChain;

/**
 * The registries below are static, so every instance of this class loaded by the same class loader
 * shares one id space. The data channel cache, the unloading flag and the remoting server belong
 * to each instance.
 */
public class CoreApplet extends BaseApplet {

    private static final long serialVersionUID = 1L;
    /**
     * sm receives every audio, video and data channel stream a second time, under the id issued by
     * its kind-specific registry. This lets l_initialize resolve any stream kind through a single
     * sm.get call.
     */
    static StreamManager sm = new StreamManager();
    /**
     * Each kind-specific registry issues, from put, the id returned to script, and the matching
     * destroy method removes the entry again with remove.
     */
    static AudioStreamManager asm = new AudioStreamManager();
    static VideoStreamManager vsm = new VideoStreamManager();
    static DataChannelStreamManager dcsm = new DataChannelStreamManager();
    /**
     * lmsm holds the local media streams that as_create and vs_create look up, and that the lms_
     * methods and the local arp_ and vrp_ methods act on.
     */
    static LocalMediaStreamManager lmsm = new LocalMediaStreamManager();
    /**
     * lm holds the links made by l_create. Every l_ method and every remote arp_ and vrp_ method
     * looks them up here, and a miss becomes a "Link not found" exception that is only printed.
     */
    static LinkManager lm = new LinkManager();
    /**
     * While true, every callbacks.call in this class is skipped, so late link, stream and log
     * events no longer reach the page.
     */
    private boolean isUnloading;
    /**
     * DataChannelInfo objects queued by dcs_cache and consumed by the next dcs_create, which then
     * swaps in an empty list. Infos cached after that call wait for the following dcs_create.
     */
    private List<DataChannelInfo> dataChannelInfos = new ArrayList<DataChannelInfo>();
    /**
     * Serves every RemotingVideoRenderProvider made in lms_create. It is opened in the
     * constructor, and getRemotingPort reports its local port.
     */
    RemotingServer remotingServer = new RemotingServer();

    /**
     * Opens the remoting server as soon as the applet object exists, so a port is available before
     * any stream is created.
     */
    public CoreApplet() {
        remotingServer.open();
    }

    /**
     * Routes log output to script. The integer level is mapped through LogLevel.fromValue, and
     * each completed message is passed to the script function named callback on the given object.
     * The listener is set on the inherited logProvider. It stops forwarding once isUnloading turns
     * true.
     */
    public void attachLog(final int level, final JSObject callbacks) {
        logProvider.setLevel(LogLevel.fromValue(level));
        logProvider.setListener(new ConsumerChain<String>() {
            public void invoke(String complete) {
                if (!isUnloading) {
                    callbacks.call("callback", complete);
                }
            }
        });
    }

    public boolean getIsUnloading() {
        return isUnloading;
    }

    /**
     * Public so page script can flip it. Once true, every guarded callback in this class goes
     * silent, and nothing here resets it.
     */
    public void setIsUnloading(boolean isUnloading) {
        this.isUnloading = isUnloading;
    }

    /**
     * Reports the local port of the remoting server opened in the constructor.
     */
    public int getRemotingPort() {
        return remotingServer.getLocalPort();
    }

    /**
     * Builds an audio stream over the local media stream with the given id and returns the new
     * stream's id, or null if anything throws.
     */
    public String as_create(final String localMediaStreamId, final boolean offerDtls) {
        // doPrivileged makes permission checks stop at this frame, so the applet's own grants
        // apply even though the call arrives from page script. The same wrapper recurs throughout
        // this class.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {
            public String run() {
                try {
                    LocalMediaStream lms = lmsm.get(localMediaStreamId);
                    LogDispatcher.info("Creating AudioStream.");
                    AudioStream audioStream = new AudioStream(lms, offerDtls);
                    // asm.put issues the id, and sm.put then files the same stream under it. Both
                    // entries must stay in step, which is why as_destroy removes from both.
                    String id = asm.put(audioStream);
                    sm.put(audioStream, id);
                    return id;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Removes the audio stream from sm first and then from asm. The removed object is returned
     * from run, but this void method drops it. If sm.remove throws, asm keeps its entry and the
     * exception is only printed.
     */
    public void as_destroy(final String audioStreamId) {
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                try {
                    LogDispatcher.info("Destroying AudioStream.");
                    sm.remove(audioStreamId);
                    return asm.remove(audioStreamId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Mirrors as_create for video: the VideoStream wraps the looked-up local media stream, vsm
     * issues the id, and sm stores the stream under that same id so a link can be initialized with
     * it.
     */
    public String vs_create(final String localMediaStreamId, final boolean offerDtls) {
        return AccessController.doPrivileged(new PrivilegedAction<String>() {
            public String run() {
                try {
                    LocalMediaStream lms = lmsm.get(localMediaStreamId);
                    LogDispatcher.info("Creating VideoStream.");
                    VideoStream videoStream = new VideoStream(lms, offerDtls);
                    String id = vsm.put(videoStream);
                    sm.put(videoStream, id);
                    return id;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Drops the video stream from sm and then vsm, in the same order as as_destroy. Any failure is
     * printed and otherwise ignored.
     */
    public void vs_destroy(final String videoStreamId) {
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                try {
                    LogDispatcher.info("Destroying VideoStream.");
                    sm.remove(videoStreamId);
                    return vsm.remove(videoStreamId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Parses one data channel description from JSON, attaches a receive handler, and queues it for
     * the next dcs_create; nothing is opened here. The handler calls the script function onReceive
     * with two arguments: the receive arguments as JSON, and BaseManager.getId of the link that
     * delivered the data. That second argument tells script which link the data came from.
     */
    public void dcs_cache(final String dataChannelInfoJson, final JSObject callbacks) {
        AccessController.doPrivileged(new PrivilegedAction<String>() {
            public String run() {
                try {
                    DataChannelInfo dataChannelInfo = DataChannelInfo.fromJson(dataChannelInfoJson);
                    dataChannelInfo.setOnReceive(new ConsumerChain<DataChannelReceiveArgs>() {
                        public void invoke(DataChannelReceiveArgs receiveArgs) {
                            LogDispatcher.info("Invoking DataChannelStream receive callback.");
                            if (!isUnloading) {
                                callbacks.call("onReceive", receiveArgs.toJson(), BaseManager.getId(receiveArgs.getLink()));
                            }
                        }
                    });
                    LogDispatcher.info("Caching DataChannelInfo.");
                    // If parsing or handler setup throws, nothing is queued and the error is only
                    // printed, so a later dcs_create builds without this channel.
                    dataChannelInfos.add(dataChannelInfo);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        });
    }

    /**
     * Turns every queued DataChannelInfo into one DataChannelStream and returns its id, or null on
     * failure. Example: after two dcs_cache calls, the stream is built from a two-element array
     * and the cache is then emptied. A second dcs_create with no new dcs_cache calls therefore
     * builds from an empty array.
     */
    public String dcs_create(final boolean offerDtls) {
        return AccessController.doPrivileged(new PrivilegedAction<String>() {
            public String run() {
                try {
                    LogDispatcher.info("Creating DataChannelStream.");
                    // toArray with a presized array copies the queue as it stands now. The list
                    // itself is replaced only after registration.
                    DataChannelStream dataChannelStream = new DataChannelStream(dataChannelInfos.toArray(new DataChannelInfo[dataChannelInfos.size()]), offerDtls);
                    String id = dcsm.put(dataChannelStream);
                    sm.put(dataChannelStream, id);
                    LogDispatcher.info("Clearing DataChannelInfo cache.");
                    // The list is replaced only after both put calls succeed. If construction or
                    // registration throws, the queued infos stay for the next attempt.
                    dataChannelInfos = new ArrayList<DataChannelInfo>();
                    return id;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Removes the data channel stream from sm and then dcsm, the same order as the other destroy
     * methods.
     */
    public void dcs_destroy(final String dataChannelStreamId) {
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                try {
                    LogDispatcher.info("Destroying DataChannelStream.");
                    sm.remove(dataChannelStreamId);
                    return dcsm.remove(dataChannelStreamId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Creates, initializes and registers a local media stream wired for applet use, returning its
     * lmsm id or null on failure. The two ints are LayoutScale assigned values. The first sizes
     * the local preview renderer. The second sizes every video renderer the stream's factory makes
     * later. Starting is a separate call, lms_start.
     */
    public String lms_create(final int defaultVideoPreviewScale, final int defaultVideoScale) {
        return AccessController.doPrivileged(new PrivilegedAction<String>() {
            public String run() {
                try {
                    // The inner try keeps user-agent sniffing from blocking stream creation: any
                    // exception there, including one from getUserAgent, is swallowed and creation
                    // continues.
                    try {
                        String userAgent = getUserAgent();
                        LogDispatcher.info("Detected user-agent: " + userAgent);
                        // A Chrome user-agent string also contains Safari, so the Safari flag is
                        // cleared when both match. Example: a string with both "Chrome" and
                        // "Safari" writes only the Chrome line. These flags feed only the log
                        // lines below.
                        boolean isChrome = (userAgent.indexOf("Chrome") > -1);
                        boolean isMsie = (userAgent.indexOf("MSIE") > -1);
                        boolean isFirefox = (userAgent.indexOf("Firefox") > -1);
                        boolean isSafari = (userAgent.indexOf("Safari") > -1);
                        boolean isPresto = (userAgent.indexOf("Presto") > -1);
                        if (isChrome && isSafari) {
                            isSafari = false;
                        }
                        if (isChrome) {
                            LogDispatcher.info("Detected Chrome user-agent: " + userAgent);
                        }
                        if (isMsie) {
                            LogDispatcher.info("Detected Internet Explorer user-agent: " + userAgent);
                        }
                        if (isFirefox) {
                            LogDispatcher.info("Detected Firefox user-agent: " + userAgent);
                        }
                        if (isSafari) {
                            LogDispatcher.info("Detected Safari user-agent: " + userAgent);
                        }
                        if (isPresto) {
                            LogDispatcher.info("Detected Opera user-agent: " + userAgent);
                        }
                    } catch (Exception ex) {
                        // do nothing, continue
                    }

                    LogDispatcher.info("Creating LocalMediaStream.");
                    LocalMediaStream lms = new LocalMediaStream();
                    lms.initialize();
                    // The audio capture provider is an anonymous SoundAudioCaptureProvider
                    // subclass whose instance initializer calls setIsSafari(true) during
                    // construction. The arp_ local methods later cast back to
                    // SoundAudioCaptureProvider, which this subclass satisfies.
                    lms.setAudioCaptureProvider(new SoundAudioCaptureProvider() {
                        {
                            setIsSafari(true);
                        }
                    });

                    // Video capture is given a RemotingVideoRenderProvider on the shared remoting
                    // server at the preview scale. vrp_setLocalStream later casts the capture
                    // provider back to SarXosRemotingVideoCaptureProvider to set a route id on its
                    // preview.
                    lms.setVideoCaptureProvider(new SarXosRemotingVideoCaptureProvider(new RemotingVideoRenderProvider(remotingServer, LayoutScale.getByAssignedValue(defaultVideoPreviewScale))));
                    // Each call of this factory returns a new SoundAudioRenderProvider, whatever
                    // its arguments hold.
                    lms.setCreateAudioRenderProvider(new FunctionChain<CreateAudioRenderProviderArgs, AudioRenderProvider>() {
                        public AudioRenderProvider invoke(CreateAudioRenderProviderArgs createAudioRenderProviderArgs) {
                            return new SoundAudioRenderProvider();
                        }
                    });
                    // Each call returns a new RemotingVideoRenderProvider on the shared remoting
                    // server at defaultVideoScale. vrp_setRemoteStream casts a link's render
                    // provider to this same type.
                    lms.setCreateVideoRenderProvider(new FunctionChain<CreateVideoRenderProviderArgs, VideoRenderProvider>() {
                        public VideoRenderProvider invoke(CreateVideoRenderProviderArgs createVideoRenderProviderArgs) {
                            return new RemotingVideoRenderProvider(remotingServer, LayoutScale.getByAssignedValue(defaultVideoScale));
                        }
                    });
                    // lmsm.put issues the id that as_create, vs_create, the lms_ methods and the
                    // local arp_ and vrp_ methods take.
                    return lmsm.put(lms);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Removes the local media stream from lmsm only. Audio or video streams built on it stay in
     * their own registries.
     */
    public void lms_destroy(final String localMediaStreamId) {
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                try {
                    LogDispatcher.info("Destroying LocalMediaStream.");
                    return lmsm.remove(localMediaStreamId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Looks up the stream, throws if it is absent so the miss is printed, and mutes its audio. The
     * log line is written before the null check, so it appears even for an unknown id.
     */
    public void lms_muteAudio(final String localMediaStreamId) {
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                try {
                    LocalMediaStream lms = lmsm.get(localMediaStreamId);
                    LogDispatcher.info("Invoking LocalMediaStream.muteAudio().");
                    if (lms == null) {
                        throw new Exception("LocalMediaStream not found!");
                    }
                    lms.muteAudio();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        });
    }

    /**
     * Muting video also mutes the local preview, so the preview follows the outgoing video state.
     * lms_unmuteVideo reverses both in the same order.
     */
    public void lms_muteVideo(final String localMediaStreamId) {
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                try {
                    LocalMediaStream lms = lmsm.get(localMediaStreamId);
                    LogDispatcher.info("Invoking LocalMediaStream.muteVideo().");
                    if (lms == null) {
                        throw new Exception("LocalMediaStream not found!");
                    }
                    lms.muteVideo();
                    lms.muteVideoPreview();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        });
    }

    /**
     * Inverse of lms_muteAudio. An unknown id is printed and ignored.
     */
    public void lms_unmuteAudio(final String localMediaStreamId) {
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                try {
                    LocalMediaStream lms = lmsm.get(localMediaStreamId);
                    LogDispatcher.info("Invoking LocalMediaStream.unmuteAudio().");
                    if (lms == null) {
                        throw new Exception("LocalMediaStream not found!");
                    }
                    lms.unmuteAudio();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        });
    }

    /**
     * Unmutes both the video and the preview, the pair muted by lms_muteVideo.
     */
    public void lms_unmuteVideo(final String localMediaStreamId) {
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                try {
                    LocalMediaStream lms = lmsm.get(localMediaStreamId);
                    LogDispatcher.info("Invoking LocalMediaStream.unmuteVideo().");
                    if (lms == null) {
                        throw new Exception("LocalMediaStream not found!");
                    }
                    lms.unmuteVideo();
                    lms.unmuteVideoPreview();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        });
    }

    /**
     * Returns the stream's audio volume, or 1 when the id is unknown or the call throws. A caller
     * therefore sees 1 both for a real reading and for a missing stream.
     */
    public float lms_getAudioVolume(final String localMediaStreamId) {
        return AccessController.doPrivileged(new PrivilegedAction<Float>() {
            public Float run() {
                try {
                    LocalMediaStream lms = lmsm.get(localMediaStreamId);
                    LogDispatcher.info("Invoking LocalMediaStream.getAudioVolume().");
                    if (lms == null) {
                        throw new Exception("LocalMediaStream not found!");
                    }
                    return lms.getAudioVolume();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return 1f;
                }
            }
        });
    }

    /**
     * Sets the stream's audio volume to the given value. Failures, including an unknown id, are
     * printed and ignored.
     */
    public void lms_setAudioVolume(final String localMediaStreamId, final float audioVolume) {
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                try {
                    LocalMediaStream lms = lmsm.get(localMediaStreamId);
                    LogDispatcher.info("Invoking LocalMediaStream.setAudioVolume().");
                    if (lms == null) {
                        throw new Exception("LocalMediaStream not found!");
                    }
                    lms.setAudioVolume(audioVolume);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        });

    }

    /**
     * Reads the audio mute flag directly, without a doPrivileged wrapper. It reports false for an
     * unknown id, which reads the same as unmuted.
     */
    public boolean lms_getAudioIsMuted(final String localMediaStreamId) {
        try {
            LocalMediaStream lms = lmsm.get(localMediaStreamId);
            LogDispatcher.info("Invoking LocalMediaStream.getAudioIsMuted().");
            if (lms == null) {
                throw new Exception("LocalMediaStream not found!");
            }
            return lms.getAudioIsMuted();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Same shape as lms_getAudioIsMuted for video: an unknown id yields false.
     */
    public boolean lms_getVideoIsMuted(final String localMediaStreamId) {
        try {
            LocalMediaStream lms = lmsm.get(localMediaStreamId);
            LogDispatcher.info("Invoking LocalMediaStream.getVideoIsMuted().");
            if (lms == null) {
                throw new Exception("LocalMediaStream not found!");
            }
            return lms.getVideoIsMuted();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Starts the local media stream with options parsed from JSON, reporting the outcome through
     * the script functions onFailure and onSuccess, each given JSON. Both handlers are attached
     * before start is called, so a result raised during the call is still forwarded. If the id is
     * unknown or the JSON fails to parse, neither script function is called; the exception is only
     * printed.
     */
    public void lms_start(final String localMediaStreamId, final String startArgsJson, final JSObject callbacks) {
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                try {
                    LocalMediaStream lms = lmsm.get(localMediaStreamId);
                    LocalStartArgs startArgs = LocalStartArgs.fromJson(startArgsJson);
                    startArgs.setOnFailure(new ConsumerChain<LocalStartFailureArgs>() {
                        public void invoke(LocalStartFailureArgs failureArgs) {
                            LogDispatcher.info("Invoking LocalMediaStream.start failure callback.");
                            if (!isUnloading) {
                                callbacks.call("onFailure", failureArgs.toJson());
                            }
                        }

                    });
                    startArgs.setOnSuccess(new ConsumerChain<LocalStartSuccessArgs>() {
                        public void invoke(LocalStartSuccessArgs successArgs) {
                            LogDispatcher.info("Invoking LocalMediaStream.start success callback.");
                            if (!isUnloading) {
                                callbacks.call("onSuccess", successArgs.toJson());
                            }
                        }

                    });
                    LogDispatcher.info("Invoking LocalMediaStream.start(...).");
                    if (lms == null) {
                        throw new Exception("LocalMediaStream not found!");
                    }
                    lms.start(startArgs);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        });
    }

    /**
     * Stops the stream but leaves it registered; lms_destroy is what removes it.
     */
    public void lms_stop(final String localMediaStreamId) {
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                try {
                    LocalMediaStream lms = lmsm.get(localMediaStreamId);
                    LogDispatcher.info("Invoking LocalMediaStream.stop().");
                    if (lms == null) {
                        throw new Exception("LocalMediaStream not found!");
                    }
                    lms.stop();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        });
    }

    /**
     * Creates an empty link and returns its lm id, or null on failure. l_initialize is the call
     * that gives it servers and streams.
     */
    public String l_create() {
        return AccessController.doPrivileged(new PrivilegedAction<String>() {
            public String run() {
                try {
                    LogDispatcher.info("Creating Link.");
                    Link link = new Link();
                    return lm.put(link);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Removes the link from lm only. Closing is a separate call, l_close1 or l_close3.
     */
    public void l_destroy(final String linkId) {
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                try {
                    LogDispatcher.info("Destroying Link.");
                    return lm.remove(linkId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Configures a link with server addresses, relay credentials and streams, each passed as a
     * JSON string array. Once initialization completes, it wires the link's events to script.
     * Stream ids are those returned by as_create, vs_create or dcs_create, resolved through sm.
     */
    public void l_initialize(final String linkId, final String serverAddressesJson, final String relayUsernamesJson, final String relayPasswordsJson, final String relayRealmsJson, final String streamIdsJson, final JSObject callbacks) {
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                try {
                    String[] serverAddresses = JsonUtils.parseStringArray(serverAddressesJson);
                    String[] relayUsernames = JsonUtils.parseStringArray(relayUsernamesJson);
                    String[] relayPasswords = JsonUtils.parseStringArray(relayPasswordsJson);
                    String[] relayRealms = JsonUtils.parseStringArray(relayRealmsJson);
                    String[] streamIds = JsonUtils.parseStringArray(streamIdsJson);
                    final Link link = lm.get(linkId);
                    // The streams array keeps the order of streamIds. Example: ["id1","id2"] gives
                    // streams[0] from sm.get("id1") and streams[1] from sm.get("id2").
                    Stream[] streams = new Stream[streamIds.length];
                    for (int filtrati = 0; filtrati < streamIds.length; filtrati++) {
                        streams[filtrati] = sm.get(streamIds[filtrati]);
                    }
                    LogDispatcher.info("Invoking Link.initialize(...).");
                    // The link check comes after all parsing and stream lookups, so malformed JSON
                    // fails first with its own exception.
                    if (link == null) {
                        throw new Exception("Link not found!");
                    }
                    // The completion callback runs once initialization finishes. Only then are the
                    // five event handlers attached, each forwarding its event as JSON to a script
                    // function of matching name.
                    link.initialize(serverAddresses, relayUsernames, relayPasswords, relayRealms, streams, new ConsumerChain<Link>() {
                        public void invoke(Link initializedLink) {
                            LogDispatcher.info("Attaching Link events.");

                            // Each handler checks isUnloading when its event fires, not when it
                            // was attached, so a page that starts unloading later stops receiving
                            // events at once.
                            link.addOnInit(new ConsumerChain<LinkInitArgs>() {
                                public void invoke(LinkInitArgs initArgs) {
                                    LogDispatcher.info("Invoking Link OnInit event.");
                                    if (!isUnloading) {
                                        callbacks.call("onInit", initArgs.toJson());
                                    }
                                }

                            });
                            link.addOnOfferAnswer(new ConsumerChain<LinkOfferAnswerArgs>() {
                                public void invoke(LinkOfferAnswerArgs offerAnswerArgs) {
                                    LogDispatcher.info("Invoking Link OnOfferAnswer event.");
                                    if (!isUnloading) {
                                        callbacks.call("onOfferAnswer", offerAnswerArgs.toJson());
                                    }
                                }

                            });
                            link.addOnCandidate(new ConsumerChain<LinkCandidateArgs>() {
                                public void invoke(LinkCandidateArgs candidateArgs) {
                                    LogDispatcher.info("Invoking Link OnCandidate event.");
                                    if (!isUnloading) {
                                        callbacks.call("onCandidate", candidateArgs.toJson());
                                    }
                                }

                            });
                            link.addOnUp(new ConsumerChain<LinkUpArgs>() {
                                public void invoke(LinkUpArgs upArgs) {
                                    LogDispatcher.info("Invoking Link OnUp event.");
                                    if (!isUnloading) {
                                        callbacks.call("onUp", upArgs.toJson());
                                    }
                                }

                            });
                            link.addOnDown(new ConsumerChain<LinkDownArgs>() {
                                public void invoke(LinkDownArgs downArgs) {
                                    LogDispatcher.info("Invoking Link OnDown event.");
                                    if (!isUnloading) {
                                        callbacks.call("onDown", downArgs.toJson());
                                    }
                                }

                            });
                            // onComplete is signalled only after every handler is attached.
                            // Anything script does in response, such as creating an offer,
                            // therefore already has its events forwarded.
                            if (!isUnloading) {
                                callbacks.call("onComplete");
                            }
                        }

                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }

        });
    }

    /**
     * Shared body of the simple getters: finds the link, logs the method name, and returns what
     * the callback reads, or defaultValue when the link is missing or anything throws. The getters
     * choose defaults by type: false for flags, -1 for numbers, Java null for plain strings and
     * string arrays, and the text "null" for JSON-valued results. Example: l_getRtpPortMin with an
     * unknown id logs the call and returns -1.
     */
    private <T> T l_get(String linkId, String methodName, T defaultValue, FunctionChain<Link, T> callback) {
        try {
            Link link = lm.get(linkId);
            LogDispatcher.info("Invoking Link." + methodName + "().");
            if (link == null) {
                throw new Exception("Link not found!");
            }
            return callback.invoke(link);
        } catch (Exception ex) {
            ex.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Setter counterpart of l_get: finds the link, logs the method name, and hands it the value
     * through the callback. A missing link is printed and the value discarded. Primitive arguments
     * arrive boxed as T.
     */
    private <T> void l_set(String linkId, T obj, String methodName, BiCallback<Link, T> callback) {
        try {
            Link link = lm.get(linkId);
            LogDispatcher.info("Invoking Link." + methodName + "(value).");
            if (link == null) {
                throw new Exception("Link not found!");
            }
            callback.invoke(link, obj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Forwards the link's flag. false is also the result for an unknown id, as for the other two
     * suppression getters.
     */
    public boolean l_getSuppressPrivateCandidates(final String linkId) {
        return l_get(linkId, "getSuppressPrivateCandidates", false, new FunctionChain<Link, Boolean>() {
            public Boolean invoke(Link link) {
                return link.getSuppressPrivateCandidates();
            }

        });
    }

    /**
     * The boolean is boxed for l_set and unboxed again in the callback. This setter has no inner
     * try, so errors reach l_set's handler.
     */
    public void l_setSuppressPrivateCandidates(final String linkId, final boolean suppressPrivateCandidates) {
        l_set(linkId, suppressPrivateCandidates, "setSuppressPrivateCandidates", new BiCallback<Link, Boolean>() {
            public void invoke(Link link, Boolean obj) {
                link.setSuppressPrivateCandidates(obj);
            }

        });
    }

    public boolean l_getSuppressPublicCandidates(final String linkId) {
        return l_get(linkId, "getSuppressPublicCandidates", false, new FunctionChain<Link, Boolean>() {
            public Boolean invoke(Link link) {
                return link.getSuppressPublicCandidates();
            }

        });
    }

    public void l_setSuppressPublicCandidates(final String linkId, final boolean suppressPublicCandidates) {
        l_set(linkId, suppressPublicCandidates, "setSuppressPublicCandidates", new BiCallback<Link, Boolean>() {
            public void invoke(Link link, Boolean obj) {
                link.setSuppressPublicCandidates(obj);
            }

        });
    }

    public boolean l_getSuppressRelayCandidates(final String linkId) {
        return l_get(linkId, "getSuppressRelayCandidates", false, new FunctionChain<Link, Boolean>() {
            public Boolean invoke(Link link) {
                return link.getSuppressRelayCandidates();
            }

        });
    }

    public void l_setSuppressRelayCandidates(final String linkId, final boolean suppressRelayCandidates) {
        l_set(linkId, suppressRelayCandidates, "setSuppressRelayCandidates", new BiCallback<Link, Boolean>() {
            public void invoke(Link link, Boolean obj) {
                link.setSuppressRelayCandidates(obj);
            }

        });
    }

    /**
     * Returns -1 for an unknown link, a value outside the port range, so it cannot be mistaken for
     * a real port.
     */
    public int l_getRtpPortMin(final String linkId) {
        return l_get(linkId, "getRtpPortMin", -1, new FunctionChain<Link, Integer>() {
            public Integer invoke(Link link) {
                return link.getRtpPortMin();
            }

        });
    }

    /**
     * Errors from setRtpPortMin are caught and printed inside the callback, so they never reach
     * l_set's own handler. The other setters with an inner try follow the same pattern.
     */
    public void l_setRtpPortMin(final String linkId, final int rtpPortMin) {
        l_set(linkId, rtpPortMin, "setRtpPortMin", new BiCallback<Link, Integer>() {
            public void invoke(Link link, Integer obj) {
                try {
                    link.setRtpPortMin(obj);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        });
    }

    /**
     * Same -1 fallback as l_getRtpPortMin.
     */
    public int l_getRtpPortMax(final String linkId) {
        return l_get(linkId, "getRtpPortMax", -1, new FunctionChain<Link, Integer>() {
            public Integer invoke(Link link) {
                return link.getRtpPortMax();
            }

        });
    }

    public void l_setRtpPortMax(final String linkId, final int rtpPortMax) {
        l_set(linkId, rtpPortMax, "setRtpPortMax", new BiCallback<Link, Integer>() {
            public void invoke(Link link, Integer obj) {
                try {
                    link.setRtpPortMax(obj);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        });
    }

    /**
     * Serializes the link's relay usernames to a JSON string array. An unknown link yields Java
     * null, not the text "null".
     */
    public String l_getRelayUsernames(final String linkId) {
        return l_get(linkId, "getRelayUsernames", null, new FunctionChain<Link, String>() {
            public String invoke(Link link) {
                return JsonUtils.toJsonStringArray(link.getRelayUsernames());
            }

        });
    }

    /**
     * Parse failures are logged as errors with a specific message instead of a stack trace. The
     * link keeps its previous usernames, since setRelayUsernames is never reached.
     */
    public void l_setRelayUsernames(final String linkId, final String json) {
        l_set(linkId, json, "setRelayUsernames", new BiCallback<Link, String>() {
            public void invoke(Link link, String obj) {
                try {
                    link.setRelayUsernames(JsonUtils.parseStringArray(obj));
                } catch (Exception ex) {
                    LogDispatcher.error("Could not deserialize relay usernames.", ex);
                }
            }
        });
    }

    /**
     * Serializes relay realms the same way as relay usernames, with a Java null fallback.
     */
    public String l_getRelayRealms(final String linkId) {
        return l_get(linkId, "getRelayRealms", null, new FunctionChain<Link, String>() {
            public String invoke(Link link) {
                return JsonUtils.toJsonStringArray(link.getRelayRealms());
            }

        });
    }

    /**
     * A realm array that fails to parse is logged as an error and leaves the link's realms as they
     * were.
     */
    public void l_setRelayRealms(final String linkId, final String json) {
        l_set(linkId, json, "setRelayRealms", new BiCallback<Link, String>() {
            public void invoke(Link link, String obj) {
                try {
                    link.setRelayRealms(JsonUtils.parseStringArray(obj));
                } catch (Exception ex) {
                    LogDispatcher.error("Could not deserialize relay realms.", ex);
                }
            }
        });
    }

    /**
     * Serializes relay passwords to a JSON string array, with a Java null fallback.
     */
    public String l_getRelayPasswords(final String linkId) {
        return l_get(linkId, "getRelayPasswords", null, new FunctionChain<Link, String>() {
            public String invoke(Link link) {
                return JsonUtils.toJsonStringArray(link.getRelayPasswords());
            }

        });
    }

    /**
     * A password array that fails to parse is logged as an error and never reaches the link.
     */
    public void l_setRelayPasswords(final String linkId, final String json) {
        l_set(linkId, json, "setRelayPasswords", new BiCallback<Link, String>() {
            public void invoke(Link link, String obj) {
                try {
                    link.setRelayPasswords(JsonUtils.parseStringArray(obj));
                } catch (Exception ex) {
                    LogDispatcher.error("Could not deserialize relay passwords.", ex);
                }
            }
        });
    }

    /**
     * Serializes the candidate mode through Candidate.modeToJson. The fallback is the JSON text
     * "null", so the result is valid JSON in every case.
     */
    public String l_getCandidateMode(final String linkId) {
        return l_get(linkId, "getCandidateMode", "null", new FunctionChain<Link, String>() {
            public String invoke(Link link) {
                return Candidate.modeToJson(link.getCandidateMode());
            }

        });
    }

    /**
     * Decodes the mode with Candidate.modeFromJson before setting it. Decoding or setting errors
     * are printed inside the callback.
     */
    public void l_setCandidateMode(final String linkId, final String json) {
        l_set(linkId, json, "setCandidateMode", new BiCallback<Link, String>() {
            public void invoke(Link link, String obj) {
                try {
                    link.setCandidateMode(Candidate.modeFromJson(obj));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns -1 when the link is missing.
     */
    public int l_getEarlyCandidatesTimeout(final String linkId) {
        return l_get(linkId, "getEarlyCandidatesTimeout", -1, new FunctionChain<Link, Integer>() {
            public Integer invoke(Link link) {
                return link.getEarlyCandidatesTimeout();
            }

        });
    }

    /**
     * No inner try here, so an exception from setEarlyCandidatesTimeout reaches l_set's handler
     * and is printed there.
     */
    public void l_setEarlyCandidatesTimeout(final String linkId, final int earlyCandidatesTimeout) {
        l_set(linkId, earlyCandidatesTimeout, "setEarlyCandidatesTimeout", new BiCallback<Link, Integer>() {
            public void invoke(Link link, Integer obj) {
                link.setEarlyCandidatesTimeout(obj);
            }

        });
    }

    /**
     * Serializes the server address list to a JSON string array, with a Java null fallback.
     */
    public String l_getServerAddresses(final String linkId) {
        return l_get(linkId, "getServerAddresses", null, new FunctionChain<Link, String>() {
            public String invoke(Link link) {
                return JsonUtils.toJsonStringArray(link.getServerAddresses());
            }

        });
    }

    /**
     * Parses a JSON string array and sets the whole address list. Parse or set errors are printed
     * inside the callback.
     */
    public void l_setServerAddresses(final String linkId, final String json) {
        l_set(linkId, json, "setServerAddresses", new BiCallback<Link, String>() {
            public void invoke(Link link, String obj) {
                try {
                    link.setServerAddresses(JsonUtils.parseStringArray(obj));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the link's single server address as a plain string, or Java null.
     */
    public String l_getServerAddress(final String linkId) {
        return l_get(linkId, "getServerAddress", null, new FunctionChain<Link, String>() {
            public String invoke(Link link) {
                return link.getServerAddress();
            }

        });
    }

    public void l_setServerAddress(final String linkId, final String serverAddress) {
        l_set(linkId, serverAddress, "setServerAddress", new BiCallback<Link, String>() {
            public void invoke(Link link, String obj) {
                try {
                    link.setServerAddress(obj);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        });
    }

    /**
     * Returns -1 for a missing link, like the other numeric getters.
     */
    public int l_getServerPort(final String linkId) {
        return l_get(linkId, "getServerPort", -1, new FunctionChain<Link, Integer>() {
            public Integer invoke(Link link) {
                return link.getServerPort();
            }

        });
    }

    public void l_setServerPort(final String linkId, final int serverPort) {
        l_set(linkId, serverPort, "setServerPort", new BiCallback<Link, Integer>() {
            public void invoke(Link link, Integer obj) {
                try {
                    link.setServerPort(obj);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        });
    }

    /**
     * Returns the server IP address string, or Java null for a missing link.
     */
    public String l_getServerIPAddress(final String linkId) {
        return l_get(linkId, "getServerIPAddress", null, new FunctionChain<Link, String>() {
            public String invoke(Link link) {
                return link.getServerIPAddress();
            }

        });
    }

    public void l_setServerIPAddress(final String linkId, final String serverIPAddress) {
        l_set(linkId, serverIPAddress, "setServerIPAddress", new BiCallback<Link, String>() {
            public void invoke(Link link, String obj) {
                try {
                    link.setServerIPAddress(obj);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public String l_getPeerId(final String linkId) {
        return l_get(linkId, "getPeerId", null, new FunctionChain<Link, String>() {
            public String invoke(Link link) {
                return link.getPeerId();
            }

        });
    }

    /**
     * No inner try, so a failing setPeerId is printed by l_set.
     */
    public void l_setPeerId(final String linkId, final String peerId) {
        l_set(linkId, peerId, "setPeerId", new BiCallback<Link, String>() {
            public void invoke(Link link, String obj) {
                link.setPeerId(obj);
            }

        });
    }

    /**
     * Only a getter is exposed for the tie breaker, as for the controlling, state and candidate
     * readers that follow.
     */
    public String l_getTieBreaker(final String linkId) {
        return l_get(linkId, "getTieBreaker", null, new FunctionChain<Link, String>() {
            public String invoke(Link link) {
                return link.getTieBreaker();
            }

        });
    }

    public boolean l_getControlling(final String linkId) {
        return l_get(linkId, "getControlling", false, new FunctionChain<Link, Boolean>() {
            public Boolean invoke(Link link) {
                return link.getControlling();
            }

        });
    }

    /**
     * All the state readers below return false for an unknown link. A false result means either
     * the state is not reached or the id is wrong.
     */
    public boolean l_getWasUp(final String linkId) {
        return l_get(linkId, "getWasUp", false, new FunctionChain<Link, Boolean>() {
            public Boolean invoke(Link link) {
                return link.getWasUp();
            }

        });
    }

    public boolean l_getReachedServer(final String linkId) {
        return l_get(linkId, "getReachedServer", false, new FunctionChain<Link, Boolean>() {
            public Boolean invoke(Link link) {
                return link.getReachedServer();
            }

        });
    }

    public boolean l_getReachedPeer(final String linkId) {
        return l_get(linkId, "getReachedPeer", false, new FunctionChain<Link, Boolean>() {
            public Boolean invoke(Link link) {
                return link.getReachedPeer();
            }

        });
    }

    /**
     * Converts the local offer or answer with toJson. If the getter returns null, calling toJson
     * throws and the catch returns the text "null".
     */
    public String l_getLocalOfferAnswer(final String linkId) {
        return l_get(linkId, "getLocalOfferAnswer", "null", new FunctionChain<Link, String>() {
            public String invoke(Link link) {
                return link.getLocalOfferAnswer().toJson();
            }

        });
    }

    /**
     * Same conversion and "null" fallback for the remote side.
     */
    public String l_getRemoteOfferAnswer(final String linkId) {
        return l_get(linkId, "getRemoteOfferAnswer", "null", new FunctionChain<Link, String>() {
            public String invoke(Link link) {
                return link.getRemoteOfferAnswer().toJson();
            }

        });
    }

    /**
     * The create, accept, close and open state readers share this shape and the false fallback.
     */
    public boolean l_getIsCreating(final String linkId) {
        return l_get(linkId, "getIsCreating", false, new FunctionChain<Link, Boolean>() {
            public Boolean invoke(Link link) {
                return link.getIsCreating();
            }

        });
    }

    public boolean l_getHasCreated(final String linkId) {
        return l_get(linkId, "getHasCreated", false, new FunctionChain<Link, Boolean>() {
            public Boolean invoke(Link link) {
                return link.getHasCreated();
            }

        });
    }

    public boolean l_getIsAccepting(final String linkId) {
        return l_get(linkId, "getIsAccepting", false, new FunctionChain<Link, Boolean>() {
            public Boolean invoke(Link link) {
                return link.getIsAccepting();
            }

        });
    }

    public boolean l_getHasAccepted(final String linkId) {
        return l_get(linkId, "getHasAccepted", false, new FunctionChain<Link, Boolean>() {
            public Boolean invoke(Link link) {
                return link.getHasAccepted();
            }

        });
    }

    public boolean l_getIsClosing(final String linkId) {
        return l_get(linkId, "getIsClosing", false, new FunctionChain<Link, Boolean>() {
            public Boolean invoke(Link link) {
                return link.getIsClosing();
            }

        });
    }

    public boolean l_getHasClosed(final String linkId) {
        return l_get(linkId, "getHasClosed", false, new FunctionChain<Link, Boolean>() {
            public Boolean invoke(Link link) {
                return link.getHasClosed();
            }

        });
    }

    public boolean l_getIsOpening(final String linkId) {
        return l_get(linkId, "getIsOpening", false, new FunctionChain<Link, Boolean>() {
            public Boolean invoke(Link link) {
                return link.getIsOpening();
            }

        });
    }

    public boolean l_getHasOpened(final String linkId) {
        return l_get(linkId, "getHasOpened", false, new FunctionChain<Link, Boolean>() {
            public Boolean invoke(Link link) {
                return link.getHasOpened();
            }

        });
    }

    public boolean l_getIsOpened(final String linkId) {
        return l_get(linkId, "getIsOpened", false, new FunctionChain<Link, Boolean>() {
            public Boolean invoke(Link link) {
                return link.getIsOpened();
            }

        });
    }

    /**
     * Candidate.toJsonMultiple turns the candidate collection into one JSON string; the fallback
     * is the text "null".
     */
    public String l_getAllLocalCandidates(final String linkId) {
        return l_get(linkId, "getAllLocalCandidates", "null", new FunctionChain<Link, String>() {
            public String invoke(Link link) {
                return Candidate.toJsonMultiple(link.getAllLocalCandidates());
            }

        });
    }

    public String l_getAllRemoteCandidates(final String linkId) {
        return l_get(linkId, "getAllRemoteCandidates", "null", new FunctionChain<Link, String>() {
            public String invoke(Link link) {
                return Candidate.toJsonMultiple(link.getAllRemoteCandidates());
            }

        });
    }

    /**
     * Candidate.typesToJsonMultiple serializes the candidate types, with the same "null" fallback.
     */
    public String l_getAllLocalCandidateTypes(final String linkId) {
        return l_get(linkId, "getAllLocalCandidateTypes", "null", new FunctionChain<Link, String>() {
            public String invoke(Link link) {
                return Candidate.typesToJsonMultiple(link.getAllLocalCandidateTypes());
            }

        });
    }

    public String l_getAllRemoteCandidateTypes(final String linkId) {
        return l_get(linkId, "getAllRemoteCandidateTypes", "null", new FunctionChain<Link, String>() {
            public String invoke(Link link) {
                return Candidate.typesToJsonMultiple(link.getAllRemoteCandidateTypes());
            }
        });
    }

    /**
     * Delegates to the private l_create with initiator true, which ends in Link.createOffer.
     */
    public void l_createOffer(final String linkId, final String argsJson, final JSObject callbacks) {
        l_create(
                linkId,
                argsJson,
                callbacks,
                true
        );
    }

    /**
     * Delegates with initiator false, which ends in Link.createAnswer.
     */
    public void l_createAnswer(final String linkId, final String argsJson, final JSObject callbacks) {
        l_create(
                linkId,
                argsJson,
                callbacks,
                false
        );
    }

    /**
     * Shared body for offer and answer creation. The initiator flag picks both the Link method and
     * the wording of the log lines, while the script functions are onSuccess, onFailure and
     * onComplete either way. It overloads the public no-argument l_create, which creates links
     * instead.
     */
    private void l_create(final String linkId, final String argsJson, final JSObject callbacks, final boolean initiator) {
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                try {
                    Link link = lm.get(linkId);
                    CreateArgs createArgs = CreateArgs.fromJson(argsJson);
                    // All three handlers are set before the link call, so a result raised during
                    // it is still forwarded.
                    createArgs.setOnSuccess(new ConsumerChain<CreateSuccessArgs>() {
                        public void invoke(CreateSuccessArgs successArgs) {
                            if (initiator) {
                                LogDispatcher.info("Invoking Link.createOffer success callback.");
                            } else {
                                LogDispatcher.info("Invoking Link.createAnswer success callback.");
                            }
                            if (!isUnloading) {
                                callbacks.call("onSuccess", successArgs.toJson());
                            }
                        }
                    });
                    createArgs.setOnFailure(new ConsumerChain<CreateFailureArgs>() {
                        public void invoke(CreateFailureArgs failureArgs) {
                            if (initiator) {
                                LogDispatcher.info("Invoking Link.createOffer failure callback.");
                            } else {
                                LogDispatcher.info("Invoking Link.createAnswer failure callback.");
                            }
                            if (!isUnloading) {
                                callbacks.call("onFailure", failureArgs.toJson());
                            }
                        }
                    });
                    createArgs.setOnComplete(new ConsumerChain<CreateCompleteArgs>() {
                        public void invoke(CreateCompleteArgs completeArgs) {
                            if (initiator) {
                                LogDispatcher.info("Invoking Link.createOffer complete callback.");
                            } else {
                                LogDispatcher.info("Invoking Link.createAnswer complete callback.");
                            }
                            if (!isUnloading) {
                                callbacks.call("onComplete", completeArgs.toJson());
                            }
                        }
                    });
                    // The null check sits inside each branch, after its log line. For a missing
                    // link no script function is called; only a stack trace is printed.
                    if (initiator) {
                        LogDispatcher.info("Invoking Link.createOffer(...).");
                        if (link == null) {
                            throw new Exception("Link not found!");
                        }
                        link.createOffer(createArgs);
                    } else {
                        LogDispatcher.info("Invoking Link.createAnswer(...).");
                        if (link == null) {
                            throw new Exception("Link not found!");
                        }
                        link.createAnswer(createArgs);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        });
    }

    /**
     * Passes AcceptArgs parsed from argsJson to Link.accept and forwards success, failure and
     * completion to script under the same function names as l_create. A missing link or bad JSON
     * leaves all three uncalled.
     */
    public void l_accept(final String linkId, final String argsJson, final JSObject callbacks) {
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                try {
                    final Link link = lm.get(linkId);
                    AcceptArgs acceptArgs = AcceptArgs.fromJson(argsJson);
                    acceptArgs.setOnSuccess(new ConsumerChain<AcceptSuccessArgs>() {
                        public void invoke(AcceptSuccessArgs successArgs) {
                            LogDispatcher.info("Invoking Link.accept success callback.");
                            if (!isUnloading) {
                                callbacks.call("onSuccess", successArgs.toJson());
                            }
                        }
                    });
                    acceptArgs.setOnFailure(new ConsumerChain<AcceptFailureArgs>() {
                        public void invoke(AcceptFailureArgs failureArgs) {
                            LogDispatcher.info("Invoking Link.accept failure callback.");
                            if (!isUnloading) {
                                callbacks.call("onFailure", failureArgs.toJson());
                            }
                        }
                    });
                    acceptArgs.setOnComplete(new ConsumerChain<AcceptCompleteArgs>() {
                        public void invoke(AcceptCompleteArgs completeArgs) {
                            LogDispatcher.info("Invoking Link.accept complete callback.");
                            if (!isUnloading) {
                                callbacks.call("onComplete", completeArgs.toJson());
                            }
                        }
                    });
                    LogDispatcher.info("Invoking Link.accept(...).");
                    if (link == null) {
                        throw new Exception("Link not found!");
                    }
                    link.accept(acceptArgs);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        });
    }

    /**
     * Parses one candidate from JSON and adds it to the link. A parse error falls in the same try
     * as a missing link, so both are only printed.
     */
    public void l_addRemoteCandidate(final String linkId, final String json) {
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                try {
                    Link link = lm.get(linkId);
                    LogDispatcher.info("Invoking Link.addRemoteCandidate(...).");
                    if (link == null) {
                        throw new Exception("Link not found!");
                    }
                    link.addRemoteCandidate(Candidate.fromJson(json));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        });
    }

    /**
     * Closes the link with no arguments and no script callback. The link stays in lm until
     * l_destroy.
     */
    public void l_close1(final String linkId) {
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                try {
                    Link link = lm.get(linkId);
                    LogDispatcher.info("Invoking Link.close().");
                    if (link == null) {
                        throw new Exception("Link not found!");
                    }
                    link.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        });
    }

    /**
     * Closes the link with CloseArgs parsed from JSON and reports completion through onComplete. A
     * missing link or bad JSON means onComplete never fires.
     */
    public void l_close3(final String linkId, final String json, final JSObject callbacks) {
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                try {
                    Link link = lm.get(linkId);
                    CloseArgs closeArgs = CloseArgs.fromJson(json);
                    closeArgs.setOnComplete(new ConsumerChain<CloseCompleteArgs>() {
                        public void invoke(CloseCompleteArgs completeArgs) {
                            LogDispatcher.info("Invoking Link.close complete callback.");
                            if (!isUnloading) {
                                callbacks.call("onComplete", completeArgs.toJson());
                            }
                        }
                    });
                    LogDispatcher.info("Invoking Link.close(...).");
                    if (link == null) {
                        throw new Exception("Link not found!");
                    }
                    link.close(closeArgs);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        });
    }
    
    /**
     * Parses a new DataChannelInfo from JSON for each send, and LinkExtensions.sendData takes the
     * link, that info and the text. This info object has no receive handler, unlike those from
     * dcs_cache.
     */
    public void l_sendData(final String linkId, final String dataChannelInfoJson, final String data) {
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                try {
                    Link link = lm.get(linkId);
                    DataChannelInfo dataChannelInfo = DataChannelInfo.fromJson(dataChannelInfoJson);
                    LogDispatcher.info("Invoking Link.sendData(...).");
                    if (link == null) {
                        throw new Exception("Link not found!");
                    }
                    LinkExtensions.sendData(link, dataChannelInfo, data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        });
    }

    /**
     * Reads the link's remote audio mute state through LinkExtensions; false for a missing link or
     * any error.
     */
    public boolean arp_getIsMutedRemote(final String linkId) {
        return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
            public Boolean run() {
                try {
                    Link link = lm.get(linkId);
                    if (link == null) {
                        throw new Exception("Link not found.");
                    }
                    LogDispatcher.info("Checking if remote audio is muted.");
                    return LinkExtensions.remoteAudioIsMuted(link);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
            }
        });
    }

    /**
     * Casts the stream's audio capture provider to SoundAudioCaptureProvider, which holds for
     * streams from lms_create. Casting null succeeds, so the null check after it is still reached;
     * any other type throws and yields false.
     */
    public boolean arp_getIsMutedLocal(final String localMediaStreamId) {
        return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
            public Boolean run() {
                try {
                    LocalMediaStream lms = lmsm.get(localMediaStreamId);
                    if (lms == null) {
                        throw new Exception("Local media stream not found.");
                    }
                    SoundAudioCaptureProvider soundAudioCaptureProvider = (SoundAudioCaptureProvider)lms.getAudioCaptureProvider();
                    if (soundAudioCaptureProvider == null) {
                        throw new Exception("Audio capture provider not found.");
                    }
                    LogDispatcher.info("Checking if local audio is muted.");
                    return soundAudioCaptureProvider.getIsMuted();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
            }
        });
    }

    /**
     * Returns what LinkExtensions.muteRemoteAudio reports, and false if the link is missing or the
     * call throws, so false alone does not show which happened.
     */
    public boolean arp_muteRemote(final String linkId) {
        return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
            public Boolean run() {
                try {
                    Link link = lm.get(linkId);
                    if (link == null) {
                        throw new Exception("Link not found.");
                    }
                    LogDispatcher.info("Muting remote audio.");
                    return LinkExtensions.muteRemoteAudio(link);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
            }
        });
    }

    /**
     * Mutes at the capture provider and returns its result. Unlike lms_muteAudio, this goes
     * straight to the SoundAudioCaptureProvider.
     */
    public boolean arp_muteLocal(final String localMediaStreamId) {
        return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
            public Boolean run() {
                try {
                    LocalMediaStream lms = lmsm.get(localMediaStreamId);
                    if (lms == null) {
                        throw new Exception("Local media stream not found.");
                    }
                    SoundAudioCaptureProvider soundAudioCaptureProvider = (SoundAudioCaptureProvider)lms.getAudioCaptureProvider();
                    if (soundAudioCaptureProvider == null) {
                        throw new Exception("Audio capture provider not found.");
                    }
                    LogDispatcher.info("Muting local audio.");
                    return soundAudioCaptureProvider.mute();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
            }
        });
    }

    /**
     * Returns what LinkExtensions.unmuteRemoteAudio reports, with the same false fallback.
     */
    public boolean arp_unmuteRemote(final String linkId) {
        return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
            public Boolean run() {
                try {
                    Link link = lm.get(linkId);
                    if (link == null) {
                        throw new Exception("Link not found.");
                    }
                    LogDispatcher.info("Unmuting remote audio.");
                    return LinkExtensions.unmuteRemoteAudio(link);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
            }
        });
    }

    /**
     * Unmutes at the capture provider, with the same cast and null checks as arp_muteLocal.
     */
    public boolean arp_unmuteLocal(final String localMediaStreamId) {
        return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
            public Boolean run() {
                try {
                    LocalMediaStream lms = lmsm.get(localMediaStreamId);
                    if (lms == null) {
                        throw new Exception("Local media stream not found.");
                    }
                    SoundAudioCaptureProvider soundAudioCaptureProvider = (SoundAudioCaptureProvider)lms.getAudioCaptureProvider();
                    if (soundAudioCaptureProvider == null) {
                        throw new Exception("Audio capture provider not found.");
                    }
                    LogDispatcher.info("Unmuting local audio.");
                    return soundAudioCaptureProvider.unmute();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
            }
        });
    }

    /**
     * Returns 1 on any failure, the same fallback as lms_getAudioVolume.
     */
    public float arp_getVolumeRemote(final String linkId) {
        return AccessController.doPrivileged(new PrivilegedAction<Float>() {
            public Float run() {
                try {
                    Link link = lm.get(linkId);
                    if (link == null) {
                        throw new Exception("Link not found.");
                    }
                    LogDispatcher.info("Getting remote audio volume.");
                    return LinkExtensions.getRemoteAudioVolume(link);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return 1f;
                }
            }
        });
    }

    /**
     * Reads the volume from the capture provider; 1 on any failure.
     */
    public float arp_getVolumeLocal(final String localMediaStreamId) {
        return AccessController.doPrivileged(new PrivilegedAction<Float>() {
            public Float run() {
                try {
                    LocalMediaStream lms = lmsm.get(localMediaStreamId);
                    if (lms == null) {
                        throw new Exception("Local media stream not found.");
                    }
                    SoundAudioCaptureProvider soundAudioCaptureProvider = (SoundAudioCaptureProvider)lms.getAudioCaptureProvider();
                    if (soundAudioCaptureProvider == null) {
                        throw new Exception("Audio capture provider not found.");
                    }
                    LogDispatcher.info("Getting local audio volume.");
                    return soundAudioCaptureProvider.getVolume();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return 1f;
                }
            }
        });
    }

    /**
     * Returns the boolean that LinkExtensions.setRemoteAudioVolume gives back, or false on
     * failure.
     */
    public boolean arp_setVolumeRemote(final String linkId, final float volume) {
        return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
            public Boolean run() {
                try {
                    Link link = lm.get(linkId);
                    if (link == null) {
                        throw new Exception("Link not found.");
                    }
                    LogDispatcher.info("Setting remote audio volume.");
                    return LinkExtensions.setRemoteAudioVolume(link, volume);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
            }
        });
    }

    /**
     * setVolume's result is not used here, so success is reported as true once it returns without
     * throwing.
     */
    public boolean arp_setVolumeLocal(final String localMediaStreamId, final float volume) {
        return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
            public Boolean run() {
                try {
                    LocalMediaStream lms = lmsm.get(localMediaStreamId);
                    if (lms == null) {
                        throw new Exception("Local media stream not found.");
                    }
                    SoundAudioCaptureProvider soundAudioCaptureProvider = (SoundAudioCaptureProvider)lms.getAudioCaptureProvider();
                    if (soundAudioCaptureProvider == null) {
                        throw new Exception("Audio capture provider not found.");
                    }
                    LogDispatcher.info("Setting local audio volume.");
                    soundAudioCaptureProvider.setVolume(volume);
                    return true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
            }
        });
    }

    /**
     * Reads the link's remote video mute state through LinkExtensions; false for a missing link or
     * any error.
     */
    public boolean vrp_getIsMutedRemote(final String linkId) {
        return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
            public Boolean run() {
                try {
                    Link link = lm.get(linkId);
                    if (link == null) {
                        throw new Exception("Link not found.");
                    }
                    LogDispatcher.info("Checking if remote video is muted.");
                    return LinkExtensions.remoteVideoIsMuted(link);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
            }
        });
    }

    /**
     * Uses the VideoCaptureProvider type as returned, with no cast, so any capture provider works
     * here, unlike vrp_setLocalStream.
     */
    public boolean vrp_getIsMutedLocal(final String localMediaStreamId) {
        return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
            public Boolean run() {
                try {
                    LocalMediaStream lms = lmsm.get(localMediaStreamId);
                    if (lms == null) {
                        throw new Exception("Local media stream not found.");
                    }
                    VideoCaptureProvider videoCaptureProvider = lms.getVideoCaptureProvider();
                    if (videoCaptureProvider == null) {
                        throw new Exception("Video capture provider not found.");
                    }
                    LogDispatcher.info("Checking if local video is muted.");
                    return videoCaptureProvider.getIsMuted();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
            }
        });
    }

    /**
     * Returns what LinkExtensions.muteRemoteVideo reports, or false on failure.
     */
    public boolean vrp_muteRemote(final String linkId) {
        return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
            public Boolean run() {
                try {
                    Link link = lm.get(linkId);
                    if (link == null) {
                        throw new Exception("Link not found.");
                    }
                    LogDispatcher.info("Muting remote video.");
                    return LinkExtensions.muteRemoteVideo(link);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
            }
        });
    }

    /**
     * Mutes at the video capture provider and returns its result. lms_muteVideo also mutes the
     * preview, which this method does not call.
     */
    public boolean vrp_muteLocal(final String localMediaStreamId) {
        return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
            public Boolean run() {
                try {
                    LocalMediaStream lms = lmsm.get(localMediaStreamId);
                    if (lms == null) {
                        throw new Exception("Local media stream not found.");
                    }
                    VideoCaptureProvider videoCaptureProvider = lms.getVideoCaptureProvider();
                    if (videoCaptureProvider == null) {
                        throw new Exception("Video capture provider not found.");
                    }
                    LogDispatcher.info("Muting local video.");
                    return videoCaptureProvider.mute();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
            }
        });
    }

    /**
     * Returns what LinkExtensions.unmuteRemoteVideo reports, or false on failure.
     */
    public boolean vrp_unmuteRemote(final String linkId) {
        return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
            public Boolean run() {
                try {
                    Link link = lm.get(linkId);
                    if (link == null) {
                        throw new Exception("Link not found.");
                    }
                    LogDispatcher.info("Unmuting remote video.");
                    return LinkExtensions.unmuteRemoteVideo(link);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
            }
        });
    }

    /**
     * Unmutes at the video capture provider, with the same checks as vrp_muteLocal.
     */
    public boolean vrp_unmuteLocal(final String localMediaStreamId) {
        return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
            public Boolean run() {
                try {
                    LocalMediaStream lms = lmsm.get(localMediaStreamId);
                    if (lms == null) {
                        throw new Exception("Local media stream not found.");
                    }
                    VideoCaptureProvider videoCaptureProvider = lms.getVideoCaptureProvider();
                    if (videoCaptureProvider == null) {
                        throw new Exception("Video capture provider not found.");
                    }
                    LogDispatcher.info("Unmuting local video.");
                    return videoCaptureProvider.unmute();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
            }
        });
    }

    /**
     * Calls setRouteId with videoContainerAppletId on the preview field of the local capture
     * provider. The cast needs the SarXosRemotingVideoCaptureProvider installed by lms_create; any
     * other provider throws and is printed.
     */
    public void vrp_setLocalStream(final String localMediaStreamId, final String videoContainerAppletId) {
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                try {
                    LocalMediaStream lms = lmsm.get(localMediaStreamId);
                    if (lms == null) {
                        throw new Exception("Local media stream not found.");
                    }
                    SarXosRemotingVideoCaptureProvider videoCaptureProvider = (SarXosRemotingVideoCaptureProvider)lms.getVideoCaptureProvider();
                    if (videoCaptureProvider == null) {
                        throw new Exception("Video capture provider not found.");
                    }
                    LogDispatcher.info("Setting local video control route ID.");
                    videoCaptureProvider.preview.setRouteId(videoContainerAppletId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        });
    }

    /**
     * Sets the route id on the link's video render provider, obtained from
     * LinkExtensions.getLocalVideoRenderProvider and cast to RemotingVideoRenderProvider, the type
     * the lms_create factory returns. A null provider passes the cast and is caught by the check
     * after it.
     */
    public void vrp_setRemoteStream(final String linkId, final String videoContainerAppletId) {
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                try {
                    Link link = lm.get(linkId);
                    if (link == null) {
                        throw new Exception("Link not found.");
                    }
                    RemotingVideoRenderProvider videoRenderProvider = (RemotingVideoRenderProvider)LinkExtensions.getLocalVideoRenderProvider(link);
                    if (videoRenderProvider == null) {
                        throw new Exception("Video render provider not found.");
                    }
                    LogDispatcher.info("Setting remote video control route ID.");
                    videoRenderProvider.setRouteId(videoContainerAppletId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        });
    }
}
