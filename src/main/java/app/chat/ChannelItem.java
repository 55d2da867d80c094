/*
 * Adds no members; it is the item type for ChannelMessage's item chain.
 */
package app.chat;

public class ChannelItem extends BaseCompleteArgs
{

}
