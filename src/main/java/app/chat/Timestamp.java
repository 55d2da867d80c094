package app.chat;

import java.util.Date;

/**
 * A date that may be absent.
 */
public class Timestamp extends ValueWrapper<Date> {

	public Timestamp() {
	}

	public Timestamp(Date value) {
		super(value);
	}
}
