package app.chat;

/** Whether a remote client subscribed or unsubscribed. */
public enum SubscriptionType
{
    Subscribe,
    Unsubscribe
}
