package fm.icelink;

import java.util.Date;

/**
 * NTP timestamps (RFC 5905 section 6) as RTCP sender reports carry them: seconds since
 * 1 January 1900 in the high 32 bits and the fraction of a second in the low 32 bits.
 */
public class NetworkTimeProtocol
{
    /**
     * Seconds from 1900-01-01 to 1970-01-01.
     */
    private static final long _secondsFrom1900To1970 = 2208988800L;

    public static long dateTimeToNTP(Date date)
    {
        long millis = date.getTime();
        long seconds = Math.floorDiv(millis, 1000L) + _secondsFrom1900To1970;
        long fraction = (Math.floorMod(millis, 1000L) << 32) / 1000L;
        return (seconds << 32) | fraction;
    }
}
