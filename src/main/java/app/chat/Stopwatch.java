package app.chat;

/**
 * Measures elapsed time in ticks of the system's high-resolution clock (nanoseconds).
 */
public class Stopwatch
{
    private long _started = -1;
    private long _elapsed;

    public Stopwatch()
    {
    }

    /**
     * Ticks per second.
     */
    public static long frequency()
    {
        return 1000000000L;
    }

    public void start()
    {
        if (_started < 0)
        {
            _started = System.nanoTime();
        }
    }

    public void stop()
    {
        if (_started >= 0)
        {
            _elapsed += System.nanoTime() - _started;
            _started = -1;
        }
    }

    /**
     * Ticks counted so far, including the running interval.
     */
    public long elapsed()
    {
        return _started < 0 ? _elapsed : _elapsed + (System.nanoTime() - _started);
    }
}
