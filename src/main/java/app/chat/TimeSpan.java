/*
 * Holds a duration as hours, minutes, seconds and milliseconds, and converts it to totals.
 */
package app.chat;

public class TimeSpan
{
	int milliseconds;
	int seconds;
	int minutes;
	int hours;
	public TimeSpan(int hours, int minutes, int seconds)
	{
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
	}

	public TimeSpan(long ticks)
	{
		// Ticks divided by 10000 give milliseconds, then split by 1000, 60 and 60: 372305000000
		// ticks is 37230500 ms, giving 500 ms, 30 s, 20 min and 10 h.
		long total = ticks / 10000;
		milliseconds = (int)(total % 1000);
		total = (total - milliseconds) / 1000;
		seconds = (int)(total % 60);
		total = (total - seconds) / 60;
		minutes = (int)(total % 60);
		hours = (int)((total - minutes) / 60);
	}

	public double totalSeconds()
	{
		return hours * 3600L + minutes * 60L + seconds;
	}

	public double totalMilliseconds()
	{
		return hours * 3600000L + minutes * 60000L + seconds * 1000L + milliseconds;
	}
}
