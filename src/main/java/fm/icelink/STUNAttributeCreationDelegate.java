package fm.icelink;

/**
 * Decodes one registered attribute type (see STUNAttribute.registerAttribute).
 */
interface STUNAttributeCreationDelegate
{
	/**
	 * @return the attribute, or null when the value cannot be decoded
	 */
	STUNAttribute invoke(STUNAttributeCreationArgs args);
}
