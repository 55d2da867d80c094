package app.chat;

/**
 * The quote a JSON scanner is inside: none, single ('), or double (").
 */
public enum Arity {
	None,
	Single,
	Double
}
