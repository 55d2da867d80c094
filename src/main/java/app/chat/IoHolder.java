/*
 * Wraps a ConnectionType; getIo returns the inherited value field.
 */
package app.chat;

public class IoHolder extends ValueWrapper<ConnectionType>
{

	public IoHolder()
	{

	}


	public IoHolder(ConnectionType value)
	{
		super(value);
	}


	public ConnectionType getIo()
	{
		return value;
	}

}
