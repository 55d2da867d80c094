/*
 * Casts each argument to a ResponseResult and passes it to the client's handleBindResponse;
 * exceptions from that call are caught and not passed on.
 */
package app.chat;

class PreviewTargetListener extends ConsumerChain {

	final BayeuxClient owner;
	final BayeuxClient client;

	PreviewTargetListener(BayeuxClient owner, BayeuxClient client) {
		this.owner = owner;
		this.client = client;
	}

	public void invoke(Object arg) {
		handle((ResponseResult) arg);
	}

	public void handle(final ResponseResult result) {
		try {
			this.client.handleBindResponse(result);
		}
		catch (Exception e) {
		}

	}
}
