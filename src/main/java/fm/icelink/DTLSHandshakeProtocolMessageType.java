package fm.icelink;

/**
 * DTLS handshake message types (RFC 6347 section 4.3.2). Only ClientHello is parsed here.
 */
class DTLSHandshakeProtocolMessageType
{
    public static byte getClientHello()
    {
        return 1;
    }
}
