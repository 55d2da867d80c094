package fm.icelink;

import java.util.HashMap;

/**
 * Base of the STUN and TURN error conditions. Each subclass stands for one error code: the Server
 * turns a thrown subclass into an error response with that code, and the ICE message brokers turn
 * an error response back into the subclass (createException).
 */
public class STUNException extends Exception
{
	private static final HashMap<Class<?>, Integer> _codes = new HashMap<Class<?>, Integer>();

	public STUNException(String message)
	{
		super(message);
	}

	/**
	 * Gets the STUN error code of an exception class.
	 * @return the code, or 0 when the class has none (any other exception)
	 */
	public static int getCode(Class<?> type)
	{
		Integer code = _codes.get(type);
		return (code == null) ? 0 : code.intValue();
	}

	/**
	 * Creates the exception for an error code received in an error response.
	 * @param response the error response, which may carry NONCE, REALM or ALTERNATE-SERVER
	 * @return the exception, or null when the code is not one of the known codes
	 */
	public static STUNException createException(int code, STUNMessage response)
	{
		switch (code)
		{
			case 300: return new STUNTryAlternateException(response.getAlternateServer());
			case 400: return new STUNBadRequestException();
			case 401: return new STUNUnauthorizedException(response.getNonce(), response.getRealm());
			case 437: return new STUNAllocationMismatchException();
			case 438: return new STUNStaleNonceException(response.getNonce(), response.getRealm());
			case 441: return new STUNWrongCredentialsException();
			case 442: return new STUNUnsupportedTransportProtocolException();
			case 446: return new STUNConnectionAlreadyExistsException();
			case 447: return new STUNConnectionTimeoutOrFailureException();
			case 500: return new STUNServerErrorException();
			default: return null;
		}
	}

	static
	{
		_codes.put(STUNTryAlternateException.class, 300);
		_codes.put(STUNBadRequestException.class, 400);
		_codes.put(STUNUnauthorizedException.class, 401);
		_codes.put(STUNAllocationMismatchException.class, 437);
		_codes.put(STUNStaleNonceException.class, 438);
		_codes.put(STUNWrongCredentialsException.class, 441);
		_codes.put(STUNUnsupportedTransportProtocolException.class, 442);
		_codes.put(STUNConnectionAlreadyExistsException.class, 446);
		_codes.put(STUNConnectionTimeoutOrFailureException.class, 447);
		_codes.put(STUNServerErrorException.class, 500);
	}
}
