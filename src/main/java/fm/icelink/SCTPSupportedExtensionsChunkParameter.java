package fm.icelink;

/**
 * The optional features an INIT or INIT ACK announces: the Supported Extensions parameter
 * (type 0x8008, RFC 5061 section 4.2.7, a list of chunk types) and the Forward-TSN-Supported
 * parameter (type 0xC000, RFC 3758 section 3.1).
 */
class SCTPSupportedExtensionsChunkParameter extends SCTPGenericChunkParameter
{
    private static final int AUTH = 0x0F;
    private static final int FORWARD_TSN = 0xC0;
    private static final int ASCONF = 0xC1;
    private static final int ASCONF_ACK = 0x80;

    private boolean _authenticatedChunks;
    private boolean _partialReliability;
    private boolean _dynamicAddressReconfiguration;

    public SCTPSupportedExtensionsChunkParameter(boolean partialReliability, boolean authenticatedChunks, boolean dynamicAddressReconfiguration)
    {
        super(0x8008, chunkTypes(partialReliability, authenticatedChunks, dynamicAddressReconfiguration));
        _partialReliability = partialReliability;
        _authenticatedChunks = authenticatedChunks;
        _dynamicAddressReconfiguration = dynamicAddressReconfiguration;
    }

    private static byte[] chunkTypes(boolean partialReliability, boolean authenticatedChunks, boolean dynamicAddressReconfiguration)
    {
        int count = (partialReliability ? 1 : 0) + (authenticatedChunks ? 1 : 0) + (dynamicAddressReconfiguration ? 2 : 0);
        byte[] types = new byte[count];
        int i = 0;
        if (partialReliability)
        {
            types[i++] = (byte)FORWARD_TSN;
        }
        if (authenticatedChunks)
        {
            types[i++] = (byte)AUTH;
        }
        if (dynamicAddressReconfiguration)
        {
            types[i++] = (byte)ASCONF;
            types[i++] = (byte)ASCONF_ACK;
        }
        return types;
    }

    /**
     * Reads the features from a received Supported Extensions value (null when absent) and the
     * presence of Forward-TSN-Supported.
     */
    public static SCTPSupportedExtensionsChunkParameter parse(byte[] supportedChunkTypes, boolean forwardTsnSupported)
    {
        boolean auth = false, forwardTsn = forwardTsnSupported, asconf = false, asconfAck = false;
        if (supportedChunkTypes != null)
        {
            for (byte b : supportedChunkTypes)
            {
                int type = b & 0xFF;
                auth |= type == AUTH;
                forwardTsn |= type == FORWARD_TSN;
                asconf |= type == ASCONF;
                asconfAck |= type == ASCONF_ACK;
            }
        }
        return new SCTPSupportedExtensionsChunkParameter(forwardTsn, auth, asconf && asconfAck);
    }

    public boolean getSCTPAuthenticatedChunksSupportedByThisEndpoint()
    {
        return _authenticatedChunks;
    }

    public boolean getSCTPPartialReliabilitySupportedByThisEndpoint()
    {
        return _partialReliability;
    }

    public boolean getSCTPDynamicAddressReconfigurationSupportedByThisEndpoint()
    {
        return _dynamicAddressReconfiguration;
    }
}
