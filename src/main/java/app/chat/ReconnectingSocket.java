/*
 * A socket type that leaves the start hook empty and answers each retry request by passing the
 * delay in milliseconds to the base class's scheduleReconnect.
 */
package app.chat;

import android.content.Context;

@Keep
public class ReconnectingSocket extends SocketBase {

ReconnectingSocket(Context context, SocketConnector.Listener listener,
                   WebMessage initialMessage, Callbacks.Listener cbListener)
{
    super(context, listener, initialMessage, cbListener);
}

protected void onStart() {
}

@Override
protected void retryAfter(long millis) throws Protocol.ProtocolError {
    scheduleReconnect(millis);
}

}
