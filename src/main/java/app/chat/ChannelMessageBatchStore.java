/*
 * Binds BatchStore to ChannelMessage items, declaring no members of its own.
 */
package app.chat;

public class ChannelMessageBatchStore extends BatchStore<ChannelMessage> {

}
