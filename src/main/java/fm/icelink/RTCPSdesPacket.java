/*
 * Converts the packet's source description chunks to and from its payload, with the chunk count
 * kept in the packet's first byte.
 */
package fm.icelink;

/**
 *  RTCP SDES packet.
 */
public class RTCPSdesPacket extends RTCPPacket
{
	private RTCPSourceDescriptionChunk[] _sourceDescriptionChunks;
	
	@Override
	protected void deserialize()
	{
		int payloadOffset = 0;
		
		byte chunkCount = super.getFirstByte();
		
		// An empty payload leaves the chunk array as it was rather than resetting it.
		if (payloadOffset < app.chat.ArrayHelper.length(super.getPayload()))
		{
			java.util.ArrayList<RTCPSourceDescriptionChunk> chunks = new java.util.ArrayList<RTCPSourceDescriptionChunk>();
			
			for (int i = 0; i < chunkCount; i++)
			{
				// Each chunk parse reports through the holder where it stopped, so chunks of
				// varying size are read back to back.
				app.chat.ValueHolder nextOffset = new app.chat.ValueHolder(payloadOffset);
				RTCPSourceDescriptionChunk chunk = RTCPSourceDescriptionChunk.parseBytes(super.getPayload(), payloadOffset, nextOffset);
				payloadOffset = nextOffset.getValue();
				
				if (chunk != null)
				{
					chunks.add(chunk);
				}
				else
				{
					// Parsing stops at the first chunk that fails, keeping the chunks read so far.
					break;
				}
			}
			
			setSourceDescriptionChunks(chunks.toArray(new RTCPSourceDescriptionChunk[]{  }));
		}
	}
	
	public RTCPSourceDescriptionChunk[] getSourceDescriptionChunks()
	{
		return _sourceDescriptionChunks;
	}
	
	@Override
	protected void serialize()
		throws Exception
	{
		if (getSourceDescriptionChunks() != null)
		{
			super.setFirstByte((byte)app.chat.ArrayHelper.length(getSourceDescriptionChunks()));
		}
		
		app.chat.ByteWriter writer = new app.chat.ByteWriter();
		
		if (getSourceDescriptionChunks() != null)
		{
			for (RTCPSourceDescriptionChunk chunk : getSourceDescriptionChunks())
			{
				// Each chunk's bytes are padded to a multiple of 4, so chunks written end to end
				// stay aligned for the parser; an item text over 255 UTF-8 bytes throws here.
				writer.write(chunk.getBytes());
			}
		}
		
		super.setPayload(writer.toByteArray());
	}
	
	public void setSourceDescriptionChunks(RTCPSourceDescriptionChunk[] sourceDescriptionChunks)
	{
		_sourceDescriptionChunks = sourceDescriptionChunks;
	}
}
