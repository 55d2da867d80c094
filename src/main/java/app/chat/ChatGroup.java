/*
 * Holds one chat group's display data for the chat list. The constructor turns the raw message
 * date into a short label with formatDate. Most accessors return stored fields, and getTitle,
 * getGroupTitle and getTitleText all return the same title. The setters replace the online flag,
 * unread count, status text, date label and raw date one at a time.
 */
package app.chat;

import java.text.ParseException;

/**
 * The Class ChatGroup.
 */
public class ChatGroup implements ListItem {
	private String title;
	private String dialogId;
	private String memberNames;
	private int unreadCount = 0;
	boolean online = false;
	boolean muted=false;
	String imageUrl;
	String ownerId;
	String ownerName;
	private String subtitle;
	private String contentValue;
	double latitude,longitude;

	String dateText,rawDate;
	/**
	 * dateText is computed once here from date, while rawDate keeps the unformatted value. Later
	 * changes go through setDate and setRawDate, which are independent of each other.
	 */
	public ChatGroup(String title, String memberNames, String dialogId, boolean online, int unreadCount, String ownerName, String imageUrl, String subtitle, String ownerId, String contentValue, String date, double latitude, double longitude, boolean muted) {
		this.title = title;
		this.dialogId = dialogId;
		this.memberNames = memberNames;
		this.online = online;
		this.unreadCount = unreadCount;
		this.ownerName = ownerName;
		this.imageUrl = imageUrl;
		this.subtitle = subtitle;
		this.ownerId = ownerId;
		this.contentValue = contentValue;
		this.latitude=latitude;
		this.longitude=longitude;
		dateText = formatDate(date);
		this.muted=muted;
		rawDate=date; 
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getOwnerName() {
		return ownerName;
	}

	/** 	 * 	 * @return imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/** 	 * 	 * @return title
	 */
	public String getTitle() {
		return title;
	}

	/** 	 * 	 * @return title
	 */
	public String getGroupTitle() {
		return title;
	}

	/* (non-Javadoc)
	 * @see app.chat.ListItem#getGroupName()
	 */
	@Override
	public String getGroupName() {
		// The list's group name comes from subtitle, not title. GroupLoader passes the group name
		// for both.
		return subtitle;
	}

	/* (non-Javadoc)
	 * @see app.chat.ListItem#getUserId()
	 */
	@Override
	public String getUserId() {
		// Groups have no single user id, so callers that need one must handle null.
		return null;
	}

	/* (non-Javadoc)
	 * @see app.chat.ListItem#getMemberNames()
	 */
	@Override
	public String getMemberNames() {
		return memberNames;
	}

	/** 	 * 	 * @return dialogId
	 */
	public String getDialogId() {
		return dialogId;
	}

	/** 	 * 	 * @return title
	 */
	public String getTitleText() {
		return title;
	}

	/** 	 * 	 * @return unreadCount
	 */
	public int getUnreadCount() {
		return unreadCount;
	}

	/** 	 * 	 * @return online
	 */
	public boolean isOnline() {
		return online;
	}

	/** * 	 * @return ownerId
	 */
	public String getOwnerId() {
		return ownerId;
	}

	/* (non-Javadoc)
	 * @see app.chat.ListItem#getStatusText()
	 */
	@Override
	public String getStatusText() {
		// The status line shown in the list is the last message content passed to the constructor
		// or to setStatusText.
		return contentValue;
	}

	/**
	 * Sets the online.
	 *
	 * @param online the new online
	 */
	public void setOnline(boolean online) {
		this.online = online;
	}


	/**
	 * Sets the unread count.
	 *
	 * @param unreadCount the new unread count
	 */
	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	/* (non-Javadoc)
	 * @see app.chat.ListItem#setStatusText(java.lang.String)
	 */
	@Override
	public void setStatusText(String statusText) {
		this.contentValue = statusText;
	}

	@Override
	public void setDate(String date) {
		// Only the display label is recomputed here. rawDate stays as it was unless setRawDate is
		// also called.
		dateText = formatDate(date);
	}

	@Override
	public String getDateText() {
		return dateText;
	}


	@Override
	public void setRawDate(String rawDate) {
		this.rawDate=rawDate;
	}

	/**
	 * Format date.
	 *
	 * @param date the date
	 * @return the string
	 */
	public String formatDate(String date) {
		// An empty result is what the caller gets when every parse attempt fails.
		String result = "";
		// The default of 2 makes an unparseable date skip both the same-day and "Yesterday" cases.
		// It then falls through to formatDisplayDate, which returns "" if it also throws.
		long daysSince = 2;
		try {
			daysSince = ChatDateUtils.daysSince(date);

		} catch (ParseException e) {

		}

		// A date from today shows only its time, an age of 1 day shows "Yesterday", and any other
		// age shows a full display date.
		if (daysSince == 0) {
			try {
				result = ChatDateUtils.reformatToTimestamp(date);
			} catch (ParseException e1) {
			}

		} else {
			try {
				if (daysSince == 1)
					result = "Yesterday";
				else result = ChatDateUtils.formatDisplayDate(date);
			} catch (ParseException e) {
			}
		}

		return result;
	}


	public boolean isMuted(){
		return muted;
	}
}
