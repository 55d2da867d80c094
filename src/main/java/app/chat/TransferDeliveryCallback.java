/*
 * Relay used by performTextRequestAsync. When the byte-level async request finishes, it forwards
 * the response to completeTextAsync, which decodes the body and calls the stored caller callback.
 */
package app.chat;

class TransferDeliveryCallback extends ConsumerChain<HttpTransferResponse> {
	
	final UrlConnectionTransfer owner;
	final UrlConnectionTransfer target;
	
	TransferDeliveryCallback(UrlConnectionTransfer owner, UrlConnectionTransfer target) {
		this.owner = owner;
		this.target = target;
	}

	@Override
	public void invoke(HttpTransferResponse response) {
		deliver(response);
	}
	
	public void deliver(HttpTransferResponse response) {
		this.target.completeTextAsync(response);
	}

}
