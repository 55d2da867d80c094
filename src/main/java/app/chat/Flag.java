package app.chat;

/**
 * A boolean that may be absent.
 */
public class Flag extends ValueWrapper<Boolean> {

	public Flag() {
	}

	public Flag(Boolean value) {
		super(value);
	}
}
