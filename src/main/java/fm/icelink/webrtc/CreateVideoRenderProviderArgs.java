/*
 * Carries the peer id and peer state to whatever creates a video render provider; only this
 * package can set them.
 */
package fm.icelink.webrtc;

import app.chat.DynamicObject;

public class CreateVideoRenderProviderArgs extends DynamicObject
{
	private String _peerId;
	private Object _peerState;

	public String getPeerId()
	{
		return _peerId;
	}

	public Object getPeerState()
	{
		return _peerState;
	}

	void setPeerId(String value)
	{
		_peerId = value;
	}

	void setPeerState(Object value)
	{
		_peerState = value;
	}

}
