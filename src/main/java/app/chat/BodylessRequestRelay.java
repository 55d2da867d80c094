package app.chat;

class BodylessRequestRelay extends ConsumerChain<HttpResponse2> {
	
	final HttpTransfer owner;
	final HttpTransfer target;
	
	BodylessRequestRelay(HttpTransfer owner, HttpTransfer target) {
		this.owner = owner;
		this.target = target;
	}

	@Override
	public void invoke(HttpResponse2 response) {
		deliver(response);
	}
	
	/**
	 * Swallows exceptions from completeAsync, including the caller's own, so they stay out of the
	 * worker thread.
	 */
	public void deliver(HttpResponse2 response) {
		try {
			this.target.completeAsync(response);
		} catch (Exception ex) {
			
		}
	}

}
