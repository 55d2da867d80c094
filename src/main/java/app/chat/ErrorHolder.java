/*
 * Holds an exception and a failed flag, but only the flag has a public getter.
 */
package app.chat;

public class ErrorHolder
{
    public boolean isFailed(){
        return failed;
    }

    Exception exception;

    private boolean failed;
}
