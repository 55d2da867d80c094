/*
 * Abstract ClientBase subtype that adds no members of its own.
 */
package app.chat;

public abstract class ClientExtension extends ClientBase {
	protected ClientExtension() {
		super();
	}
}
