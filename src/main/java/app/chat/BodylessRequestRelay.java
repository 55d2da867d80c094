/*
 * Callback handed to performTextRequestAsync for requests without a byte body. It passes the
 * finished response to the target's completeAsync, which restores the caller's original callback
 * and invokes it.
 */
package app.chat;

class BodylessRequestRelay extends ConsumerChain<HttpTransferResponse> {
	
	final HttpTransfer owner;
	final HttpTransfer target;
	
	BodylessRequestRelay(HttpTransfer owner, HttpTransfer target) {
		this.owner = owner;
		this.target = target;
	}

	@Override
	public void invoke(HttpTransferResponse response) {
		deliver(response);
	}
	
	public void deliver(HttpTransferResponse response) {
		try {
			this.target.completeAsync(response);
		} catch (Exception ex) {
			
		}
	}

}
