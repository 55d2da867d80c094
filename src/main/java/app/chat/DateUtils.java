package app.chat;

import java.util.Date;

public class DateUtils
{
    /**
     * Point in time we'll use as basis to calculate conversions.
     */
    private static long baseTime = 0;
    
    
    static
    {
        try
        {
            // The base is local midnight on 1 January of year 1. If building it fails, the base
            // stays 0.
            baseTime = DateUtils.makeDate(1, 1, 1, 0, 0, 0).getTime();
        }
        catch (Exception ex)
        {
        }
    }
    

    public static Date makeDate(int year, int month, int day, int hour, int minute, int second)
    {
        // java.util.Date takes years since 1900 and zero-based months, so makeDate(2020, 1, 1,
        // ...) passes 120 and 0.
        return new java.util.Date(year - 1900, month - 1, day, hour, minute, second);
    }
    
    public static Date now()
    {
        return new java.util.Date();
    }
    
    /**
     * Converts a given date into .NET ticks. Each tick is equivalent to 100 nanoseconds.
     * 
     * @param date
     *        The date to be converted.
     * @return An equivalent number of ticks.
     */
    public static long toTicks(Date date)
    {
        double difference = (date.getTime() - DateUtils.baseTime);
        // One millisecond equals 10,000 ticks of 100 ns, so a one-second difference gives
        // 10,000,000.
        return (long)(difference * 10000);
    }
    
    public static int getYear(Date date)
    {
        // This returns years since 1900, as Date.getYear does, not the full year that makeDate
        // accepts.
        return date.getYear();
    }
    
    public static int getMonth(Date date)
    {
        // Converts Date's zero-based month to the range 1..12.
        return date.getMonth() + 1;
    }
    
    public static int getDay(Date date)
    {
        return date.getDate();
    }
    
    public static int getHour(Date date)
    {
        return date.getHours();
    }
    
    public static int getMinute(Date date)
    {
        return date.getMinutes();
    }
    
    public static int getSecond(Date date)
    {
        return date.getSeconds();
    }
    
    public static Date addSeconds(Date date, double seconds)
    {
        Date result = new Date(date.getTime() + (long)(seconds * 1000));
        return result;
    }

    public static Date addMillis(Date date, double millis)
    {
        Date result = new Date(date.getTime() + (long)(millis * 1));
        return result;
    }
}
