/*
 * Binds StreamStore to ChannelSubscription items, declaring no members of its own.
 */
package app.chat;

public class ChannelSubscriptionStreamStore extends StreamStore<ChannelSubscription> {

}
