/*
 * Completion args type that adds no members to BaseCompleteArgs.
 */
package app.chat;

public class ClientEventArgs extends BaseCompleteArgs
{
}
