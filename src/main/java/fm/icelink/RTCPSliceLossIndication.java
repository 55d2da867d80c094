/*
 * Static getBytes returns an empty array for null and otherwise the bytes of a fresh, unwritten
 * ByteWriter; the instance form delegates to it, and parseBytes always returns null.
 */
package fm.icelink;

public class RTCPSliceLossIndication
{
	public static byte[] getBytes(RTCPSliceLossIndication sli)
	{
		if (sli == null)
		{
			return new byte[]{  };
		}
		
		app.chat.ByteWriter writer = new app.chat.ByteWriter();
		
		return writer.toByteArray();
	}
	
	public byte[] getBytes()
	{
		return fm.icelink.RTCPSliceLossIndication.getBytes(this);
	}
	
	public static fm.icelink.RTCPSliceLossIndication parseBytes(byte[] bytes)
	{
		return null;
	}
}
