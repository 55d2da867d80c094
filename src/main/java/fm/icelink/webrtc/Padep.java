package fm.icelink.webrtc;

import fm.icelink.RTPPacket;

/**
 * A packetizer/depacketizer: splits encoded frames into RTP packets and joins them back. The
 * packetize form differs per media kind and is declared by the subclasses.
 */
public abstract class Padep
{
	public abstract byte[] depacketize(RTPPacket packet);
}
