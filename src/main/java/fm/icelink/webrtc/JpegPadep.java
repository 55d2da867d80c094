/*
 * Turns JPEG frames into RTP packets and back. A single JpegAccumulator collects incoming
 * fragments until a packet with the marker set ends the frame.
 */
package fm.icelink.webrtc;

import fm.icelink.RTPPacket;

import app.chat.ArrayHelper;
import app.chat.LogDispatcher;

public class JpegPadep extends VideoPadep
{
  /**
   * Holds the fragments of the frame in progress across depacketize calls. It is reset after each
   * completed frame.
   */
  private JpegAccumulator _accumulator;

  public JpegPadep()
  {
    _accumulator = new JpegAccumulator();
  }

  @Override
  public byte[] depacketize(RTPPacket rtpPacket)
  {
    JpegPacket packet = JpegPacket.parse(rtpPacket.getPayload());
    if (packet == null)
    {
      // An unparsable payload is dropped without touching the accumulator.
      return null;
    }
    _accumulator.add(packet);
    byte[] jpegImage = null;

    // Only the marker packet completes a frame, and every other call returns null.
    if (rtpPacket.getMarker())
    {
      JpegPacket[] packets = _accumulator.getPackets();
      jpegImage = JpegPacket.depacketize(packets);
      _accumulator.reset();
    }

    return jpegImage;
  }

  @Override
  public RTPPacket[] packetize(byte[] jpegImage, int elapsedMilliseconds)
  {
    try
    {
      JpegPacket[] jpegPackets = JpegPacket.packetize(jpegImage);
      RTPPacket[] rtpPackets = new RTPPacket[ArrayHelper.length(jpegPackets)];
      // One timestamp is taken per frame and shared by all its packets. Only the last packet
      // carries the marker.
      long timestamp = super.getNextTimestamp(elapsedMilliseconds);

      for (int index = 0; index < ArrayHelper.length(jpegPackets); index++)
      {
        JpegPacket jpegPacket = jpegPackets[index];
        RTPPacket rtpPacket = new RTPPacket(jpegPacket.getBytes());
        rtpPacket.setMarker(index == ArrayHelper.length(jpegPackets) - 1);
        rtpPacket.setTimestamp(timestamp);
        rtpPackets[index] = rtpPacket;
      }

      return rtpPackets;
    }
    catch (Exception ex)
    {
      LogDispatcher.error("Could not packetize JPEG frame.", ex);
      return null;
    }
  }
}
