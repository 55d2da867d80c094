package app.chat;

import java.util.HashMap;

/**
 * The state of one sent batch: its pending requests, the same keyed by message id, and whether
 * the batch is a single connect poll.
 */
class ConnectMessageState {
	private PendingResponse[] callbacks;
	private HashMap<String, PendingResponse> callbackMap;
	private boolean meta;

	public PendingResponse[] getCallbacks() {
		return callbacks;
	}

	public HashMap<String, PendingResponse> getCallbackMap() {
		return callbackMap;
	}

	public boolean isMeta() {
		return meta;
	}

	public void setCallbacks(PendingResponse[] value) {
		callbacks = value;
	}

	public void setCallbackMap(HashMap<String, PendingResponse> value) {
		callbackMap = value;
	}

	public void setMeta(boolean value) {
		meta = value;
	}
}
