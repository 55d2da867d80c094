/*
 * Encodes and decodes one SDES chunk: a 4-byte synchronization source, a run of items, a zero
 * terminator byte and zero padding to a 32-bit boundary. The parser reports the offset just past
 * the chunk through a value holder.
 */
package fm.icelink;

public class RTCPSourceDescriptionChunk
{
	public static byte[] getBytes(RTCPSourceDescriptionChunk sourceDescriptionChunk)
		throws Exception
	{
		if (sourceDescriptionChunk == null)
		{
			return new byte[]{  };
		}
		
		app.chat.ByteWriter writer = new app.chat.ByteWriter();
		
		writer.write(app.chat.ByteArrays.longToIntBytesLE(sourceDescriptionChunk.getSynchronizationSource()));
		
		if (sourceDescriptionChunk.getSourceDescriptionItems() != null)
		{
			for (RTCPSourceDescriptionItem sourceDescriptionItem : sourceDescriptionChunk.getSourceDescriptionItems())
			{
				writer.write(sourceDescriptionItem.getBytes());
			}
		}
		
		// The terminator is written even with no items, so an itemless chunk is 4 + 1 bytes,
		// padded to 8.
		writer.write((byte)0);
		
		// Padding counts from the chunk's own start; for example, source 4 + an item with 3 text
		// bytes (5) + terminator 1 = 10, padded to 12.
		while (writer.size() % 4 != 0)
		{
			writer.write((byte)0);
		}
		
		return writer.toByteArray();
	}
	
	public byte[] getBytes()
		throws Exception
	{
		return fm.icelink.RTCPSourceDescriptionChunk.getBytes(this);
	}
	
	private RTCPSourceDescriptionItem[] _sourceDescriptionItems;
	
	public RTCPSourceDescriptionItem[] getSourceDescriptionItems()
	{
		return _sourceDescriptionItems;
	}
	
	private long _synchronizationSource;
	
	public long getSynchronizationSource()
	{
		return _synchronizationSource;
	}
	
	public static RTCPSourceDescriptionChunk parseBytes(byte[] bytes, int offset, app.chat.ValueHolder nextOffset)
	{
		if (bytes == null || offset < 0 || offset + 4 > app.chat.ArrayHelper.length(bytes))
		{
			// On failure the holder keeps the start offset, so the caller sees no progress.
			nextOffset.setValue(offset);
			return null;
		}
		
		RTCPSourceDescriptionChunk chunk = new RTCPSourceDescriptionChunk();
		
		chunk.setSynchronizationSource(app.chat.ByteArrays.readIntAsLongLE(bytes, offset));
		
		int payloadOffset = offset + 4;
		
		java.util.ArrayList<RTCPSourceDescriptionItem> sourceDescriptionItems = new java.util.ArrayList<RTCPSourceDescriptionItem>();
		
		while (payloadOffset < app.chat.ArrayHelper.length(bytes))
		{
			if (bytes[payloadOffset] == 0)
			{
				// a null item ends the chunk, followed by padding to a 32-bit boundary
				payloadOffset++;
				
				// Alignment here uses the absolute array offset, which agrees with the writer's
				// chunk-relative padding only when the chunk began on a multiple of 4; this skip
				// can pass the array end, so the next chunk parse fails its bounds check.
				while (payloadOffset % 4 != 0)
				{
					payloadOffset++;
				}
				
				break;
			}
			else
			{
				app.chat.ValueHolder currentOffset = new app.chat.ValueHolder(payloadOffset);
				RTCPSourceDescriptionItem sourceDescriptionItem = RTCPSourceDescriptionItem.parseBytes(bytes, payloadOffset, currentOffset);
				payloadOffset = currentOffset.getValue();
				
				if (sourceDescriptionItem != null)
				{
					sourceDescriptionItems.add(sourceDescriptionItem);
				}
				else
				{
					// A failed item ends the chunk early, but the chunk is still returned with the
					// items read so far.
					break;
				}
			}
		}
		
		chunk.setSourceDescriptionItems(sourceDescriptionItems.toArray(new RTCPSourceDescriptionItem[]{  }));
		
		nextOffset.setValue(payloadOffset);
		
		return chunk;
	}
	
	public void setSourceDescriptionItems(RTCPSourceDescriptionItem[] sourceDescriptionItems)
	{
		_sourceDescriptionItems = sourceDescriptionItems;
	}
	
	public void setSynchronizationSource(long synchronizationSource)
	{
		_synchronizationSource = synchronizationSource;
	}
}
