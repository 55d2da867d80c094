/*
 * Represents one phone contact as a ListItem. It stores nickname, full name, user id, online state
 * and avatar URL. The chat-only members are fixed: unread count is 0, the status, date, owner,
 * image, member and dialog getters return null, and their setters do nothing.
 */
package app.chat;

/**
 * The Class Contact.
 */
public class Contact implements ListItem {
	boolean online = false;
	private String nickName;
	private String fullName;
	private String userId, avatarUrl;


	/**
	 * online is a Boolean that is unboxed on assignment, so passing null throws a
	 * NullPointerException.
	 */
	public Contact(String nickName, String fullName, String userId, Boolean online, String avatarUrl) {
		this.nickName = nickName;
		setFullName(fullName);
		this.userId = userId;
		this.online = online;
		this.avatarUrl = avatarUrl;
	}


	@Override
	public String getTitle() {
		return nickName;
	}


	@Override
	public String getImageUrl() {
		// Returning null makes ChatListAdapter hide the image. The stored avatar is reachable only
		// through getAvatarUrl.
		return null;
	}

	/** 	 * 	 * @return nickName
	 */
	public String getNickNameRaw() {
		return nickName;
	}

	/** gets the avatarURL
	 */
	public String getAvatarUrl() {
		return avatarUrl;
	}

	/**
	 * Gets the full name.
	 * @return the full name
	 */
	public String getFullName() {
		return fullName;
	}

	@Override
	public int getUnreadCount() {
		return 0;
	}

	@Override
	public boolean isOnline() {
		return online;
	}

	@Override
	public String getOwnerId() {
		return null;
	}

	@Override
	public String getStatusText() {
		return null;
	}

	@Override
	public void setOnline(boolean online) {
		this.online = online;
	}

	@Override
	public void setUnreadCount(int unreadCount) {
		// do nothing, contact isn't chat.
	}

	@Override
	public void setStatusText(String statusText) {
		// do nothing.
	}

	@Override
	public void setDate(String date) {
		// do nothing.
	}

	@Override
	public String getDateText() {
		return null;
	}

	@Override
	public void setRawDate(String rawDate) {

	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}


	@Override
	public String getGroupName() {
		// The full name serves as the group name. ContactLoader fills it with the formatted phone
		// number.
		return fullName;
	}


	@Override
	public String getUserId() {
		return userId;
	}


	@Override
	public String getMemberNames() {

		return null;
	}


	@Override
	public String getDialogId() {

		return null;
	}
}
