/*
 * A mutable holder for one int, which stays zero when built without an argument.
 */
package app.chat;

public class ValueHolder {

private int value;

public int getValue() {
    return value;
}

public ValueHolder() {}

public ValueHolder(int value) {
    setValue(value);
}

public void setValue(int value) {
    this.value = value;
}

}
