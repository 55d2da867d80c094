/*
 * A received response whose fm.notifying extension JSON is parsed into MessageAttributes each time
 * getNotifying is called.
 */
package app.chat;

public class NotifyingResponse extends BaseReceiveArgs
{

	public MessageAttributes getNotifying()
	{
		String json = super.getExtensionValueJson("fm.notifying");

		return MessageAttributes.parse(json);
	}


	public NotifyingResponse(String error, byte[] body, ConnectionType io, int code)
	{
		super(error, body, io, code);
	}

}
