/*
 * Binds BatchStore to ChannelSubscription items, declaring no members of its own.
 */
package app.chat;

public class ChannelSubscriptionBatchStore extends BatchStore<ChannelSubscription> {

}
