/*
 * Callback handed to performRequestAsync for requests with a byte body. It forwards the finished
 * response to the target's completeAsync, which looks up the caller's stored callback and invokes
 * it.
 */
package app.chat;

class BodyRequestRelay extends ConsumerChain<HttpTransferResponse> {
	
	final HttpTransfer owner;
	final HttpTransfer target;
	
	BodyRequestRelay(HttpTransfer owner, HttpTransfer target) {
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
