/*
 * Describes a notification to one client: the constructor stores the Guid as fm.notify, validates
 * the JSON payload and stores the tag as fm.tag. The payload is either JSON text or bytes. getJson
 * converts and caches the bytes when no text is set.
 */
package app.chat;

public class NotificationMessage extends RequestBase
{

	String payloadJson;

	byte[] payloadBytes;

	private ConsumerChain<NotificationItem> items;
	private ConsumerChain<NotificationPayload> payloads;
	private ConsumerChain<NotificationReply> replies;


	public String getJson()
	{
		String json = payloadJson;
		byte[] bytes = payloadBytes;

		if (json != null)
		{
			return json;
		}

		// binary payloads are encoded and cached as a JSON string
		if (bytes != null)
		{
			payloadJson = JsonUtils.quoteString(Sha1Base64.encodeBase64(bytes));
			return payloadJson;
		}

		return null;
	}


	public ConsumerChain<NotificationItem> getItems()
	{
		return items;
	}


	public ConsumerChain<NotificationPayload> getPayloads()
	{
		return payloads;
	}


	public ConsumerChain<NotificationReply> getReplies()
	{
		return replies;
	}


	public NotificationMessage(Guid notify, String payloadJson, String tag) throws Exception
	{
		this.setNotify(notify);

		this.setJson(payloadJson);
		this.setTag(tag);
	}


	public void setNotify(Guid value)
	{
		// Wraps the Guid in a ClientId and converts it to a JSON string value before storing it.
		super.setExtensionValueJson("fm.notify", JsonUtils.toJsonStringValue(new ClientId(value)), false);
	}


	public void setJson(String jsonValue) throws Exception
	{
		// Null skips validation and clears the payload; invalid text throws and leaves both fields
		// as they were.
		if (jsonValue != null && !JsonUtils.isValidJson(jsonValue))
		{
			throw new Exception("The value is not valid JSON.");
		}

		this.payloadJson = jsonValue;
		this.payloadBytes = null;
	}


	public void setTag(String tag)
	{
		super.setExtensionValueJson("fm.tag", JsonUtils.quoteString(tag), false);
	}

}
