package app.chat;

/**
 * An int that may be absent.
 */
public class NullableInt extends ValueWrapper<Integer> {

	public NullableInt() {
	}

	public NullableInt(Integer value) {
		super(value);
	}
}
