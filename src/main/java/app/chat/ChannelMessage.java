/*
 * Describes a publish to one channel: the constructor validates the channel name, checks the JSON
 * value and stores the tag as the fm.tag extension. The value is held either as JSON text or as
 * bytes. getValueJson prefers the text and otherwise converts the bytes once, then caches the
 * result.
 */
package app.chat;

public class ChannelMessage extends RequestBase
{

	String channel;

	String valueJson;

	byte[] bytesValue;

	private ConsumerChain<ChannelItem> items;
	private ConsumerChain<ChannelPayload> payloads;
	private ConsumerChain<ChannelReply> replies;


	public String getChannel()
	{
		return channel;
	}


	public String getValueJson()
	{
		String json = valueJson;
		byte[] bytes = bytesValue;

		if (json != null)
		{
			return json;
		}

		// binary payloads are encoded and cached as a JSON string
		if (bytes != null)
		{
			valueJson = JsonUtils.quoteString(Sha1Base64.encodeBase64(bytes));
			return valueJson;
		}

		return null;
	}


	public ConsumerChain<ChannelItem> getItems()
	{
		return items;
	}


	public ConsumerChain<ChannelPayload> getPayloads()
	{
		return payloads;
	}


	public ConsumerChain<ChannelReply> getReplies()
	{
		return replies;
	}


	public ChannelMessage(String channelName, String jsonValue, String tag)
	{
		this.setChannel(channelName);
		this.setValueJson(jsonValue);
		this.setTag(tag);
	}


	public void setChannel(String value)
	{
		try
		{
			Holder<String> result = new Holder<String>(null);
			// validateChannel returns whether the name is valid and writes the reason into result,
			// which then goes into the error message.
			boolean isValid = ChannelValidator.validateChannel(value, result);

			if (!isValid)
			{
				throw new Exception(Strings.format("Invalid channel. {0}", result.getValue()));
			}
			channel = value;
		}
		catch (Throwable thrown)
		{
			// Rethrows the checked Exception unwrapped even though setChannel declares none; on
			// failure the channel field keeps its previous value.
			throw sneakyThrow(thrown);
		}
	}


	public void setValueJson(String jsonValue)
	{
		try
		{
			// Null skips the check and clears both fields, so getValueJson then returns null;
			// invalid text throws and leaves both fields unchanged.
			if (jsonValue != null && !JsonUtils.isValidJson(jsonValue))
			{
				throw new Exception("The value is not valid JSON.");
			}

			valueJson = jsonValue;
			bytesValue = null;
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}


	public void setTag(String tag)
	{
		super.setExtensionValueJson("fm.tag", JsonUtils.quoteString(tag), false);
	}


	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}
