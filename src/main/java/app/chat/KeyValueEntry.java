/*
 * Holds a keyed record with an optional JSON value and an enabled flag. Each public setter marks
 * the inherited dirty state, and serialization goes through MessageUtils.recordToString. Equality
 * and hashing use key, value and enabled, and ignore jsonChecked.
 */
package app.chat;

import java.util.Objects;

public class KeyValueEntry extends DynamicObject
{

	private String key;
	private boolean enabled;
	/**
	 * When true, setValue rejects any non-null text that is not valid JSON.
	 */
	private boolean jsonChecked;
	private String value;


	@Override
	public boolean equals(Object o)
	{
		KeyValueEntry other = SafeCast.castOrNull(o, KeyValueEntry.class);

		// Compares key, value and enabled against another entry, treating two nulls as equal via
		// Objects.equals; for a non-entry or null argument, the result is false.
		return other == null ? other == this : other == this || (Objects.equals(getKey(), other.getKey()) && Objects.equals(getValue(), other.getValue()) && isEnabled() == other.isEnabled());
	}


	public String getKey()
	{
		return key;
	}


	public boolean isEnabled()
	{
		return enabled;
	}


	boolean isJsonChecked()
	{
		return jsonChecked;
	}


	public String getValue()
	{
		return value;
	}


	@Override
	public int hashCode()
	{
		int hash = 17;

		if (getKey() != null)
		{
			hash = (hash * 23) + getKey().hashCode();
		}

		if (getValue() != null)
		{
			hash = (hash * 23) + getValue().hashCode();
		}

		// A null key or value skips its whole step, including the multiply by 23. Equal entries
		// still hash alike because the same three fields feed both methods.
		hash = (hash * 23) + new Boolean(isEnabled()).hashCode();

		return hash;
	}


	public KeyValueEntry(String key, String value, boolean enabled) throws Exception
	{
		// Set before the value so that it is checked as JSON; a null key throws before the value
		// or flag is assigned.
		this.setJsonChecked(true);
		this.setKey(key);
		this.setValue(value);
		this.setEnabled(enabled);
	}


	public KeyValueEntry(String key, String value) throws Exception
	{
		this(key, value, false);
	}


	public KeyValueEntry(String key) throws Exception
	{
		this(key, null);
	}


	public void setKey(String value) throws Exception
	{
		if (value == null)
		{
			throw new Exception("key cannot be null.");
		}
		key = value;
		super.setIsDirty(true);
	}


	public void setEnabled(boolean value)
	{
		enabled = value;
		super.setIsDirty(true);
	}


	void setJsonChecked(boolean value)
	{
		jsonChecked = value;
	}


	public void setValue(String value) throws Exception
	{
		if (isJsonChecked())
		{
			if (value != null && !JsonUtils.isValidJson(value))
			{
				throw new Exception("value is not valid JSON.");
			}
		}

		this.value = value;
		super.setIsDirty(true);
	}


	public String serialize()
	{
		return serialize(this);
	}


	public static String serialize(KeyValueEntry item)
	{
		return MessageUtils.recordToString(item);
	}


	@Override
	public String toString()
	{
		return serialize();
	}

}
