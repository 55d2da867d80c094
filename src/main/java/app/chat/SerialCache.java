package app.chat;

/**
 * Caches an object's serialized text. setSerialized stores it and clears the dirty flag, so the
 * cached text is reused until a subclass sets dirty again.
 */
public abstract class SerialCache {
	private boolean _isDirty;
	private boolean _isSerialized;
	private String __serialized;
	
	protected boolean getIsDirty() {
		return this._isDirty;
	}
	
	boolean getIsSerialized() {
		return this._isSerialized;
	}
	
	String getSerialized() {
		return this.__serialized;
	}
	
	public SerialCache() {
		this.setIsSerialized(false);
		this.setIsDirty(false);
	}
	
	protected void setIsDirty(boolean value) {
		this._isDirty = value;
	}
	
	void setIsSerialized(boolean value) {
		this._isSerialized = value;
	}
	
	void setSerialized(String value) {
		this.__serialized = value;
		this.setIsSerialized(true);
		this.setIsDirty(false);
	}
}
