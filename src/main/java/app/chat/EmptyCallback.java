/*
 * An ObjectCallback whose three callbacks do nothing, so whatever a task reports to it is dropped.
 */
package app.chat;

 class EmptyCallback implements ObjectCallback {
	final UserInfoTask task;

	EmptyCallback(UserInfoTask task) {
		this.task = task;
	}

	@Override
	public void onObjectResult(Object tickets) {

	}

	@Override
	public void onResult(String status) {

	}

	@Override
	public void onComplete() {

	}

}
