/*
 * Describes one payload format of a stream: payload type, encoding name, clock rate and optional
 * encoding parameters. Constructors validate each field and default an omitted payload type to -1
 * and an omitted clock rate to 0. isEquivalent compares formats while ignoring the payload type,
 * and getMatchingNegotiatedFormat uses it to find a configured format's counterpart in a
 * negotiated list. JSON conversion goes through Serializer.
 */
package fm.icelink;

import app.chat.ArrayHelper;
import app.chat.DynamicObject;
import app.chat.IntegerStrings;
import app.chat.LogDispatcher;

public class StreamFormat extends DynamicObject
{
    public static StreamFormat fromJson(
            String json)
    {
        return Serializer.deserializeStreamFormat(json);
    }

    public static StreamFormat[] fromJsonMultiple(
            String json)
    {
        return Serializer.deserializeStreamFormatArray(json);
    }

    public int getClockRate()
    {
        return _clockRate;
    }
    private int _clockRate;

    public String getEncodingName()
    {
        return _encodingName;
    }
    private String _encodingName;

    public String getEncodingParameters()
    {
        return _encodingParameters;
    }
    private String _encodingParameters;

    /**
     * Returns the first negotiated format equivalent to this one. If none matches, it logs an
     * error with the number of formats compared; if the array is null, it logs a warning. In both
     * cases it returns null.
     */
    StreamFormat getMatchingNegotiatedFormat(
            StreamFormat[] negotiatedFormats)
    {
        if (negotiatedFormats != null)
        {
            for (StreamFormat _format : negotiatedFormats)
            {
                if (_format.isEquivalent(this))
                {
                    return _format;
                }
            }
            LogDispatcher.error("Could not find a matching negotiated stream format ({0} stream formats compared).", new String[] { IntegerStrings.integerToString(Integer.valueOf(ArrayHelper.length(negotiatedFormats))) });
        }
        else {
            LogDispatcher.warn("Could not find any negotiated stream formats for comparison.");
        }
        return null;
    }

    public int getPayloadType()
    {
        return _payloadType;
    }
    private int _payloadType;

    /**
     * Compares name, clock rate and parameters exactly and case-sensitively, and ignores the
     * payload type. For example, (96, "opus", 48000, "2") is equivalent to (111, "opus", 48000,
     * "2"), but not to "OPUS". Null parameters match only null.
     */
    public boolean isEquivalent(
            StreamFormat compareTo)
    {
        if (compareTo == null) return false;

        String encodingName = compareTo.getEncodingName();
        String encodingParameters = compareTo.getEncodingParameters();
        return ((encodingName == null ? getEncodingName() == null : encodingName.equals(getEncodingName())) && compareTo.getClockRate() == getClockRate() && (encodingParameters == null ? getEncodingParameters() == null : encodingParameters.equals(getEncodingParameters())));
    }

    void setClockRate(int value)
    {
        _clockRate = value;
    }

    void setEncodingName(String value)
    {
        _encodingName = value;
    }

    void setEncodingParameters(String value)
    {
        _encodingParameters = value;
    }

    void setPayloadType(int value)
    {
        _payloadType = value;
    }


    public StreamFormat(
            int payloadType,
            String encodingName,
            int clockRate,
            String encodingParameters) throws Exception
    {
        // 127 is allowed and 128 is not. Negative values pass these checks, which is how the -1
        // used for "none given" gets through.
        if (payloadType > 127)
        {
            throw new Exception("Payload types greater than 127 are not allowed.");
        }

        if (payloadType >= 72 && payloadType <= 76)
        {
            throw new Exception("Payload types 72-76 are reserved for RTCP conflict avoidance.");
        }

        // Zero is an accepted clock rate, and the overloads without a clock rate use it. Encoding
        // parameters may be null.
        if (encodingName == null) throw new Exception("Encoding name cannot be null.");
        if (clockRate < 0) throw new Exception("Clock rate cannot be negative.");

        setPayloadType(payloadType);
        setEncodingName(encodingName);
        setClockRate(clockRate);
        setEncodingParameters(encodingParameters);
    }

    public StreamFormat(
            String encodingName,
            int clockRate) throws Exception
    {
        this(-1, encodingName, clockRate, null);
    }

    /**
     * Skips all validation, so every field stays null or 0 until the package-level setters run.
     */
    StreamFormat() {
    }

    public StreamFormat(
            String encodingName) throws Exception
    {
        this(-1, encodingName, 0, null);
    }

    public StreamFormat(
            String encodingName,
            int clockRate,
            String encodingParameters) throws Exception
    {
        this(-1, encodingName, clockRate, encodingParameters);
    }

    public StreamFormat(
            int payloadType,
            String encodingName,
            int clockRate) throws Exception
    {
        this(payloadType, encodingName, clockRate, null);
    }

    public StreamFormat(
            int payloadType,
            String encodingName) throws Exception
    {
        this(payloadType, encodingName, 0, null);
    }

    public String toJson()
    {
        return toJson(this);
    }

    public static String toJson(
            StreamFormat format)
    {
        return Serializer.serializeStreamFormat(format);
    }

    public static String toJsonMultiple(
            StreamFormat[] formats)
    {
        return Serializer.serializeStreamFormatArray(formats);
    }
}
