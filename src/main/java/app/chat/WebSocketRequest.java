package app.chat;

import java.util.HashMap;

/**
 * Defines properties for the Web Socket.
 */
public abstract class WebSocketRequest
{
	/**
	 * Stored as is, with no range check. Subclasses decide how it is applied.
	 */
	private int timeout;

	public int getTimeout()
	{
		return timeout;
	}

	private ConsumerChain<ErrorDetails> onOpen;

	/**
	 * The callbacks are plain fields and may be null. Subclasses decide when each one is invoked.
	 */
	public ConsumerChain<ErrorDetails> getOnOpen()
	{
		return onOpen;
	}

	private ConsumerChain<SettingsHolder> onMessage;

	public ConsumerChain<SettingsHolder> getOnMessage()
	{
		return onMessage;
	}

	private ConsumerChain<ConnectionEvent> onError;

	public ConsumerChain<ConnectionEvent> getOnError()
	{
		return onError;
	}

	private ConsumerChain<ResponseEvent> onPong;

	public ConsumerChain<ResponseEvent> getOnPong()
	{
		return onPong;
	}

	private ConsumerChain<ExceptionDetails> onClose;

	public ConsumerChain<ExceptionDetails> getOnClose()
	{
		return onClose;
	}

	private Object tag;

	public Object getTag()
	{
		return tag;
	}

	private String url;

	public String getUrl()
	{
		return url;
	}

	public void setTimeout(int value)
	{
		timeout = value;
	}

	public void setOnOpen(ConsumerChain<ErrorDetails> value)
	{
		onOpen = value;
	}

	public void setOnMessage(ConsumerChain<SettingsHolder> value)
	{
		onMessage = value;
	}

	public void setOnError(ConsumerChain<ConnectionEvent> value)
	{
		onError = value;
	}

	public void setOnPong(ConsumerChain<ResponseEvent> value)
	{
		onPong = value;
	}

	public void setOnClose(ConsumerChain<ExceptionDetails> value)
	{
		onClose = value;
	}

	public void setTag(Object value)
	{
		tag = value;
	}

	/**
	 * Stores the value exactly as given. Only the constructor rewrites the scheme.
	 */
	public void setUrl(String value)
	{
		url = value;
	}

	/**
	 * Executes a HTTP request and returns a response object.
	 *
	 * @param body request payload
	 * @return response object
	 */
	public abstract HttpTransferResponse execute(HttpRequest body)
			throws Exception;

	/**
	 * Sets custom headers.
	 *
	 * @param headers custom headers to set
	 */
	public abstract void setHeaders(HashMap<String, String> headers);

	/**
	 * Executes a HTTP request and returns a response object on a background thread.
	 *
	 * @param body     request payload
	 * @param callback the callback to call with the response
	 */
	public abstract void executeAsync(HttpRequest body,
			ConsumerChain<HttpTransferResponse> callback);

	public WebSocketRequest(String url)
	{
		setUrl(url.replace("https://", "wss://").replace("http://", "ws://"));
	}
}
