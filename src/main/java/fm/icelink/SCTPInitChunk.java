package fm.icelink;

import java.util.ArrayList;

import app.chat.ByteArrays;
import app.chat.ByteWriter;
import app.chat.ValueHolder;

/**
 * An INIT chunk (RFC 4960 section 3.3.2): initiate tag, advertised receiver window, number of
 * outbound streams (OS), maximum inbound streams (MIS), initial TSN, then optional parameters.
 * INIT ACK shares the layout and extends this class.
 */
class SCTPInitChunk extends SCTPControlChunk
{
    private long _initiateTag;
    private long _aRwnd;
    private int _os;
    private int _mis;
    private long _itsn;
    private SCTPStateCookieChunkParameter _stateCookieChunk;
    private SCTPSupportedExtensionsChunkParameter _supportedExtensions;
    private SCTPGenericChunkParameter[] _otherParameters;
    private SCTPGenericChunkParameter[] _unrecognizedParametersThatNeedToBeReportedBackToSender;

    // Parameter types this side knows (RFC 4960, 3758, 4895, 5061); any other is unrecognized.
    private static final int[] KNOWN_PARAMETERS = { 5, 6, 7, 8, 9, 11, 12, 0x8000, 0x8002, 0x8003, 0x8004, 0x8008, 0xC000, 0xC006 };

    /**
     * addressParameters, hostNameAddress, supportedAddressTypes and cookiePreservative are sent as
     * given when not null; the three feature flags go into a Supported Extensions parameter.
     */
    public SCTPInitChunk(long initiateTag, long aRwnd, int os, int mis, long itsn, SCTPGenericChunkParameter[] addressParameters,
        boolean partialReliability, boolean authenticatedChunks, boolean dynamicAddressReconfiguration,
        SCTPGenericChunkParameter hostNameAddress, SCTPGenericChunkParameter supportedAddressTypes, SCTPGenericChunkParameter cookiePreservative)
    {
        this(SCTPChunkType.getInit(), initiateTag, aRwnd, os, mis, itsn, null,
            partialReliability || authenticatedChunks || dynamicAddressReconfiguration ? new SCTPSupportedExtensionsChunkParameter(partialReliability, authenticatedChunks, dynamicAddressReconfiguration) : null,
            join(addressParameters, hostNameAddress, supportedAddressTypes, cookiePreservative));
    }

    protected SCTPInitChunk(int chunkType, long initiateTag, long aRwnd, int os, int mis, long itsn, SCTPStateCookieChunkParameter stateCookieChunk,
        SCTPSupportedExtensionsChunkParameter supportedExtensions, SCTPGenericChunkParameter[] otherParameters)
    {
        _chunkType = chunkType;
        _initiateTag = initiateTag;
        _aRwnd = aRwnd;
        _os = os;
        _mis = mis;
        _itsn = itsn;
        _stateCookieChunk = stateCookieChunk;
        _supportedExtensions = supportedExtensions;
        _otherParameters = otherParameters;
        // INIT and INIT ACK travel alone (RFC 4960 section 6.10).
        setCanBundleWithDataAndSACKChunks(false);
        setUnrecognized(false);
    }

    static SCTPGenericChunkParameter[] join(SCTPGenericChunkParameter[] parameters, SCTPGenericChunkParameter... more)
    {
        ArrayList<SCTPGenericChunkParameter> list = new ArrayList<SCTPGenericChunkParameter>();
        if (parameters != null)
        {
            for (SCTPGenericChunkParameter p : parameters)
            {
                list.add(p);
            }
        }
        for (SCTPGenericChunkParameter p : more)
        {
            if (p != null)
            {
                list.add(p);
            }
        }
        return list.toArray(new SCTPGenericChunkParameter[0]);
    }

    public long getInitiateTag() { return _initiateTag; }

    public long getA_RWND() { return _aRwnd; }

    public int getMIS() { return _mis; }

    public long getITSN() { return _itsn; }

    protected SCTPStateCookieChunkParameter getStateCookieParameter()
    {
        return _stateCookieChunk;
    }

    public SCTPSupportedExtensionsChunkParameter getAuthenticatedChunksParameters()
    {
        return _supportedExtensions;
    }

    public SCTPSupportedExtensionsChunkParameter getSCTPPartialReliabilityParameters()
    {
        return _supportedExtensions;
    }

    public SCTPSupportedExtensionsChunkParameter getSCTPDynamicAddressReconfigurationParameters()
    {
        return _supportedExtensions;
    }

    /**
     * Received parameters of unknown types whose type asks for a report (RFC 4960 section
     * 3.2.1), or null when there are none.
     */
    public SCTPGenericChunkParameter[] getUnrecognizedParametersThatNeedToBeReportedBackToSender()
    {
        return _unrecognizedParametersThatNeedToBeReportedBackToSender;
    }

    @Override
    public byte[] getBytes()
    {
        ByteWriter writer = new ByteWriter();
        writer.write((byte)getType());
        writer.write((byte)0);
        writer.write(new byte[2]);
        writer.write(ByteArrays.longToIntBytesBE(_initiateTag));
        writer.write(ByteArrays.longToIntBytesBE(_aRwnd));
        writer.write(ByteArrays.intToShortBytesBE(_os));
        writer.write(ByteArrays.intToShortBytesBE(_mis));
        writer.write(ByteArrays.longToIntBytesBE(_itsn));
        if (_stateCookieChunk != null)
        {
            writer.write(_stateCookieChunk.getBytes());
        }
        for (SCTPGenericChunkParameter parameter : _otherParameters)
        {
            writer.write(parameter.getBytes());
        }
        if (_supportedExtensions != null)
        {
            writer.write(_supportedExtensions.getBytes());
            if (_supportedExtensions.getSCTPPartialReliabilitySupportedByThisEndpoint())
            {
                writer.write(new SCTPGenericChunkParameter(0xC000, new byte[0]).getBytes());
            }
        }
        byte[] bytes = writer.toByteArray();
        // The length leaves out the last parameter's padding.
        int length = bytes.length;
        if (_otherParameters.length > 0 || _stateCookieChunk != null || _supportedExtensions != null)
        {
            length = lastParameterEnd(bytes);
        }
        ByteArrays.copy(ByteArrays.intToShortBytesBE(length), 0, bytes, 2, 2);
        return bytes;
    }

    private static int lastParameterEnd(byte[] bytes)
    {
        int offset = 20, end = 20;
        while (offset + 4 <= bytes.length)
        {
            int length = ByteArrays.readShortAsIntBE(bytes, offset + 2);
            end = offset + length;
            offset = end + SCTPAuxilary.calculatePaddingBytes(length);
        }
        return end;
    }

    public static SCTPInitChunk parseBytes(byte[] buffer, ValueHolder lengthRead)
    {
        return parse(buffer, lengthRead, SCTPChunkType.getInit());
    }

    /**
     * Reads the fixed fields and the parameters. Unknown parameters are skipped or end the list as
     * the two high bits of their type say, and are kept for a report when asked.
     */
    static SCTPInitChunk parse(byte[] buffer, ValueHolder lengthRead, int chunkType)
    {
        lengthRead.setValue(0);
        if (buffer.length < 20)
        {
            return null;
        }
        byte[] supportedChunkTypes = null;
        boolean forwardTsnSupported = false;
        SCTPStateCookieChunkParameter stateCookie = null;
        ArrayList<SCTPGenericChunkParameter> unrecognized = new ArrayList<SCTPGenericChunkParameter>();

        for (SCTPGenericChunkParameter parameter : SCTPGenericChunkParameter.parseList(buffer, 20))
        {
            int type = parameter.getParameterType();
            if (type == 7)
            {
                stateCookie = new SCTPStateCookieChunkParameter(parameter.getValue());
            }
            else if (type == 0x8008)
            {
                supportedChunkTypes = parameter.getValue();
            }
            else if (type == 0xC000)
            {
                forwardTsnSupported = true;
            }
            else if (!isKnown(type))
            {
                if ((type & 0x4000) != 0)
                {
                    unrecognized.add(parameter);
                }
                if ((type & 0x8000) == 0)
                {
                    break;
                }
            }
        }

        SCTPInitChunk chunk;
        long initiateTag = ByteArrays.readIntAsLongBE(buffer, 4);
        long aRwnd = ByteArrays.readIntAsLongBE(buffer, 8);
        int os = ByteArrays.readShortAsIntBE(buffer, 12);
        int mis = ByteArrays.readShortAsIntBE(buffer, 14);
        long itsn = ByteArrays.readIntAsLongBE(buffer, 16);
        SCTPSupportedExtensionsChunkParameter supportedExtensions = SCTPSupportedExtensionsChunkParameter.parse(supportedChunkTypes, forwardTsnSupported);
        if (chunkType == SCTPChunkType.getInitAck())
        {
            // A missing cookie reads as null bytes, which the receiver refuses.
            if (stateCookie == null)
            {
                stateCookie = new SCTPStateCookieChunkParameter((byte[])null);
            }
            chunk = new SCTPInitAckChunk(initiateTag, aRwnd, os, mis, itsn, stateCookie, supportedExtensions);
        }
        else
        {
            chunk = new SCTPInitChunk(chunkType, initiateTag, aRwnd, os, mis, itsn, null, supportedExtensions, new SCTPGenericChunkParameter[0]);
        }
        if (unrecognized.size() > 0)
        {
            chunk._unrecognizedParametersThatNeedToBeReportedBackToSender = unrecognized.toArray(new SCTPGenericChunkParameter[0]);
        }
        lengthRead.setValue(buffer.length);
        return chunk;
    }

    private static boolean isKnown(int type)
    {
        for (int known : KNOWN_PARAMETERS)
        {
            if (known == type)
            {
                return true;
            }
        }
        return false;
    }
}
