/*
 * Reads and writes a receiver report payload: a 4-byte synchronization source followed by 24-byte
 * report blocks, with the block count carried in the packet's first byte.
 */
package fm.icelink;

/**
 *  RTCP RR packet.
 */
public class RTCPRrPacket extends RTCPReportPacket
{
	@Override
	protected void deserialize()
	{
		super.setSynchronizationSource(app.chat.ByteArrays.readIntAsLongLE(super.getPayload(), 0));
		
		int payloadOffset = 4;
		
		byte reportCount = super.getFirstByte();
		
		// A payload of only the 4 source bytes gives an empty array, not null.
		if (payloadOffset < app.chat.ArrayHelper.length(super.getPayload()))
		{
			java.util.ArrayList<RTCPReportBlock> reportBlocks = new java.util.ArrayList<RTCPReportBlock>();
			
			// Blocks are read at offsets 4, 28, 52 and so on; the offset advances 24 even when a
			// block fails to parse, so one bad block is skipped without shifting the rest.
			for (int i = 0; i < reportCount; i++)
			{
				RTCPReportBlock reportBlock = RTCPReportBlock.parseBytes(app.chat.ByteArrays.copyRange(super.getPayload(), payloadOffset, 24));
				
				if (reportBlock != null)
				{
					reportBlocks.add(reportBlock);
				}
				
				payloadOffset += 24;
			}
			
			super.setReportBlocks(reportBlocks.toArray(new RTCPReportBlock[]{  }));
		}
		else
		{
			super.setReportBlocks(new RTCPReportBlock[]{  });
		}
	}
	
	public RTCPRrPacket(long synchronizationSource)
	{
		super.setSynchronizationSource(synchronizationSource);
	}
	
	public RTCPRrPacket()
	{
	}
	
	@Override
	protected void serialize()
	{
		// When the blocks are null, the first byte keeps its earlier value.
		if (super.getReportBlocks() != null)
		{
			super.setFirstByte((byte)app.chat.ArrayHelper.length(super.getReportBlocks()));
		}
		
		app.chat.ByteWriter writer = new app.chat.ByteWriter();
		
		writer.write(app.chat.ByteArrays.longToIntBytesLE(super.getSynchronizationSource()));
		
		if (super.getReportBlocks() != null)
		{
			for (RTCPReportBlock reportBlock : super.getReportBlocks())
			{
				writer.write(reportBlock.getBytes());
			}
		}
		
		super.setPayload(writer.toByteArray());
	}
}
