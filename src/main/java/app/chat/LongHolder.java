package app.chat;

/**
 * A mutable box for a long (an out parameter).
 */
public class LongHolder {

	private long value;

	public LongHolder() {
	}

	public LongHolder(long value) {
		this.value = value;
	}

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}
}
