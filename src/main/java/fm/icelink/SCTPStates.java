package fm.icelink;

/**
 * Association states, numbered in the order of RFC 4960 section 4.
 */
class SCTPStates
{
    public static final int CLOSED = 1;
    public static final int COOKIE_WAIT = 2;
    public static final int COOKIE_ECHOED = 3;
    public static final int ESTABLISHED = 4;
    public static final int SHUTDOWN_PENDING = 5;
    public static final int SHUTDOWN_SENT = 6;
    public static final int SHUTDOWN_RECEIVED = 7;
    public static final int SHUTDOWN_ACK_SENT = 8;

    /**
     * DATA goes out while established, and while outstanding data is still being delivered during
     * shutdown (RFC 4960 section 9.2).
     */
    public static boolean canSendDataChunksInState(int state)
    {
        return state == ESTABLISHED || state == SHUTDOWN_PENDING || state == SHUTDOWN_RECEIVED;
    }
}
