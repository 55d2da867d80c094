package fm.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import app.chat.ByteArrays;
import org.junit.Test;

public class EncryptorTest {
    private static final byte[] MASTER_KEY = ByteArrays.fromHex("E1F97A0D3E018BE0D64FA32C06DE4139");
    private static final byte[] MASTER_SALT = ByteArrays.fromHex("0EC675AD498AFEEBB6960B3AABE6");

    private static Encryptor encryptor(EncryptionMode mode) {
        return new Encryptor(StreamProtocol.Rtp, mode, MASTER_KEY, MASTER_SALT, MASTER_KEY, MASTER_SALT);
    }

    private static RTPPacket packet(int sequenceNumber) {
        byte[] payload = new byte[16];
        java.util.Arrays.fill(payload, (byte) 0xAB);
        RTPPacket packet = new RTPPacket(payload);
        packet.setPayloadType((byte) 15);
        packet.setSequenceNumber(sequenceNumber);
        packet.setTimestamp(0xDECAFBADL);
        packet.setSynchronizationSource(0xCAFEBABEL);
        return packet;
    }

    @Test
    public void rfc3711KeyDerivationAndKeystreamVectors() {
        // RFC 3711 B.3
        assertEquals("c61e7a93744f39ee10734afe3ff7a087", ByteArrays.toHex(Encryptor.deriveKey(MASTER_KEY, MASTER_SALT, 0, 16)));
        assertEquals("cebe321f6ff7716b6fd4ab49af256a156d38baa4", ByteArrays.toHex(Encryptor.deriveKey(MASTER_KEY, MASTER_SALT, 1, 20)));
        assertEquals("30cbbc08863d8c85d49db34a9ae1", ByteArrays.toHex(Encryptor.deriveKey(MASTER_KEY, MASTER_SALT, 2, 14)));
        // RFC 3711 B.2
        byte[] keystream = Encryptor.generateKeystream(ByteArrays.fromHex("2B7E151628AED2A6ABF7158809CF4F3C"), ByteArrays.fromHex("F0F1F2F3F4F5F6F7F8F9FAFBFCFD"), 0, 0, 48);
        assertEquals("e03ead0935c95e80e166b16dd92b4eb4d23513162b02d0f72a43a2fe4a5f97ab41e95b3bb0a2e8dd477901e4fca894c0", ByteArrays.toHex(keystream));
    }

    @Test
    public void srtpAndSrtcpMatchReferencePacketsAndDecrypt() throws Exception {
        byte[] srtp = encryptor(EncryptionMode.Default).encryptRTP(packet(0x1234));
        assertEquals("800f1234decafbadcafebabe4e55dc4ce79978d88ca4d215949d2402b78d6acc99ea179b8dbb", ByteArrays.toHex(srtp));
        RTPPacket decrypted = encryptor(EncryptionMode.Default).decryptRTP(srtp);
        assertArrayEquals(packet(0x1234).getPayload(), decrypted.getPayload());
        assertEquals(0x1234, decrypted.getSequenceNumber());

        byte[] rtcp = ByteArrays.fromHex("81c8000bcafebabeabababababababababababababababab");
        byte[] srtcp = encryptor(EncryptionMode.Default).protectRTCP(rtcp);
        assertEquals("81c8000bcafebabe7128035be487b9bdbef89041f977a5a880000001993e08cd54d6c1230798", ByteArrays.toHex(srtcp));
        assertArrayEquals(rtcp, encryptor(EncryptionMode.Default).unprotectRTCP(srtcp));
    }

    @Test
    public void rolloverTamperingReplayAndDemultiplexing() throws Exception {
        for (EncryptionMode mode : new EncryptionMode[] { EncryptionMode.Aes128Weak, EncryptionMode.NullStrong }) {
            Encryptor sender = encryptor(mode);
            Encryptor receiver = encryptor(mode);
            // Sequence 0 after 65535 is in the next rollover period on both sides.
            for (int sequenceNumber : new int[] { 65534, 65535, 0, 1 }) {
                assertEquals(sequenceNumber, receiver.decryptRTP(sender.encryptRTP(packet(sequenceNumber))).getSequenceNumber());
            }
            // A changed byte fails authentication and a packet already received is a replay.
            byte[] tampered = sender.encryptRTP(packet(2));
            tampered[14] ^= 1;
            for (byte[] rejected : new byte[][] { tampered, sender.encryptRTP(packet(1)) }) {
                try {
                    receiver.decryptRTP(rejected);
                    fail();
                } catch (Exception expected) {
                }
            }

            RTCPPacket[] bye = new RTCPPacket[] { new RTCPRrPacket(1), new RTCPByePacket(new long[] { 1 }) };
            byte[] srtcp = sender.encryptRTCP(bye);
            assertNull(receiver.decryptRTP(srtcp));
            RTCPPacket[] received = receiver.decryptRTCP(srtcp);
            assertEquals(2, received.length);
            assertEquals(1, ((RTCPByePacket) received[1]).getSynchronizationAndContributingSources()[0]);
        }
    }

    @Test
    public void nullModePassesPacketsThrough() throws Exception {
        Encryptor encryptor = new Encryptor(StreamProtocol.Rtp, EncryptionMode.Null, null, null, null, null);
        assertArrayEquals(packet(7).getBytes(), encryptor.encryptRTP(packet(7)));
        assertEquals(7, encryptor.decryptRTP(packet(7).getBytes()).getSequenceNumber());
    }
}
