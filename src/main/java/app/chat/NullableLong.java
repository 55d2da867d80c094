package app.chat;

/**
 * A long that may be absent.
 */
public class NullableLong extends ValueWrapper<Long> {

	public NullableLong() {
	}

	public NullableLong(Long value) {
		super(value);
	}
}
