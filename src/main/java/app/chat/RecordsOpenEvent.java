/*
 * Completion args with an open flag that only app.chat code can reach.
 */
package app.chat;

public class RecordsOpenEvent extends BaseCompleteArgs
{

    boolean open;
}
