/*
 * Error payload holding an exception and a retry flag. Its code and message are parsed on each
 * call from the exception message, in the form code::text.
 */
package app.chat;

public abstract class ErrorInfo extends ClientBase {

	static int getErrorCode(Exception exception) {
		// For "42::Not found" this gives 42. A null exception, a null or empty message, no "::", a
		// prefix that is not an integer such as "x::y", or any exception while parsing all give
		// -1.
		int errorCode = -1;

		if (exception != null) {
			try {
				if (Strings.isNullOrEmpty(exception.getMessage()))
					return -1;

				if (Strings.indexOf(exception.getMessage(), "::") <= -1)
					return -1;

				String candidate = StringSplitter.split(exception.getMessage(), "::")[0];
				ValueHolder code = new ValueHolder(-1);
				boolean success = IntParser.tryParse(candidate, code);
				errorCode = code.getValue();
				if (!success)
					errorCode = -1;

			} catch (Exception exception1) {
			}
		}

		return errorCode;
	}

	public int getErrorCode() {
		return ErrorInfo.getErrorCode(getException());
	}

	static String getErrorMessage(Exception exception) {
		String result = null;
		if (exception != null) {
			try {
				if (Strings.isNullOrEmpty(exception.getMessage()))
					return null;

				// For "42::Not found" this returns "Not found". A message without "::" is returned
				// whole, and a null exception or a null or empty message gives null.
				if (Strings.indexOf(exception.getMessage(), "::") > -1)
					return StringSplitter.split(exception.getMessage(), "::")[1];
				else
					result = exception.getMessage();

			} catch (Exception exception1) {
			}
		}

		return result;
	}

	public String getErrorMessage() {
		return ErrorInfo.getErrorMessage(getException());
	}

	private Exception _exception;

	public Exception getException() {
		return _exception;
	}

	private boolean _retry;

	public boolean getRetry() {
		return _retry;
	}

	public void setException(Exception value) {
		_exception = value;
	}

	public void setRetry(boolean value) {
		_retry = value;
	}
}
