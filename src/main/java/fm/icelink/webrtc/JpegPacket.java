/*
 * Splits a JPEG image into fragments with a fixed header for transport, and joins received
 * fragments back into the image. packetize spreads the image bytes evenly over fragments. Each
 * fragment gets an offset plus default type, Q and dimension fields. getBytes writes a fragment as
 * an eight-byte header followed by its payload, and parse reads that layout back. depacketize
 * concatenates the payloads of parsed fragments in the order given to rebuild the image bytes.
 */
package fm.icelink.webrtc;

import java.util.ArrayList;

import app.chat.ArrayHelper;
import app.chat.ByteArrays;
import app.chat.ByteWriter;
import app.chat.MathUtil;

public class JpegPacket
{
  public static int _maxPacketSize = 1050;

  private static byte _defaultType = (byte)1;
  private static byte _defaultTypeSpecific = (byte)0;
  private static byte _defaultQ = (byte)50;

  private int _fragmentOffset;
  private int _height;
  private byte[] _payload;
  private byte _q;
  private byte _type;
  private byte _typeSpecific;
  private int _width;
  
  /**
   * Sums all payload lengths first so the output array is allocated once, then copies each payload
   * right after the previous one. Fragment offsets are not consulted, so the array must already be
   * in image order.
   */
  public static byte[] depacketize(JpegPacket[] packets)
  {
    int length = 0;
    for (JpegPacket packet : packets)
    {
      length += ArrayHelper.length(packet.getPayload());
    }
    
    int offset = 0;
    byte[] jpegImage = new byte[length];
    for (JpegPacket packet : packets)
    {
      ByteArrays.copy(packet.getPayload(), 0, jpegImage, offset, ArrayHelper.length(packet.getPayload()));
      offset += ArrayHelper.length(packet.getPayload());
    }
    
    return jpegImage;
  }

  public byte[] getBytes()
  {
    ByteWriter byteWriter = new ByteWriter();
    byteWriter.write(getTypeSpecific());
    // The fragment offset is written as three bytes.
    byte[] fragmentOffsetBytes = ByteArrays.intToBytesLE(getFragmentOffset());
    // Only indices 1 to 3 of the four-byte encoding are written. parse rebuilds the value by
    // putting a zero at index 0.
    byteWriter.write(fragmentOffsetBytes[1]);
    byteWriter.write(fragmentOffsetBytes[2]);
    byteWriter.write(fragmentOffsetBytes[3]);
    byteWriter.write(getType());
    byteWriter.write(getQ());
    // Width and height are sent as one byte each, in units of eight pixels, so 640 by 480 is
    // written as 80 and 60.
    byteWriter.write(getWidthByte());
    byteWriter.write(getHeightByte());
    byteWriter.write(getPayload());
    return byteWriter.toByteArray();
  }

  public int getFragmentOffset()
  {
    return _fragmentOffset;
  }

  public int getHeight()
  {
    return _height;
  }

  public byte getHeightByte()
  {
    // Dividing by eight truncates, and results above 255 wrap when cast to byte.
    return (byte)(getHeight() / 8);
  }

  public byte[] getPayload()
  {
    return _payload;
  }

  public byte getQ()
  {
    return _q;
  }

  public byte getType()
  {
    return _type;
  }

  public byte getTypeSpecific()
  {
    return _typeSpecific;
  }

  public int getWidth()
  {
    return _width;
  }

  public byte getWidthByte()
  {
    return (byte)(getWidth() / 8);
  }

  public static JpegPacket[] packetize(byte[] jpegImage)
  {
    int offset = 0;
    ArrayList<JpegPacket> packets = new ArrayList<JpegPacket>();

    // Spread the image evenly over packets of at most 1049 payload bytes.
    int numPackets = (int)MathUtil.ceil(ArrayHelper.length(jpegImage) / 1049.0);
    // Leftover bytes go one each to the first packets. A 2101-byte image gives three packets of
    // normal size 700 with one large packet, so the sizes are 701, 700 and 700. A zero-length
    // image gives zero packets, and this division throws.
    int normalPacketSize = ArrayHelper.length(jpegImage) / numPackets;
    int largePacketCount = ArrayHelper.length(jpegImage) - (numPackets * normalPacketSize);
    for (int index = 0; index < numPackets; index++)
    {
      int packetSize = normalPacketSize;
      if (index < largePacketCount) packetSize += 1;

      JpegPacket packet = new JpegPacket();
      packet.setType(_defaultType);
      packet.setTypeSpecific(_defaultTypeSpecific);
      packet.setQ(_defaultQ);
      // Dimensions are left at zero, so the width and height header bytes are zero.
      packet.setWidth(0);
      packet.setHeight(0);
      packet.setFragmentOffset(offset);
      packet.setPayload(ByteArrays.copyRange(jpegImage, offset, packetSize));
      packets.add(packet);

      offset += packetSize;
    }

    return packets.toArray(new JpegPacket[0]);
  }

  public static JpegPacket parse(byte[] bytes)
  {
    // Fewer than eight bytes cannot hold the header, so null is returned rather than a partial
    // packet. Exactly eight bytes yields an empty payload.
    if (bytes == null || bytes.length < 8)
    {
      return null;
    }

    JpegPacket packet = new JpegPacket();
    packet.setTypeSpecific(bytes[0]);

    byte[] fragmentOffsetBytes = new byte[4];
    fragmentOffsetBytes[0] = 0;
    fragmentOffsetBytes[1] = bytes[1];
    fragmentOffsetBytes[2] = bytes[2];
    fragmentOffsetBytes[3] = bytes[3];
    packet.setFragmentOffset(ByteArrays.readIntLE(fragmentOffsetBytes, 0));

    packet.setType(bytes[4]);
    packet.setQ(bytes[5]);
    packet.setWidthByte(bytes[6]);
    packet.setHeightByte(bytes[7]);

    packet.setPayload(ByteArrays.copyFrom(bytes, 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1));

    return packet;
  }

  public void setFragmentOffset(int value)
  {
    _fragmentOffset = value;
  }

  public void setHeight(int value)
  {
    _height = value;
  }

  public void setHeightByte(byte value)
  {
    // Masking with 0xFF reads the byte as unsigned, so byte 0xF0 gives 240 times 8, which is 1920.
    setHeight((value & 0xFF) * 8);
  }

  private void setPayload(byte[] value)
  {
    _payload = value;
  }

  public void setQ(byte value)
  {
    _q = value;
  }

  public void setType(byte value)
  {
    _type = value;
  }

  public void setTypeSpecific(byte value)
  {
    _typeSpecific = value;
  }

  public void setWidth(int value)
  {
    _width = value;
  }

  public void setWidthByte(byte value)
  {
    // Uses the same unsigned reading as setHeightByte, scaled by eight.
    setWidth((value & 0xFF) * 8);
  }

  public JpegPacket()
  {
  }
}
