/*
 * Completion args adding a connected flag that only app.chat code can reach.
 */
package app.chat;

public class ClientStatusEvent extends BaseCompleteArgs
{

    boolean connected;
}
