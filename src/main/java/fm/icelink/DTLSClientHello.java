/*
 * Decodes a DTLS ClientHello body into version, random, session ID, cookie, cipher suites,
 * compression methods and extensions. The caller reads the 12-byte handshake header and passes its
 * values in. parseBytes moves one cursor through the fields in wire order, reading each variable
 * field's length prefix before copying it. Any exception, such as indexing past the array end,
 * makes it return null, as does a missing version or random.
 */
package fm.icelink;

import java.util.ArrayList;

import app.chat.ByteArrays;
import app.chat.ByteUtil;

class DTLSClientHello extends DTLSHandshakeProtocolFragment
{
    /**
     * Each entry is one two-byte cipher suite code, kept in wire order.
     */
    private ArrayList<byte[]> _cipherSuites;

    public ArrayList<byte[]> getCipherSuites()
    {
        return this._cipherSuites;
    }

    private DTLSMessageVersion _clientVersion;

    public DTLSMessageVersion getClientVersion()
    {
        return this._clientVersion;
    }

    private int[] _compressionMethods;

    public int[] getCompressionMethods()
    {
        return this._compressionMethods;
    }

    private byte[] _cookie;

    public byte[] getCookie()
    {
        return this._cookie;
    }

    private DTLSHelloExtension[] _extensions;

    public DTLSHelloExtension[] getExtensions()
    {
        return this._extensions;
    }

    private DTLSHandshakeRandomStructure _random;

    public DTLSHandshakeRandomStructure getRandom()
    {
        return this._random;
    }

    private byte[] _sessionID;

    public byte[] getSessionID()
    {
        return this._sessionID;
    }

    /**
     * offset points at the handshake type byte. fragmentOffset is stored but not used for
     * positioning; the body is read from just after the header, and fragmentLength bounds the
     * extension loop.
     */
    public static DTLSClientHello parseBytes(byte[] bytes, int offset, int length, int messageSequence, int fragmentOffset, int fragmentLength)
    {
        try
        {
            // skip the 12-byte handshake header
            int pos = offset + 12;

            DTLSMessageVersion clientVersion = DTLSMessageVersion.parseBytes(bytes, pos);

            pos += 2;

            DTLSHandshakeRandomStructure random = DTLSHandshakeRandomStructure.parseBytes(bytes, pos);

            pos += 32;

            // A length byte of 0 gives an empty session ID and moves the cursor by 1 only.
            int sessionIDLength = ByteArrays.toUnsigned(bytes[pos]);

            pos += 1;

            byte[] sessionID = new byte[sessionIDLength];

            for (int i = 0; i < sessionIDLength; i++)
            {
                sessionID[i] = bytes[pos + i];
            }

            // move past the session ID
            pos += sessionIDLength;

            int cookieLength = ByteArrays.toUnsigned(bytes[pos]);

            pos += 1;

            byte[] cookie = new byte[cookieLength];

            for (int i = 0; i < cookieLength; i++)
            {
                cookie[i] = bytes[pos + i];
            }

            pos += cookieLength;

            // The length counts bytes, two per suite: a value of 4 yields 2 entries. The cursor
            // then advances by the full byte count.
            int cipherSuitesLength = ByteUtil.readUint16(bytes, pos);

            pos += 2;

            ArrayList<byte[]> cipherSuites = new ArrayList<byte[]>();

            for (int i = 0; i < cipherSuitesLength / 2; i++)
            {
                cipherSuites.add(new byte[] { bytes[pos + (i * 2)], bytes[pos + (i * 2) + 1] });
            }

            pos += cipherSuitesLength;

            int compressionMethodsCount = ByteArrays.toUnsigned(bytes[pos]);

            pos += 1;

            int[] compressionMethods = new int[compressionMethodsCount];

            for (int i = 0; i < compressionMethodsCount; i++)
            {
                compressionMethods[i] = ByteArrays.toUnsigned(bytes[pos + i]);
            }

            pos += compressionMethodsCount;

            ArrayList<DTLSHelloExtension> extensions = new ArrayList<DTLSHelloExtension>();

            int bytesRead = 0;

            // the extensions block starts with a 2-byte length prefix, then each extension is read
            if (pos < offset + 12 + fragmentLength)
            {
                // The extensions block's 2-byte total length is skipped, not read; the loop below
                // stops at the fragment end instead.
                pos += 2;
            }

            // Example: with fragmentLength 100, compression ending at body byte 78, and one
            // extension of 4 data bytes, pos moves to byte 80. bytesRead becomes 8 and then 16,
            // and the loop stops once pos + bytesRead reaches offset + 112. A null extension makes
            // getLength throw, so the whole parse returns null.
            while (pos + bytesRead < offset + 12 + fragmentLength)
            {
                DTLSHelloExtension extension = DTLSHelloExtension.parseBytes(bytes, pos + bytesRead);

                bytesRead += extension.getLength();

                extensions.add(extension);
            }

            // These sub-parsers return null instead of throwing, so a short buffer is caught here.
            if (clientVersion == null || random == null)
            {
                return null;
            }

            return new DTLSClientHello(
                length,
                messageSequence,
                fragmentOffset,
                fragmentLength,
                clientVersion,
                random,
                sessionID,
                cookie,
                cipherSuites,
                compressionMethods,
                extensions.toArray(new DTLSHelloExtension[] { }));
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    public void setCipherSuites(ArrayList<byte[]> value)
    {
        this._cipherSuites = value;
    }

    public void setClientVersion(DTLSMessageVersion value)
    {
        this._clientVersion = value;
    }

    public void setCompressionMethods(int[] value)
    {
        this._compressionMethods = value;
    }

    public void setCookie(byte[] value)
    {
        this._cookie = value;
    }

    public void setExtensions(DTLSHelloExtension[] value)
    {
        this._extensions = value;
    }

    public void setRandom(DTLSHandshakeRandomStructure value)
    {
        this._random = value;
    }

    public void setSessionID(byte[] value)
    {
        this._sessionID = value;
    }

    public DTLSClientHello(int length, int messageSequence, int fragmentOffset, int fragmentLength, DTLSMessageVersion clientVersion, DTLSHandshakeRandomStructure random, byte[] sessionID, byte[] cookie, ArrayList<byte[]> cipherSuites, int[] compressionMethods, DTLSHelloExtension[] extensions)
    {
        // The message type is fixed to ClientHello for the base header fields.
        super(DTLSHandshakeProtocolMessageType.getClientHello(), length, messageSequence, fragmentOffset, fragmentLength);

        this.setClientVersion(clientVersion);
        this.setRandom(random);
        this.setSessionID(sessionID);
        this.setCookie(cookie);
        this.setCipherSuites(cipherSuites);
        this.setCompressionMethods(compressionMethods);
        this.setExtensions(extensions);
    }
}
