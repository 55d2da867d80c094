/*
 * Base for report packets that carry a synchronization source and an array of report blocks; the
 * single-block accessors read and write that same array.
 */
package fm.icelink;

public abstract class RTCPReportPacket extends RTCPPacket
{
	private RTCPReportBlock[] _reportBlocks;
	
	/**
	 * Returns the first block, or null when the array is null or empty.
	 */
	public RTCPReportBlock getReportBlock()
	{
		RTCPReportBlock[] reportBlocks = getReportBlocks();
		
		if (reportBlocks != null && app.chat.ArrayHelper.length(reportBlocks) > 0)
		{
			return reportBlocks[0];
		}
		
		return null;
	}
	
	public RTCPReportBlock[] getReportBlocks()
	{
		return _reportBlocks;
	}
	
	private long _synchronizationSource;
	/**
	 *  The synchronization source of the packet.
	 */
	public long getSynchronizationSource()
	{
		return _synchronizationSource;
	}
	
	protected RTCPReportPacket()
	{
		
	}
	
	/**
	 * A null block sets the array to null rather than to an empty one; otherwise the array holds
	 * just this block.
	 */
	public void setReportBlock(RTCPReportBlock reportBlock)
	{
		if (reportBlock == null)
		{
			setReportBlocks(null);
		}
		else
		{
			setReportBlocks(new RTCPReportBlock[]{ reportBlock });
		}
	}
	
	public void setReportBlocks(RTCPReportBlock[] reportBlocks)
	{
		_reportBlocks = reportBlocks;
	}
	
	/**
	 *  The synchronization source of the packet.
	 */
	public void setSynchronizationSource(long synchronizationSource)
	{
		_synchronizationSource = synchronizationSource;
	}
}
