package app.chat;

/**
 * Base of messages and request/event arguments that carry extensions (the "ext" object). Values
 * are raw JSON text; setting one marks the object dirty.
 */
public abstract class DirtyBase extends DynamicObject {
	private ExtensionMap extensions = new ExtensionMap();

	public ExtensionMap getExtensions() {
		return extensions;
	}

	/**
	 * Null gives an empty map.
	 */
	public void setExtensions(ExtensionMap value) {
		extensions = (value == null) ? new ExtensionMap() : value;
		super.setIsDirty(true);
	}

	public String getExtensionValueJson(String name) {
		return extensions.getValueJson(name);
	}

	public void setExtensionValueJson(String name, String valueJson) {
		setExtensionValueJson(name, valueJson, true);
	}

	/**
	 * With validate, a value that is not valid JSON is rejected. A null value removes the
	 * extension.
	 */
	public void setExtensionValueJson(String name, String valueJson, boolean validate) {
		try {
			if (validate && valueJson != null && !JsonUtils.isValidJson(valueJson)) {
				throw new Exception("The value is not valid JSON.");
			}
		} catch (Throwable thrown) {
			throw DirtyBase.<RuntimeException>rethrow(thrown);
		}
		extensions.setValueJson(name, valueJson);
		super.setIsDirty(true);
	}

	/**
	 * Copies every extension of source onto this object, replacing values with the same name.
	 */
	public void copyExtensions(DirtyBase source) {
		for (String name : source.getExtensions().getNames()) {
			setExtensionValueJson(name, source.getExtensionValueJson(name), false);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
