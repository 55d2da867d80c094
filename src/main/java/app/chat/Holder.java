/*
 * Mutable box that lets a method hand a value back through a parameter.
 */
package app.chat;

public class Holder<T> {
	
	public T value;
	
	public Holder(T value) {
		this.value = value;
	}
	
	public T getValue() {
		return this.value;
	}
	
	public void setValue(T value) {
		this.value = value;
	}

}
