/*
 * Binds SingleStore to ChannelMessage items, declaring no members of its own.
 */
package app.chat;

public class ChannelMessageSingleStore extends SingleStore<ChannelMessage> {

}
