package app.chat;

/**
 * Connect complete; data is the state given to the TaskRequest.
 */
public class StatusResult extends BaseResult {

	private Object data;

	public Object getData() {
		return data;
	}

	public void setData(Object value) {
		data = value;
	}
}
