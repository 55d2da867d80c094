/*
 * Pairs one piece of string data with the synchronization source it travels under; the constructor
 * sets both, and either can be replaced later.
 */
package fm.icelink.webrtc;

import app.chat.DynamicObject;

/**
 * A buffer of data passed to and from a DataChannelCodec.
 */
public class DataChannelBuffer extends DynamicObject
{
	public DataChannelBuffer(String data, long synchronizationSource)
	{
		this.setData(data);
		this.setSynchronizationSource(synchronizationSource);
	}

	private String _data;
	public String getData()
	{
		return _data;
	}
	public void setData(String value)
	{
		_data = value;
	}

	private long _synchronizationSource;
	public long getSynchronizationSource()
	{
		return _synchronizationSource;
	}
	public void setSynchronizationSource(long value)
	{
		_synchronizationSource = value;
	}
	
}
