/*
 * Maps a feedback message type byte to a new instance of whichever of four subclasses reports that
 * type byte; the constructor hands the type on to the feedback base.
 */
package fm.icelink;

public abstract class RTCPPsPacket extends RTCPFeedbackPacket
{
	public static RTCPPsPacket createPacket(byte feedbackMessageType)
	{
		RTCPPsPacket packet = null;
		
		if (feedbackMessageType == fm.icelink.RTCPPliPacket.getFeedbackMessageTypeByte())
		{
			packet = new RTCPPliPacket();
		}
		else if (feedbackMessageType == fm.icelink.RTCPSliPacket.getFeedbackMessageTypeByte())
		{
			packet = new RTCPSliPacket();
		}
		else if (feedbackMessageType == fm.icelink.RTCPRpsiPacket.getFeedbackMessageTypeByte())
		{
			packet = new RTCPRpsiPacket();
		}
		else if (feedbackMessageType == fm.icelink.RTCPAfbPacket.getFeedbackMessageTypeByte())
		{
			packet = new RTCPAfbPacket();
		}
		
		// Null when the byte matches none of the four types, so callers must check before use.
		return packet;
	}
	
	public RTCPPsPacket(byte feedbackMessageType)
	{
		super(feedbackMessageType);
	}
}
