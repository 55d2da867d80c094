/*
 * Base event arguments that carry the conference and link an event concerns. The peer id and peer
 * state are read through the link, so a link must be set first.
 */
package fm.icelink;

import app.chat.DynamicObject;

public abstract class BaseLinkArgs extends DynamicObject
{
	private Conference _conference;
	
	public Conference getConference()
	{	
		return _conference;
	}
	
	public void setConference(Conference conference)
	{
		_conference = conference;
	}

	private Link _link;
	
	public Link getLink()
	{	
		return _link;
	}
	
	public void setLink(Link link)
	{
		_link = link;
	}

	public String getPeerId()
	{
		return getLink().getPeerId();
	}

	public Object getPeerState()
	{
		return getLink().getPeerState();
	}
	
}
