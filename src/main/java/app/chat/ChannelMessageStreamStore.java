/*
 * Binds StreamStore to ChannelMessage items, declaring no members of its own.
 */
package app.chat;

public class ChannelMessageStreamStore extends StreamStore<ChannelMessage> {

}
