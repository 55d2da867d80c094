/*
 * Sends data-channel traffic from a conference to its links, handing each actual send to
 * LinkExtensions. The single-peer overloads look up the link by peer id and return -1 or false
 * when there is none. The broadcast overloads visit every link that getLinks returns.
 */
package fm.icelink.webrtc;

import fm.icelink.Conference;
import fm.icelink.Link;

import app.chat.StringIntMap;
import app.chat.HashMapUtil;

/**
 * A set of conference extensions.
 */
public abstract class ConferenceExtensions
{

	public static int sendData(Conference conference, DataChannelInfo channelInfo, String data, String peerId)
	{
		Link link = conference.getLink(peerId);
		
		if (link != null)
		{
			return LinkExtensions.sendData(link, channelInfo, data);
		}
		else
		{
			return -1;
		}
	}

	public static StringIntMap sendData(Conference conference, DataChannelInfo channelInfo, String data)
	{
		Link[] links = conference.getLinks();
		// Collects each link's send result under its peer id; if two links share a peer id, only
		// the last result is kept.
		StringIntMap linkDataResults = new StringIntMap();

		for (Link link : links)
		{
			HashMapUtil.asMap(linkDataResults).put(link.getPeerId(), LinkExtensions.sendData(link, channelInfo, data));
		}

		return linkDataResults;
	}

	public static boolean sendReliableBytes(Conference conference, ReliableDataChannel channel, byte[] data)
	{
		Link[] links = conference.getLinks();
		boolean linkReliableDataResults = true;

		for (Link link : links)
		{
			// The send is the left operand, so it runs for every link even after an earlier
			// failure. The result is true only if all sends succeed, and it is true when there are
			// no links.
			if (LinkExtensions.sendReliableBytes(link, channel, data) && linkReliableDataResults)
			{
				linkReliableDataResults = true;
			}
			else
			{
				linkReliableDataResults = false;
			}
		}

		return linkReliableDataResults;
	}

	public static boolean sendReliableBytes(Conference conference, ReliableDataChannel channel, byte[] data, String peerId)
	{
		Link link = conference.getLink(peerId);
		
		if (link != null)
		{
			return LinkExtensions.sendReliableBytes(link, channel, data);
		}
		else
		{
			return false;
		}
	}

	public static boolean sendReliableString(Conference conference, ReliableDataChannel channel, String data)
	{
		Link[] links = conference.getLinks();
		boolean linkReliableDataResults = true;

		for (Link link : links)
		{
			// Same aggregation as sendReliableBytes: every link is tried, and one failure makes
			// the result false.
			if (LinkExtensions.sendReliableString(link, channel, data) && linkReliableDataResults)
			{
				linkReliableDataResults = true;
			}
			else
			{
				linkReliableDataResults = false;
			}
		}

		return linkReliableDataResults;
	}

	public static boolean sendReliableString(Conference conference, ReliableDataChannel channel, String data, String peerId)
	{
		Link link = conference.getLink(peerId);
		
		if (link != null)
		{
			return LinkExtensions.sendReliableString(link, channel, data);
		}
		else
		{
			return false;
		}
	}
}
