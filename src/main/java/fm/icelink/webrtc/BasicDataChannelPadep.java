package fm.icelink.webrtc;

import fm.icelink.RTPPacket;

import java.util.ArrayList;

import app.chat.LogDispatcher;

/**
 * Default data channel pay/de packetizer. Use this implementation for
 * real time streams.
 */
public class BasicDataChannelPadep extends DataChannelPadep
{
  /**
   * Creates a new instance of <see cref="BasicDataChannelPadep"/>.
   */
  public BasicDataChannelPadep()
  {
    super();
  }

  /**
   * Extract the frame from the specified packet.
   */
  @Override
  public byte[] depacketize(RTPPacket packet)
  {
    // The payload is returned unchanged, since each packet holds one whole frame.
    return packet.getPayload();
  }

  /**
   * Creates a set of packets which encapsulate the specified frame.
   */
  @Override
  public RTPPacket[] packetize(byte[] sctpFrame, int streamId)
  {
    try
    {
      ArrayList<RTPPacket> packets = new ArrayList<RTPPacket>();
      // Always one packet per SCTP frame with the marker bit set. The timestamp comes from the
      // base class per stream id. Failure returns null rather than throwing, so callers must
      // check.
      RTPPacket packet = new RTPPacket(sctpFrame);
      packet.setMarker(true);
      packet.setTimestamp(super.getNextTimestamp(streamId));
      packets.add(packet);
      return packets.toArray(new RTPPacket[0]);
    }
    catch (Exception ex)
    {
      LogDispatcher.error("Could not packetize data frame.", ex);
      return null;
    }
  }
}
