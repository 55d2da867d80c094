package app.chat;

/**
 * Receive complete.
 */
public class CountResult extends BaseResult {

	private int count;

	public int getCount() {
		return count;
	}

	public void setCount(int value) {
		count = value;
	}
}
