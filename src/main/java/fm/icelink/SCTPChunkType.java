package fm.icelink;

/**
 * Chunk type codes (RFC 4960 section 3.2; PAD from RFC 4820).
 */
class SCTPChunkType
{
    public static int getData() { return 0; }

    public static int getInit() { return 1; }

    public static int getInitAck() { return 2; }

    public static int getSack() { return 3; }

    public static int getHeartbeat() { return 4; }

    public static int getHeartbeatAck() { return 5; }

    public static int getShutdown() { return 7; }

    public static int getShutdownAck() { return 8; }

    public static int getError() { return 9; }

    public static int getCookieEcho() { return 10; }

    public static int getCookieAck() { return 11; }

    public static int getPad() { return 0x84; }
}
