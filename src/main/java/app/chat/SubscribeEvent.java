/*
 * Completion args with a subscribed flag that only app.chat code can set.
 */
package app.chat;

public class SubscribeEvent extends BaseCompleteArgs
{
    void setSubscribed(boolean subscribed)
    {
        this.subscribed = subscribed;
    }

    private boolean subscribed;
}
