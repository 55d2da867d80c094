/*
 * Casts each argument to a ResponseResult and passes it to the client's handleConnectResponse;
 * exceptions from that call are caught and not passed on.
 */
package app.chat;

class CameraListener extends ConsumerChain {

	final BayeuxClient owner;
	final BayeuxClient client;

	CameraListener(BayeuxClient owner, BayeuxClient client) {
		this.owner = owner;
		this.client = client;
	}

	public void invoke(Object arg) {
		handle((ResponseResult) arg);
	}

	public void handle(final ResponseResult result) {
		try {
			this.client.handleConnectResponse(result);
		}
		catch (Exception ex) {
		}

	}
}
