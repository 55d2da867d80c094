package app.chat;

class BodyRequestRelay extends ConsumerChain<HttpResponse2> {
	
	final HttpTransfer owner;
	final HttpTransfer target;
	
	BodyRequestRelay(HttpTransfer owner, HttpTransfer target) {
		this.owner = owner;
		this.target = target;
	}

	@Override
	public void invoke(HttpResponse2 response) {
		deliver(response);
	}
	
	/**
	 * Swallows exceptions from completeAsync, including those thrown by the caller's callback, so
	 * they stay out of the worker thread.
	 */
	public void deliver(HttpResponse2 response) {
		try {
			this.target.completeAsync(response);
		} catch (Exception ex) {
			
		}
	}

}
