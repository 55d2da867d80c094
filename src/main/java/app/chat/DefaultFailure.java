/*
 * BaseException subclass whose two constructors pass straight to the parent, with or without a
 * cause.
 */
package app.chat;

public class DefaultFailure extends BaseException {
    public DefaultFailure(ExceptionCause cause) {
        super(cause);
    }

    public DefaultFailure() {
        super();
    }
}
