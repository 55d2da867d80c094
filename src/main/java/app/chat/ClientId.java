package app.chat;

/**
 * A Guid that may be absent (a client or session id).
 */
public class ClientId extends ValueWrapper<Guid> {

	public ClientId() {
	}

	public ClientId(Guid value) {
		super(value);
	}
}
