/*
 * Sends message batches over a WebSocketRequest, either blocking or asynchronously, using the base
 * EventHandler to turn batches into HTTP requests and responses into send results. The async path
 * stores the caller's callback on the request under a fixed key. A WebSocketCallback later
 * delivers the response to handleResponse, which takes the callback back off the request and
 * invokes it. The remaining setters forward configuration and event handlers to the underlying
 * request.
 */
package app.chat;

import java.util.HashMap;

public class WebSocketMessageTransfer extends EventHandler
{
    public void setHeaders(HashMap<String, String> map)
    {
        request.setHeaders(map);
    }

    @Override
    public SendResult sendRequest(final MessageBatchRequest args)
            throws Exception
    {
        HttpRequest httpRequest = super.toHttpRequest(args);
        HttpTransferResponse httpresponse = request.execute(httpRequest);
        return super.toSendResult(httpresponse);
    }

    @Override
    public void sendAsync(MessageBatchRequest args, ConsumerChain<SendResult> callback)
    {
        HttpRequest httpRequest = super.toHttpRequest(args);
        // The callback travels on the request itself, so no table of pending calls is needed.
        // handleResponse depends on this key being set.
        httpRequest.setDynamicValue(callbackKey, callback);
        request.executeAsync(httpRequest, new WebSocketCallback(this, this));
    }

    // Passes the response to the callback stored on its request by sendAsync.
    void handleResponse(final HttpTransferResponse httpresponse)
    {
        ConsumerChain callback = (ConsumerChain)httpresponse.getRequest().getDynamicValue(callbackKey);
        // The key is removed before the callback is invoked, so the request no longer keeps a
        // reference to it.
        httpresponse.getRequest().unsetDynamicValue(callbackKey);
        callback.invoke(super.toSendResult(httpresponse));
    }

    public void setTimeout(final int timeout)
    {
        request.setTimeout(timeout);
    }

    public void setOnOpen(final ConsumerChain<ErrorDetails> handler)
    {
        request.setOnOpen(handler);
    }

    public void setOnMessage(final ConsumerChain<SettingsHolder> handler)
    {
        request.setOnMessage(handler);
    }

    public void setOnError(final ConsumerChain<ConnectionEvent> handler)
    {
        request.setOnError(handler);
    }

    /**
     * The receive handler is wired to the request's pong event, and setOnStatus wires its handler
     * to the close event.
     */
    public void setOnReceive(final ConsumerChain<ResponseEvent> handler)
    {
        request.setOnPong(handler);
    }

    public void setOnStatus(final ConsumerChain<ExceptionDetails> handler)
    {
        request.setOnClose(handler);
    }

    public void setValue(Object o)
    {
        request.setTag(o);
    }

    public void setRetries(final int retries)
    {
        this.retries = retries;
    }

    public WebSocketMessageTransfer(final String s)
    {
        // The callback key has to be set before sendAsync or handleResponse run, which the
        // constructor ensures. WebSocketFactory.get supplies the request for the given string.
        callbackKey = "fm.websync.webSocketMessageTransfer.callback";
        request = WebSocketFactory.get(s);
    }

    private String callbackKey;
    private WebSocketRequest request;
    private int retries;
}
