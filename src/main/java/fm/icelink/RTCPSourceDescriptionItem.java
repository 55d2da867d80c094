/*
 * Encodes and decodes one SDES item as a type byte, a length byte and that many bytes of UTF-8
 * text; the parser reports the offset after the item through a value holder.
 */
package fm.icelink;

public class RTCPSourceDescriptionItem
{
	public static byte[] getBytes(RTCPSourceDescriptionItem sourceDescriptionItem)
		throws Exception
	{
		if (sourceDescriptionItem == null)
		{
			return new byte[]{  };
		}
		
		app.chat.ByteWriter writer = new app.chat.ByteWriter();
		
		writer.write(sourceDescriptionItem.getType());
		
		// Null and empty text both encode as length 0, giving [type, 0]; text abc encodes as
		// [type, 3, a, b, c].
		if (app.chat.Strings.isNullOrEmpty(sourceDescriptionItem.getText()))
		{
			writer.write((byte)0);
		}
		else
		{
			byte[] textBytes = app.chat.Utf8Codec.create().encode(sourceDescriptionItem.getText());
			
			// Longer text cannot fit the single length byte, so the throw keeps a wrapped length
			// from being written.
			if (app.chat.ArrayHelper.length(textBytes) > 255)
			{
				throw new Exception("Cannot serialize an RTCP SDES chunk item with more than 255 bytes of text.");
			}
			
			writer.write((byte)app.chat.ArrayHelper.length(textBytes));
			writer.write(textBytes);
		}
		
		return writer.toByteArray();
	}
	
	public byte[] getBytes()
		throws Exception
	{
		return fm.icelink.RTCPSourceDescriptionItem.getBytes(this);
	}
	
	private String _text;
	
	/**
	 *  The text of the RTCP SDES chunk item.
	 */
	public String getText()
	{
		return _text;
	}
	
	private byte _type;
	
	/**
	 *  The type of the RTCP SDES chunk item.
	 */
	public byte getType()
	{
		return _type;
	}
	
	public static RTCPSourceDescriptionItem parseBytes(byte[] bytes, int offset, app.chat.ValueHolder nextOffset)
	{
		// At least the type and length bytes must be present.
		if (bytes == null || offset < 0 || offset + 2 > app.chat.ArrayHelper.length(bytes))
		{
			nextOffset.setValue(offset);
			return null;
		}
		
		RTCPSourceDescriptionItem item = new RTCPSourceDescriptionItem();
		
		item.setType(bytes[offset++]);
		
		// the length octet is unsigned (0-255)
		int length = bytes[offset++] & 0xFF;
		
		if (offset + length > app.chat.ArrayHelper.length(bytes))
		{
			// When the text runs past the array, the holder points past the type and length bytes,
			// not back at the item start.
			nextOffset.setValue(offset);
			return null;
		}
		
		item.setText(app.chat.Utf8Codec.create().decode(bytes, offset, length));
		
		nextOffset.setValue(offset + length);
		
		return item;
	}
	
	/**
	 *  The text of the RTCP SDES chunk item.
	 */
	public void setText(String text)
	{
		_text = text;
	}
	
	/**
	 *  The type of the RTCP SDES chunk item.
	 */
	public void setType(byte type)
	{
		_type = type;
	}
}
