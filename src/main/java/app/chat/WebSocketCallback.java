/*
 * Brings an asynchronous HTTP response back to WebSocketMessageTransfer. invoke casts the
 * argument, and dispatch passes it to the transfer's handleResponse. dispatch discards any
 * exception raised while handling the response.
 */
package app.chat;

class WebSocketCallback extends ConsumerChain
{
    @Override
    public void invoke(Object obj)
    {
        dispatch((HttpTransferResponse)obj);
    }

    public void dispatch(HttpTransferResponse httpresponse)
    {
        try
        {
            transfer.handleResponse(httpresponse);
        }
        catch(final Exception ex) { }
    }

    WebSocketCallback(WebSocketMessageTransfer transfer1, WebSocketMessageTransfer webSocketMessageTransfer)
    {
        super();
        owner = transfer1;
        transfer = webSocketMessageTransfer;
    }

    final WebSocketMessageTransfer owner;
    final WebSocketMessageTransfer transfer;
}
