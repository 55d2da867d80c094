/*
 * Binds SingleStore to ChannelSubscription items, declaring no members of its own.
 */
package app.chat;

public class ChannelSubscriptionSingleStore extends SingleStore<ChannelSubscription> {

}
