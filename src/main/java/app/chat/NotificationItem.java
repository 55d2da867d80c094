/*
 * Adds no members; it is the item type for NotificationMessage's item chain.
 */
package app.chat;

public class NotificationItem extends BaseCompleteArgs
{

}
