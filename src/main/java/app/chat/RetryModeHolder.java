/*
 * Wraps a RetryMode; getRetryMode returns the inherited value field.
 */
package app.chat;

public class RetryModeHolder extends ValueWrapper<RetryMode>
{

	public RetryModeHolder()
	{

	}


	public RetryModeHolder(RetryMode value)
	{
		super(value);
	}


	public RetryMode getRetryMode()
	{
		return value;
	}

}
