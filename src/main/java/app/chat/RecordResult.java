/*
 * Request holding key-value records plus failure, success and listenerA callbacks, a retried flag
 * and a synchronousRecords flag. Records go through SharedFields.sharedSetRecords on set and
 * sharedGetRecords on get; the constructor uses setRecords, so both ways in share that path. None
 * of its setters marks the object dirty.
 */
package app.chat;

public class RecordResult extends RequestBase {

	private ConsumerChain<ErrorEvent> listenerB;
	public ConsumerChain<ErrorEvent> getOnFailure() {
		return listenerB;
	}

	private ConsumerChain<SuccessEvent> listenerC;
	public ConsumerChain<SuccessEvent> getOnSuccess() {
		return listenerC;
	}

	private boolean retried;
	boolean isRetried() {
		return retried;
	}

	private Flag synchronousRecords = new Flag();
	public Flag getSynchronousRecords() {
		return synchronousRecords;
	}

	public RecordResult(KeyValueEntry[] records) {
		setRecords(records);
	}

	private ConsumerChain<StatusEvent> listenerA;
	public ConsumerChain<StatusEvent> getListenerA() {
		return listenerA;
	}

	KeyValueEntry records[];
	public KeyValueEntry[] getRecords() {
		return SharedFields.sharedGetRecords(records);
	}

	public void setOnFailure(ConsumerChain<ErrorEvent> value) {
		listenerB = value;
	}

	public void setOnSuccess(ConsumerChain<SuccessEvent> value) {
		listenerC = value;
	}

	void setRetried(boolean value) {
		retried = value;
	}

	public void setSynchronousRecords(Flag value) {
		synchronousRecords = value;
	}

	public void setRecords(KeyValueEntry[] value) {
		records = SharedFields.sharedSetRecords(value);
	}

}
