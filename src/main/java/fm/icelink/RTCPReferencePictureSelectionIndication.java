/*
 * Static getBytes returns an empty array for null and otherwise the bytes of a fresh, unwritten
 * ByteWriter; the instance getBytes delegates to it, and parseBytes always returns null.
 */
package fm.icelink;

public class RTCPReferencePictureSelectionIndication
{
	public static byte[] getBytes(RTCPReferencePictureSelectionIndication rpsi)
	{
		if (rpsi == null)
		{
			return new byte[]{  };
		}
		
		app.chat.ByteWriter writer = new app.chat.ByteWriter();
		
		return writer.toByteArray();
	}
	
	public byte[] getBytes()
	{
		return fm.icelink.RTCPReferencePictureSelectionIndication.getBytes(this);
	}
	
	public static fm.icelink.RTCPReferencePictureSelectionIndication parseBytes(byte[] bytes)
	{
		return null;
	}
}
