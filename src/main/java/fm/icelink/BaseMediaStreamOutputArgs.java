/*
 * Event argument holder whose media stream anyone may read but only package code may assign.
 */
package fm.icelink;

import app.chat.DynamicObject;

class BaseMediaStreamOutputArgs extends DynamicObject
{
	public BaseMediaStreamOutputArgs()
	{
	}

	private ICEMediaStream _mediaStream;
	
	public ICEMediaStream getMediaStream()
	{	
		return _mediaStream;
	}
	
	void setMediaStream(ICEMediaStream mediaStream)
	{
		_mediaStream = mediaStream;
	}

}
