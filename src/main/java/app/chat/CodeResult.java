package app.chat;

/**
 * Connect success; data is the state given to the TaskRequest.
 */
public class CodeResult extends BaseResult {

	private Object data;

	public Object getData() {
		return data;
	}

	public void setData(Object value) {
		data = value;
	}
}
