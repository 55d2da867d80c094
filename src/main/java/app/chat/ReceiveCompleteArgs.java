package app.chat;

/**
 * Defines event data for a receive-complete event.
 */
public class ReceiveCompleteArgs extends SocketEvent
{
}
