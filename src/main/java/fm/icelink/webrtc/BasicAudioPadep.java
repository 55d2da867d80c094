package fm.icelink.webrtc;

import fm.icelink.RTPPacket;

import java.util.ArrayList;

import app.chat.LogDispatcher;

/**
 * Default audio pay/de packetizer. Use this implementation for
 * real time streams.
 */
public class BasicAudioPadep extends AudioPadep
{
  /**
   * Creates a new instance of <see cref="BasicAudioPadep"/>.
   */
  public BasicAudioPadep()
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
  public RTPPacket[] packetize(byte[] frame, int duration, int clockRate)
  {
    try
    {
      ArrayList<RTPPacket> packets = new ArrayList<RTPPacket>();
      // Always one packet per frame with the marker bit clear. The timestamp comes from the base
      // class for this duration and clock rate. Failure returns null rather than throwing, so
      // callers must check.
      RTPPacket packet = new RTPPacket(frame);
      packet.setMarker(false);
      packet.setTimestamp(super.getNextTimestamp(duration, clockRate));
      packets.add(packet);
      return packets.toArray(new RTPPacket[0]);
    }
    catch (Exception ex)
    {
      LogDispatcher.error("Could not packetize audio frame.", ex);
      return null;
    }
  }
}
