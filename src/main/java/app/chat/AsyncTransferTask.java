/*
 * Runs one request through the target's blocking performRequest, meant for an executor thread, and
 * passes the result to the callback. An exception from the request is wrapped into a response that
 * carries that error.
 */
package app.chat;

class AsyncTransferTask implements Runnable {
	
	final UrlConnectionTransfer owner;
	final UrlConnectionTransfer target;
	final HttpRequest request;
	final ConsumerChain callback;
	
	AsyncTransferTask(UrlConnectionTransfer owner, UrlConnectionTransfer target, HttpRequest request, ConsumerChain callback) {
		this.owner = owner;
		this.target = target;
		this.request = request;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			HttpTransferResponse response = this.target.performRequest(request);
			this.callback.invoke(response);
		} catch (Exception ex) {
			HttpTransferResponse response = new HttpTransferResponse(request);
			response.setError(ex);
			this.callback.invoke(response);
		}
	}

}
