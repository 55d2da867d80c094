package app.chat;

/**
 * A value that may be absent (null): the base of the nullable types.
 */
public class ValueWrapper<T> {

	protected T value;

	public ValueWrapper() {
	}

	public ValueWrapper(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	public boolean hasValue() {
		return value != null;
	}

	@Override
	public String toString() {
		return value == null ? "" : value.toString();
	}
}
