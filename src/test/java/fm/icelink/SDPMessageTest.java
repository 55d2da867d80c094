package fm.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SDPMessageTest {
    private static final String OFFER = String.join("\r\n",
        "v=0",
        "o=- 4611731400430051336 2 IN IP4 127.0.0.1",
        "s=-",
        "t=0 0",
        "a=group:BUNDLE 0 1 2",
        "a=msid-semantic: WMS stream",
        "m=audio 9 UDP/TLS/RTP/SAVPF 111 0",
        "c=IN IP4 0.0.0.0",
        "a=rtcp:9 IN IP4 0.0.0.0",
        "a=candidate:842163049 1 udp 1677729535 203.0.113.7 46154 typ srflx raddr 10.0.0.5 rport 46154 generation 0",
        "a=ice-ufrag:EsAw",
        "a=ice-pwd:P2uYro0UCOQ4zxjKXaWCBui1",
        "a=fingerprint:sha-256 D1:2C:BE:AD:C4:F6:64:5C:25:16:11:9C:AF:E7:0F:73:79:36:4E:9C:1E:15:54:39:0C:06:8B:ED:96:86:00:39",
        "a=setup:actpass",
        "a=mid:0",
        "a=sendrecv",
        "a=rtcp-mux",
        "a=rtpmap:111 opus/48000/2",
        "a=fmtp:111 minptime=10;useinbandfec=1",
        "a=rtpmap:0 PCMU/8000",
        "a=ssrc:1001 cname:user@example",
        "m=video 9 UDP/TLS/RTP/SAVPF 100",
        "c=IN IP4 0.0.0.0",
        "b=AS:500",
        "a=candidate:1 1 udp 2130706431 192.0.2.10 50000 typ host",
        "a=crypto:1 AES_CM_128_HMAC_SHA1_80 inline:WVNfX19zZW1jdGwgKCkgewkyMjA7fQp9CnVubGVz|2^20|1:32",
        "a=recvonly",
        "a=rtpmap:100 VP8/90000",
        "a=rtcp-fb:100 nack pli",
        "m=application 9 DTLS/SCTP 5000",
        "c=IN IP4 0.0.0.0",
        "a=setup:active",
        "a=sctpmap:5000 webrtc-datachannel 1024",
        "a=max-message-size:262144",
        "");

    @Test
    public void offerWithAudioVideoAndDataChannelRoundTrips() {
        SDPMessage message = SDPMessage.parse(OFFER);
        assertEquals(OFFER, message.toString());

        SDPMediaDescription[] media = message.getMediaDescriptions();
        assertEquals(3, media.length);
        assertTrue(media[0].getMedia() instanceof SDPRtpAvpMedia);
        assertTrue(media[2].getMedia() instanceof SDPSctpMedia);
        assertEquals(SDPMediaType.getApplication(), media[2].getMedia().getMediaType());
        assertEquals(RtpMode.Extended, SDPRtpAvpMedia.toRtpMode(media[1].getMedia().getTransportProtocol()));

        SDPAttribute[] audio = media[0].getMediaAttributes();
        SDPCandidateAttribute candidate = (SDPCandidateAttribute) audio[1];
        assertEquals("srflx", candidate.getCandidateType());
        assertEquals("10.0.0.5", candidate.getRelatedAddress());
        assertEquals(1677729535L, candidate.getPriority());
        assertEquals("2", ((SDPRtpMapAttribute) audio[9]).getEncodingParameters());
        assertEquals("cname", ((SDPSsrcAttribute) audio[12]).getAttributeName());
        assertTrue(audio[7] instanceof SDPSendReceiveAttribute && audio[8] instanceof SDPRtcpMuxAttribute);

        SDPCryptoAttribute crypto = (SDPCryptoAttribute) media[1].getMediaAttributes()[1];
        assertEquals(EncryptionMode.Default, SDPCryptoSuite.getEncryptionMode(crypto.getCryptoSuite()));
        assertEquals(16, crypto.getKey().length);
        assertEquals(14, crypto.getSalt().length);

        SDPSctpMapAttribute sctpMap = (SDPSctpMapAttribute) media[2].getMediaAttributes()[1];
        assertEquals(5000, sctpMap.getPort());
        assertEquals(1024, sctpMap.getStreams());
        assertEquals(262144L, ((SDPSctpMaxMessageSizeAttribute) media[2].getMediaAttributes()[2]).getMaxMessageSize());
    }

    @Test
    public void builtOfferParsesBackWithItsKeysAndTrickledCandidate() {
        byte[] key = new byte[16];
        byte[] salt = new byte[14];
        key[0] = 7;
        salt[13] = 9;
        SDPMessage offer = new SDPMessage(new SDPOrigin("127.0.0.1"), "IceLink");
        SDPMediaDescription description = new SDPMediaDescription(new SDPRtpAvpMedia(SDPMediaType.getAudio(), 1, SDPRtpAvpMedia.fromRtpMode(RtpMode.Basic, true), new int[] { 0 }));
        description.setConnectionData(new SDPConnectionData("0.0.0.0"));
        description.addMediaAttribute(new SDPCryptoAttribute(1, SDPCryptoSuite.getCryptoSuite(EncryptionMode.Aes128Weak)).setKeySalt(key, salt));
        description.addMediaAttribute(new SDPRtcpAttribute(1, "0.0.0.0"));
        offer.addMediaDescription(description);
        // ICEAgent rewrites the port and addresses to the chosen candidate.
        description.getMedia().setTransportPort(50000);
        description.getConnectionData().update("::1");
        ((SDPRtcpAttribute) description.getMediaAttributes()[1]).update(50001, "::1");

        SDPMessage parsed = SDPMessage.parse(offer.toString());
        assertEquals(offer.toString(), parsed.toString());
        assertTrue(parsed.toString().contains("\r\nm=audio 50000 RTP/SAVP 0\r\nc=IN IP6 ::1\r\n"));
        assertTrue(parsed.toString().contains("\r\na=rtcp:50001 IN IP6 ::1\r\n"));
        SDPCryptoAttribute crypto = (SDPCryptoAttribute) parsed.getMediaDescriptions()[0].getMediaAttributes()[0];
        assertEquals(SDPCryptoSuite.getAESCM128HMACSHA132(), crypto.getCryptoSuite());
        assertArrayEquals(key, crypto.getKey());
        assertArrayEquals(salt, crypto.getSalt());

        // Trickled candidates travel as the attribute text without "a=".
        SDPCandidateAttribute relay = new SDPCandidateAttribute("abc", 2, 16777215L, "198.51.100.1", 3478, "relay", "203.0.113.9", 40000);
        SDPCandidateAttribute back = (SDPCandidateAttribute) SDPAttribute.parse(relay.toString());
        assertEquals("candidate:abc 2 udp 16777215 198.51.100.1 3478 typ relay raddr 203.0.113.9 rport 40000", back.toString());
        assertEquals(2, back.getComponentId());
        assertEquals(40000, back.getRelatedPort());
    }
}
