package app.chat;

/** How Strings.indexOf compares characters. */
public enum StringComparison {
	Ordinal,
	OrdinalIgnoreCase
}
