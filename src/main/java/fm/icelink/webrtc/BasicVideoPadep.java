/*
 * Maps each video frame to a single RTP packet and back: packetize puts the whole frame in the
 * payload, sets the marker and takes the next timestamp from the base class, and depacketize
 * returns the payload unchanged.
 */
package fm.icelink.webrtc;

import fm.icelink.RTPPacket;

import java.util.ArrayList;

import app.chat.LogDispatcher;

public class BasicVideoPadep extends VideoPadep
{
	public byte[] depacketize(RTPPacket rtpPacket)
	{
		// payload is frame
		return rtpPacket.getPayload();
	}

	public RTPPacket[] packetize(byte[] frame, int clockRate)
	{
		try
		{
			ArrayList<RTPPacket> rtpPackets = new ArrayList<RTPPacket>();
			
			// frame is payload
			RTPPacket rtpPacket = new RTPPacket(frame);
			rtpPacket.setMarker(true);
			rtpPacket.setTimestamp(super.getNextTimestamp(clockRate));
			
			rtpPackets.add(rtpPacket);

			return rtpPackets.toArray(new RTPPacket[]{});
		}
		catch (Exception ex)
		{
			LogDispatcher.error("Could not packetize video frame.", ex);
			return null;
		}
	}
}
