package app.chat;

/**
 * Interface implemented by the chat and contact list items.
 * This interface provides contact and chat information.
 */
public interface ListItem {
	
	/**
	 * Provides the user id.
	 *
	 * @return the user id
	 */
	String getUserId();
	

	/**
	 * Provides the member names.
	 *
	 * @return the member names
	 */
	String getMemberNames();
	
	/**
	 * Provides DialogId.
	 *
	 * @return the message dialog id
	 */
	String getDialogId();
	
	/**
	 * Provides Image Url.
	 *
	 * @return the image url
	 */
	String getImageUrl();


	/**
	 * Gets the owner id.
	 *
	 * @return the owner id
	 */
	String getOwnerId();


	/**
	 * Gets the status text.
	 *
	 * @return the status text
	 */
	String getStatusText();


	/**
	 * Sets the online.
	 *
	 * @param online the new online
	 */
	void setOnline(boolean online);


	/**
	 * Sets the status text.
	 *
	 * @param statusText the new status text
	 */
	void setStatusText(String statusText);


	/**
	 * Sets the date.
	 *
	 * @param date the new date
	 */
	void setDate(String date);


	/**
	 * Gets the date text.
	 *
	 * @return the date text
	 */
	String getDateText();


	/**
	 * Gets the title.
	 *
	 * @return the title
	 */
	String getTitle();


	/**
	 * Sets the unread count.
	 *
	 * @param unreadCount the new unread count
	 */
	void setUnreadCount(int unreadCount);


	/**
	 * Gets the unread count.
	 *
	 * @return the message unread count
	 */
	int getUnreadCount();


	/**
	 * Gets the group name.
	 *
	 * @return the message group name
	 */
	String getGroupName();


	/**
	 * Sets the raw date.
	 *
	 * @param rawDate the new raw date
	 */
	void setRawDate(String rawDate);


	/**
	 * Checks if is online.
	 *
	 * @return true, if is online
	 */
	boolean isOnline();
}
