package app.chat;

/**
 * The HTTP message transfer: POSTs each batch through the HttpTransfer that HttpTransferProvider
 * supplies (by default UrlConnectionTransfer).
 */
public class DefaultEventHandler extends EventHandler {
	public DefaultEventHandler() {
	}

	@Override
	public SendResult sendRequest(MessageBatchRequest request) throws Exception {
		HttpRequest httpRequest = super.toHttpRequest(request);
		return super.toSendResult(HttpTransferProvider.create().execute(httpRequest));
	}

	@Override
	public void sendAsync(MessageBatchRequest request, ConsumerChain<SendResult> callback) {
		EventHandler.park(request, callback);
		HttpRequest httpRequest = super.toHttpRequest(request);
		final EventDispatcher dispatcher = new EventDispatcher(this, this);
		HttpTransferProvider.create().executeAsync(httpRequest, new ConsumerChain<HttpTransferResponse>() {
			@Override
			public void invoke(HttpTransferResponse response) {
				dispatcher.invoke(toSendResult(response));
			}
		});
	}
}
