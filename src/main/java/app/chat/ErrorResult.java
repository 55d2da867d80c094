/*
 * Result carrying the exception of a failed operation, a completed flag and an integer code, on
 * top of BaseResult's fields.
 */
package app.chat;

public class ErrorResult extends BaseResult {
	
	private int code;
	private Exception error;
	private boolean completed;
	
	public Exception getError() {
		return error;
	}
	
	public boolean isCompleted() {
		return completed;
	}
	
	public void setError(Exception error) {
		this.error = error;
	}
	
	public void setCompleted(boolean completed) {
		this.completed = completed;
	}
	
	public void setCode(int code) {
		this.code = code;
	}

}
