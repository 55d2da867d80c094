/*
 * Base carrying a client reference and a timestamp. setTimestamp stores a fresh Timestamp copied
 * from the argument's value, or an empty one, never the caller's object.
 */
package app.chat;

public abstract class ClientBase extends DirtyBase {
	protected ClientBase() {
	}

	private BayeuxClient _client;
	public BayeuxClient getClient() {
		return _client;
	}

	private Timestamp __timestamp = new Timestamp();
	public Timestamp getTimestamp() {
		return __timestamp;
	}

	public void setClient(BayeuxClient value) {
		_client = value;
	}

	public void setTimestamp(Timestamp value) {
		if (value.hasValue())
			__timestamp = new Timestamp(value.getValue());
		else
			__timestamp = new Timestamp(null);
	}
}
