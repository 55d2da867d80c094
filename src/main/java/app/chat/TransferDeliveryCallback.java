package app.chat;

class TransferDeliveryCallback extends ConsumerChain<HttpResponse2> {
	
	final UrlConnectionTransfer owner;
	final UrlConnectionTransfer target;
	
	TransferDeliveryCallback(UrlConnectionTransfer owner, UrlConnectionTransfer target) {
		this.owner = owner;
		this.target = target;
	}

	@Override
	public void invoke(HttpResponse2 response) {
		deliver(response);
	}
	
	/**
	 * Unlike the relays, this lets exceptions from completeTextAsync propagate to the calling
	 * task.
	 */
	public void deliver(HttpResponse2 response) {
		this.target.completeTextAsync(response);
	}

}
