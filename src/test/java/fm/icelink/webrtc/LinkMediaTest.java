package fm.icelink.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.chat.ConsumerChain;
import app.chat.FunctionChain;
import app.chat.MulticastFunction;
import fm.icelink.Conference;
import fm.icelink.LinkCandidateArgs;
import fm.icelink.LinkOfferAnswerArgs;
import fm.icelink.LinkUpArgs;
import fm.icelink.Stream;
import fm.icelink.VirtualAdapter;
import fm.icelink.VirtualNetwork;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/**
 * Two conferences in one JVM, signalled directly, link over an in-memory 127.0.0.1 adapter and
 * carry PCMU audio and JPEG video from test capture providers, an RTP data-channel message and a
 * reliable (SCTP) data-channel message both ways.
 */
public class LinkMediaTest {
    static class Peer {
        final OutgoingAudioCaptureProvider audioIn = new OutgoingAudioCaptureProvider();
        final OutgoingVideoCaptureProvider videoIn = new OutgoingVideoCaptureProvider();
        final CountDownLatch audioOut = new CountDownLatch(3);
        final CountDownLatch videoOut = new CountDownLatch(2);
        final CountDownLatch message = new CountDownLatch(1);
        final CountDownLatch rtpMessage = new CountDownLatch(1);
        final DataChannelInfo info = new DataChannelInfo("rtp");
        final ReliableDataChannel channel = new ReliableDataChannel(false, "chat", "");
        final int[] videoSize = new int[2];
        final Conference conference;

        Peer() throws Exception {
            LocalMediaStream media = new LocalMediaStream();
            media.setAudioCaptureProvider(audioIn);
            media.setVideoCaptureProvider(videoIn);
            media.setCreateAudioRenderProvider(new FunctionChain<CreateAudioRenderProviderArgs, AudioRenderProvider>() {
                public AudioRenderProvider invoke(CreateAudioRenderProviderArgs args) {
                    return new NullAudioRenderProvider() {
                        @Override
                        public void render(AudioBuffer buffer) { audioOut.countDown(); }
                    };
                }
            });
            media.setCreateVideoRenderProvider(new FunctionChain<CreateVideoRenderProviderArgs, VideoRenderProvider>() {
                public VideoRenderProvider invoke(CreateVideoRenderProviderArgs args) {
                    return new NullVideoRenderProvider() {
                        @Override
                        public void render(VideoBuffer buffer) {
                            videoSize[0] = buffer.getWidth();
                            videoSize[1] = buffer.getHeight();
                            videoOut.countDown();
                        }
                    };
                }
            });
            media.initialize();
            LocalStartArgs start = new LocalStartArgs();
            start.setAudio(true);
            start.setVideo(true);
            media.start(start);
            channel.setOnReceive(new ConsumerChain<ReliableDataReceiveArgs>() {
                public void invoke(ReliableDataReceiveArgs args) {
                    if ("hello".equals(args.getDataString())) message.countDown();
                }
            });
            info.setOnReceive(new ConsumerChain<DataChannelReceiveArgs>() {
                public void invoke(DataChannelReceiveArgs args) {
                    if ("hi".equals(args.getData())) rtpMessage.countDown();
                }
            });
            conference = new Conference(new Stream[] { new AudioStream(media), new VideoStream(media), new ReliableDataStream(channel), new DataChannelStream(info) });
        }

        void signalTo(final Peer other, final String id) {
            conference.addOnLinkOfferAnswer(new ConsumerChain<LinkOfferAnswerArgs>() {
                public void invoke(LinkOfferAnswerArgs args) {
                    try { other.conference.receiveOfferAnswer(args.getOfferAnswer(), id); } catch (Exception ex) { throw new RuntimeException(ex); }
                }
            });
            conference.addOnLinkCandidate(new ConsumerChain<LinkCandidateArgs>() {
                public void invoke(LinkCandidateArgs args) {
                    try { other.conference.receiveCandidate(args.getCandidate(), id); } catch (Exception ex) { throw new RuntimeException(ex); }
                }
            });
        }

        long waiting() {
            return audioOut.getCount() + videoOut.getCount() + message.getCount() + rtpMessage.getCount();
        }

        void capture(byte[] audio, byte[] video) {
            audioIn.addFrame(new AudioBuffer(audio.clone()));
            videoIn.addFrame(new VideoBuffer(160, 120, new VideoPlane(video.clone())));
            ConferenceExtensions.sendReliableString(conference, channel, "hello");
            ConferenceExtensions.sendData(conference, info, "hi");
        }
    }

    @Test
    public void pcmuJpegAndDataChannelsFlowBothWays() throws Exception {
        // JPEG is registered as preferred so it is offered ahead of the default RED and ULPFEC.
        VideoStream.registerCodec("JPEG", 90000, 26, new MulticastFunction<VideoCodec>() {
            public VideoCodec invoke() { return new JpegCodec(); }
        }, true);
        Peer a = new Peer();
        Peer b = new Peer();
        VirtualAdapter[] adapters = { new VirtualAdapter(new VirtualNetwork(), "127.0.0.1") };
        a.conference.setVirtualAdapters(adapters);
        b.conference.setVirtualAdapters(adapters);
        a.signalTo(b, "a");
        b.signalTo(a, "b");
        final CountDownLatch up = new CountDownLatch(2);
        ConsumerChain<LinkUpArgs> onUp = new ConsumerChain<LinkUpArgs>() {
            public void invoke(LinkUpArgs args) { up.countDown(); }
        };
        a.conference.addOnLinkUp(onUp);
        b.conference.addOnLinkUp(onUp);
        a.conference.link("b");
        assertTrue(up.await(20, TimeUnit.SECONDS));

        // 20 ms of 48 kHz stereo (the capture format) and a grey 160x120 BGR frame.
        byte[] audio = new byte[3840];
        for (int i = 0; i < 960; i++) {
            short sample = (short) (8000 * Math.sin(i / 10.0));
            SoundUtility.writePcmShort(sample, audio, i * 4);
            SoundUtility.writePcmShort(sample, audio, i * 4 + 2);
        }
        byte[] video = new byte[160 * 120 * 3];
        java.util.Arrays.fill(video, (byte) 128);
        for (int n = 0; n < 100 && a.waiting() + b.waiting() > 0; n++) {
            a.capture(audio, video);
            b.capture(audio, video);
            Thread.sleep(40);
        }
        for (Peer peer : new Peer[] { a, b }) {
            assertTrue(peer.audioOut.await(1, TimeUnit.SECONDS));
            assertTrue(peer.videoOut.await(1, TimeUnit.SECONDS));
            assertTrue(peer.message.await(1, TimeUnit.SECONDS));
            assertTrue(peer.rtpMessage.await(1, TimeUnit.SECONDS));
            assertEquals(160, peer.videoSize[0]);
            assertEquals(120, peer.videoSize[1]);
        }
        a.conference.unlinkAll();
        b.conference.unlinkAll();
    }
}
