package fm.icelink;

import java.util.HashMap;

import app.chat.ByteArrays;

/**
 * SRTP and SRTCP (RFC 3711) for one media stream. Outgoing packets are protected with the local
 * master key and salt, incoming ones checked and decrypted with the remote pair. The modes:
 * Default is AES_CM_128_HMAC_SHA1_80, Aes128Weak AES_CM_128_HMAC_SHA1_32, NullStrong and NullWeak
 * the same without encryption (NULL cipher), and Null plain RTP and RTCP. SRTCP always carries an
 * 80-bit tag (RFC 4568 section 6.2). The key derivation rate is 0 and no MKI is used. Received
 * packets are checked against a 64-packet replay window per source.
 */
public class Encryptor
{
    private static final int _labelRtpEncryption = 0;
    private static final int _labelRtpAuthentication = 1;
    private static final int _labelRtpSalt = 2;
    private static final int _labelRtcpEncryption = 3;
    private static final int _labelRtcpAuthentication = 4;
    private static final int _labelRtcpSalt = 5;
    private static final int _rtcpTagLength = 10;

    /**
     * The session keys of one direction and the rollover state of its sources.
     */
    private static class Context
    {
        public byte[] rtpKey;
        public byte[] rtpAuthKey;
        public byte[] rtpSalt;
        public byte[] rtcpKey;
        public byte[] rtcpAuthKey;
        public byte[] rtcpSalt;
        // SSRC -> { ROC, highest sequence number }
        public HashMap<Long, long[]> rollover = new HashMap<Long, long[]>();
        public long rtcpIndex = 0;
        // SSRC -> { highest accepted index, bitmap of the 64 indexes up to it }
        public HashMap<Long, long[]> rtpReplay = new HashMap<Long, long[]>();
        public HashMap<Long, long[]> rtcpReplay = new HashMap<Long, long[]>();

        public Context(byte[] masterKey, byte[] masterSalt)
        {
            rtpKey = deriveKey(masterKey, masterSalt, _labelRtpEncryption, 16);
            rtpAuthKey = deriveKey(masterKey, masterSalt, _labelRtpAuthentication, 20);
            rtpSalt = deriveKey(masterKey, masterSalt, _labelRtpSalt, 14);
            rtcpKey = deriveKey(masterKey, masterSalt, _labelRtcpEncryption, 16);
            rtcpAuthKey = deriveKey(masterKey, masterSalt, _labelRtcpAuthentication, 20);
            rtcpSalt = deriveKey(masterKey, masterSalt, _labelRtcpSalt, 14);
        }
    }

    private StreamProtocol _protocol;
    private EncryptionMode _encryptionMode;
    private Context _local;
    private Context _remote;

    public Encryptor(StreamProtocol protocol, EncryptionMode encryptionMode, byte[] localKey, byte[] localSalt, byte[] remoteKey, byte[] remoteSalt)
    {
        _protocol = protocol;
        _encryptionMode = encryptionMode;
        if (encryptionMode != EncryptionMode.Null)
        {
            _local = new Context(localKey, localSalt);
            _remote = new Context(remoteKey, remoteSalt);
        }
    }

    public EncryptionMode getEncryptionMode()
    {
        return _encryptionMode;
    }

    public StreamProtocol getProtocol()
    {
        return _protocol;
    }

    private boolean getEncrypts()
    {
        return _encryptionMode == EncryptionMode.Default || _encryptionMode == EncryptionMode.Aes128Weak;
    }

    private int getRtpTagLength()
    {
        return (_encryptionMode == EncryptionMode.Aes128Weak || _encryptionMode == EncryptionMode.NullWeak) ? 4 : 10;
    }

    /**
     * The AES-CM key derivation of RFC 3711 section 4.3.1 with a key derivation rate of 0: the
     * keystream of the master key under the IV (master salt XOR label at bit 48) * 2^16.
     */
    static byte[] deriveKey(byte[] masterKey, byte[] masterSalt, int label, int length)
    {
        byte[] iv = new byte[16];
        ByteArrays.copy(masterSalt, 0, iv, 0, 14);
        iv[7] ^= (byte)label;
        return ByteArrays.copyRange(keystream(masterKey, iv, length), 0, length);
    }

    /**
     * The AES-CM keystream of RFC 3711 section 4.1.1 for a packet: the IV is
     * (salt * 2^16) XOR (SSRC * 2^64) XOR (index * 2^16).
     */
    static byte[] generateKeystream(byte[] sessionKey, byte[] sessionSalt, long synchronizationSource, long index, int length)
    {
        byte[] iv = new byte[16];
        ByteArrays.copy(sessionSalt, 0, iv, 0, 14);
        byte[] ssrc = ByteArrays.longToIntBytesBE(synchronizationSource);
        for (int i = 0; i < 4; i++)
        {
            iv[4 + i] ^= ssrc[i];
        }
        byte[] packetIndex = ByteArrays.longToBytesBE(index);
        for (int i = 0; i < 6; i++)
        {
            iv[8 + i] ^= packetIndex[2 + i];
        }
        return keystream(sessionKey, iv, length);
    }

    private static byte[] keystream(byte[] key, byte[] counterBlock, int length)
    {
        // Crypto writes whole 16-byte blocks, so the length is rounded up.
        return Crypto.generateAESKeystream(key, ((length + 15) / 16) * 16, counterBlock);
    }

    private static byte[] authenticate(byte[] authKey, byte[] data, int length, byte[] trailer, int tagLength)
    {
        byte[] input = new byte[length + trailer.length];
        ByteArrays.copy(data, 0, input, 0, length);
        ByteArrays.copy(trailer, 0, input, length, trailer.length);
        return ByteArrays.copyRange(Crypto.getHmacSha1(authKey, input), 0, tagLength);
    }

    private static void xor(byte[] data, int offset, int length, byte[] keystream)
    {
        for (int i = 0; i < length; i++)
        {
            data[offset + i] ^= keystream[i];
        }
    }

    /**
     * The header length of the RTP packet in the bytes: the fixed header, the CSRCs and the
     * header extension.
     */
    private static int getRtpHeaderLength(byte[] bytes, int length)
    {
        int headerLength = RTPPacket.getHeaderLength() + (bytes[0] & 0x0F) * 4;
        if ((bytes[0] & 0x10) != 0 && headerLength + 4 <= length)
        {
            headerLength += 4 + ByteArrays.readShortAsIntBE(bytes, headerLength + 2) * 4;
        }
        return headerLength;
    }

    /**
     * Estimates the 48-bit packet index of a sequence number (RFC 3711 appendix A) and returns
     * { index, ROC guess }.
     */
    private static long[] estimateIndex(Context context, long synchronizationSource, int sequenceNumber)
    {
        long[] state = context.rollover.get(synchronizationSource);
        if (state == null)
        {
            return new long[] { sequenceNumber, 0 };
        }
        long roc = state[0];
        long highest = state[1];
        long guess;
        if (highest < 32768)
        {
            guess = (sequenceNumber - highest > 32768) ? roc - 1 : roc;
        }
        else
        {
            guess = (highest - 32768 > sequenceNumber) ? roc + 1 : roc;
        }
        return new long[] { (guess << 16) + sequenceNumber, guess };
    }

    private static void updateIndex(Context context, long synchronizationSource, int sequenceNumber, long guess)
    {
        long[] state = context.rollover.get(synchronizationSource);
        if (state == null)
        {
            context.rollover.put(synchronizationSource, new long[] { guess, sequenceNumber });
        }
        else if (guess > state[0])
        {
            state[0] = guess;
            state[1] = sequenceNumber;
        }
        else if (guess == state[0] && sequenceNumber > state[1])
        {
            state[1] = sequenceNumber;
        }
    }

    /**
     * Whether an index was accepted before or lies behind the 64-packet replay window
     * (RFC 3711 section 3.3.2).
     */
    private static boolean isReplayed(HashMap<Long, long[]> replay, long synchronizationSource, long index)
    {
        long[] window = replay.get(synchronizationSource);
        if (window == null || index > window[0])
        {
            return false;
        }
        long delta = window[0] - index;
        return delta >= 64 || (window[1] & (1L << delta)) != 0;
    }

    private static void accept(HashMap<Long, long[]> replay, long synchronizationSource, long index)
    {
        long[] window = replay.get(synchronizationSource);
        if (window == null)
        {
            replay.put(synchronizationSource, new long[] { index, 1 });
        }
        else if (index > window[0])
        {
            long shift = index - window[0];
            window[1] = (shift >= 64 ? 0 : window[1] << shift) | 1;
            window[0] = index;
        }
        else
        {
            window[1] |= 1L << (window[0] - index);
        }
    }

    /**
     * Protects an RTP packet: the payload is encrypted and the authentication tag appended.
     */
    public byte[] encryptRTP(RTPPacket packet) throws Exception
    {
        byte[] bytes = packet.getBytes();
        if (_encryptionMode == EncryptionMode.Null)
        {
            return bytes;
        }

        int tagLength = getRtpTagLength();
        byte[] result = new byte[bytes.length + tagLength];
        ByteArrays.copy(bytes, 0, result, 0, bytes.length);
        long ssrc = packet.getSynchronizationSource();
        int sequenceNumber = packet.getSequenceNumber() & 0xFFFF;

        long index;
        long roc;
        synchronized (_local)
        {
            long[] estimate = estimateIndex(_local, ssrc, sequenceNumber);
            index = estimate[0];
            roc = estimate[1];
            updateIndex(_local, ssrc, sequenceNumber, roc);
        }

        if (getEncrypts())
        {
            int headerLength = getRtpHeaderLength(bytes, bytes.length);
            int payloadLength = bytes.length - headerLength;
            xor(result, headerLength, payloadLength, generateKeystream(_local.rtpKey, _local.rtpSalt, ssrc, index, payloadLength));
        }

        byte[] tag = authenticate(_local.rtpAuthKey, result, bytes.length, ByteArrays.longToIntBytesBE(roc), tagLength);
        ByteArrays.copy(tag, 0, result, bytes.length, tagLength);
        return result;
    }

    /**
     * Checks and decrypts an SRTP packet. Returns null when the bytes are not RTP (an RTCP packet
     * type, RFC 5761 section 4) and throws when the authentication tag does not match.
     */
    public RTPPacket decryptRTP(byte[] data) throws Exception
    {
        if (data == null || data.length < RTPPacket.getHeaderLength() || ((data[0] & 0xFF) >> 6) != 2)
        {
            return null;
        }
        int packetType = data[1] & 0xFF;
        if (packetType >= 192 && packetType <= 223)
        {
            return null;
        }
        if (_encryptionMode == EncryptionMode.Null)
        {
            return RTPPacket.parseBytes(data);
        }

        int tagLength = getRtpTagLength();
        int length = data.length - tagLength;
        if (length < RTPPacket.getHeaderLength())
        {
            throw new Exception("SRTP packet is too short.");
        }
        long ssrc = ByteArrays.readIntAsLongBE(data, 8);
        int sequenceNumber = ByteArrays.readShortAsIntBE(data, 2);

        long[] estimate;
        synchronized (_remote)
        {
            estimate = estimateIndex(_remote, ssrc, sequenceNumber);
            if (isReplayed(_remote.rtpReplay, ssrc, estimate[0]))
            {
                throw new Exception("SRTP packet was replayed.");
            }
        }

        byte[] tag = authenticate(_remote.rtpAuthKey, data, length, ByteArrays.longToIntBytesBE(estimate[1]), tagLength);
        if (!ByteArrays.rangesEqual(tag, 0, data, length, tagLength))
        {
            throw new Exception("SRTP authentication failed.");
        }

        byte[] bytes = ByteArrays.copyRange(data, 0, length);
        if (getEncrypts())
        {
            int headerLength = getRtpHeaderLength(bytes, length);
            int payloadLength = length - headerLength;
            if (payloadLength > 0)
            {
                xor(bytes, headerLength, payloadLength, generateKeystream(_remote.rtpKey, _remote.rtpSalt, ssrc, estimate[0], payloadLength));
            }
        }

        synchronized (_remote)
        {
            updateIndex(_remote, ssrc, sequenceNumber, estimate[1]);
            accept(_remote.rtpReplay, ssrc, estimate[0]);
        }
        return RTPPacket.parseBytes(bytes);
    }

    /**
     * Protects a compound RTCP packet.
     */
    public byte[] encryptRTCP(RTCPPacket[] packets) throws Exception
    {
        byte[] bytes = RTCPPacket.getBytesMultiple(packets);
        if (_encryptionMode == EncryptionMode.Null)
        {
            return bytes;
        }
        return protectRTCP(bytes);
    }

    /**
     * SRTCP (RFC 3711 section 3.4): the part after the first eight bytes is encrypted, then the
     * E flag with the 31-bit SRTCP index and the authentication tag are appended.
     */
    byte[] protectRTCP(byte[] bytes)
    {
        long index;
        synchronized (_local)
        {
            _local.rtcpIndex = (_local.rtcpIndex + 1) & 0x7FFFFFFFL;
            index = _local.rtcpIndex;
        }

        byte[] result = new byte[bytes.length + 4 + _rtcpTagLength];
        ByteArrays.copy(bytes, 0, result, 0, bytes.length);
        if (getEncrypts())
        {
            long ssrc = ByteArrays.readIntAsLongBE(bytes, 4);
            xor(result, 8, bytes.length - 8, generateKeystream(_local.rtcpKey, _local.rtcpSalt, ssrc, index, bytes.length - 8));
            index |= 0x80000000L;
        }
        ByteArrays.copy(ByteArrays.longToIntBytesBE(index), 0, result, bytes.length, 4);
        byte[] tag = authenticate(_local.rtcpAuthKey, result, bytes.length + 4, new byte[0], _rtcpTagLength);
        ByteArrays.copy(tag, 0, result, bytes.length + 4, _rtcpTagLength);
        return result;
    }

    /**
     * Checks and decrypts a compound SRTCP packet. Returns null when the bytes are not RTCP and an
     * empty array when they decrypt to nothing readable; throws when the tag does not match.
     */
    public RTCPPacket[] decryptRTCP(byte[] data) throws Exception
    {
        if (data == null || data.length < 8 || ((data[0] & 0xFF) >> 6) != 2)
        {
            return null;
        }
        int packetType = data[1] & 0xFF;
        if (packetType < 192 || packetType > 223)
        {
            return null;
        }
        if (_encryptionMode == EncryptionMode.Null)
        {
            return RTCPPacket.parseBytes(data);
        }
        return RTCPPacket.parseBytes(unprotectRTCP(data));
    }

    byte[] unprotectRTCP(byte[] data) throws Exception
    {
        int length = data.length - 4 - _rtcpTagLength;
        if (length < 8)
        {
            throw new Exception("SRTCP packet is too short.");
        }
        byte[] tag = authenticate(_remote.rtcpAuthKey, data, length + 4, new byte[0], _rtcpTagLength);
        if (!ByteArrays.rangesEqual(tag, 0, data, length + 4, _rtcpTagLength))
        {
            throw new Exception("SRTCP authentication failed.");
        }

        byte[] bytes = ByteArrays.copyRange(data, 0, length);
        long trailer = ByteArrays.readIntAsLongBE(data, length);
        long index = trailer & 0x7FFFFFFFL;
        long ssrc = ByteArrays.readIntAsLongBE(bytes, 4);
        synchronized (_remote)
        {
            if (isReplayed(_remote.rtcpReplay, ssrc, index))
            {
                throw new Exception("SRTCP packet was replayed.");
            }
            accept(_remote.rtcpReplay, ssrc, index);
        }
        if ((trailer & 0x80000000L) != 0)
        {
            xor(bytes, 8, length - 8, generateKeystream(_remote.rtcpKey, _remote.rtcpSalt, ssrc, index, length - 8));
        }
        return bytes;
    }
}
