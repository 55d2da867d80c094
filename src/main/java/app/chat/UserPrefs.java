/*
 * Keeps the chat app's per-user settings and account values in one private SharedPreferences file,
 * named after this class, through a single Editor created in the constructor. Each setter puts one
 * or more values and commits at once. Each getter reads the same key back, with an empty string or
 * false when nothing is stored. Most keys are plain literals. Some are rebuilt on every call by
 * decodeKey from a static byte table and small argument expressions, so a getter and its setter
 * only meet when both pass identical arguments. The lower half adds alias methods that route other
 * names onto those same stored keys.
 */
package app.chat;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPrefs
{
	/**
	 * Also used as the preferences file name, so renaming the class changes the file and values
	 * saved under the old name stop being read.
	 */
	public static final String tag = UserPrefs.class.getSimpleName();

	/**
	 * decodeKey reads one entry per character after the first, and several methods read entries
	 * directly to build decodeKey's arguments. Changing any entry can move the keys that values
	 * are read from and written to.
	 */
	private static final byte encodedKeyTable[] =
	{
		(byte) 102, (byte) -6, (byte) -51, (byte) -91, (byte) 17, (byte) 17, (byte) 5, (byte) 32, (byte) 10, (byte) 14,
		(byte) 17, (byte) 5, (byte) 32, (byte) 15, (byte) 6, (byte) 31, (byte) 11, (byte) 17, (byte) 28, (byte) 9,
		(byte) 20, (byte) 32, (byte) 20, (byte) 14, (byte) 8, (byte) 20, (byte) 26, (byte) 12, (byte) 34, (byte) 4,
		(byte) 15, (byte) 34, (byte) 12, (byte) 19, (byte) 14, (byte) 24, (byte) 16, (byte) 17, (byte) 27, (byte) 17,
		(byte) 24, (byte) 17, (byte) 22, (byte) 17, (byte) 17, (byte) 19, (byte) 8, (byte) -35, (byte) 34, (byte) 12,
		(byte) 19, (byte) 14
	};
	/**
	 * Shared by every setter. Puts collect in it until a commit, so each commit here writes all
	 * pending changes, including puts a caller made through getEditor.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences preferences;
	/**
	 * Masked into several decodeKey argument expressions; changing it would move every key derived
	 * from it.
	 */
	private static int keySeed = 67;

	public UserPrefs(Context context)
	{
		// Mode 0 is Context.MODE_PRIVATE, which keeps the file readable only by this app.
		preferences = context.getSharedPreferences(tag, 0);
		// One editor for the object's lifetime, rather than a fresh one per write.
		editor = preferences.edit();
	}

	/**
	 * Hands out the shared editor itself. Values put through it stay pending until the caller or
	 * any setter in this class commits.
	 */
	public SharedPreferences.Editor getEditor()
	{
		return editor;
	}

	public String getPreviousList()
	{
		return preferences.getString("previuslist", "");
	}

	public void setPreviousList(String previousList)
	{
		editor.putString("previuslist", previousList);
		// commit writes synchronously and returns a success flag that every setter here ignores,
		// so a failed write is not reported to callers.
		editor.commit();
	}

	public String getContactList()
	{
		return preferences.getString("contactlist", "");
	}

	public void setContactList(String contactList)
	{
		editor.putString("contactlist", contactList);
		editor.commit();
	}

	public String getNearbyList()
	{
		return preferences.getString("nearbylist", "");
	}

	public void setNearbyList(String nearbyList)
	{
		editor.putString("nearbylist", nearbyList);
		editor.commit();
	}

	public String getLatestList()
	{
		return preferences.getString("latestlist", "");
	}

	public void setLatestList(String latestList)
	{
		editor.putString("latestlist", latestList);
		editor.commit();
	}

	public String getReportedList()
	{
		return preferences.getString("repoted_list", "");
	}

	public void setReportedList(String repoted_list)
	{
		editor.putString("repoted_list", repoted_list);
		editor.commit();
	}

	public String getIsStopUser()
	{
		return preferences.getString("isstopuser", "");
	}

	public void setIsStopUser(String isstopuser)
	{
		editor.putString("isstopuser", isstopuser);
		editor.commit();
	}

	public String getIsOtherUserNumber()
	{
		return preferences.getString("isotherusernumber", "");
	}

	public void setIsOtherUserNumber(String isotherusernumber)
	{
		editor.putString("isotherusernumber", isotherusernumber);
		editor.commit();
	}

	public String getIsUserRegistered()
	{
		return preferences.getString("isuserregistered", "");
	}

	public void setIsUserRegistered(String isuserregistered)
	{
		editor.putString("isuserregistered", isuserregistered);
		editor.commit();
	}

	public String getTableKeyedValue()
	{
		// The key is recomputed on every call from table entries 20 and 24. setTableKeyedValue
		// passes the same three arguments, and the two must stay identical or reads miss the
		// stored value.
		return preferences.getString(decodeKey((byte) encodedKeyTable[20], (byte) encodedKeyTable[24], 0), "");
	}

	public void setTableKeyedValue(String value)
	{
		editor.putString(decodeKey((byte) encodedKeyTable[20], (byte) encodedKeyTable[24], 0), value);
		editor.commit();
	}

	public String getSeedKeyedValue()
	{
		// The second and third arguments are derived from the first, so all three shift together
		// if keySeed changes. setSeedKeyedValue repeats the same expression.
		return preferences.getString(decodeKey((byte) (keySeed & 0x5), (byte) ((keySeed & 0x5) - 0x1), (byte) (((keySeed & 0x5) - 0x1) | 0x19)), "");
	}

	public void setSeedKeyedValue(String value)
	{
		editor.putString(decodeKey((byte) (keySeed & 0x5), (byte) ((keySeed & 0x5) - 0x1), (byte) (((keySeed & 0x5) - 0x1) | 0x19)), value);
		editor.commit();
	}

	public String getToDeleteQbid()
	{
		return preferences.getString("todeleteqbid", "");
	}

	public void setToDeleteQbid(String todeleteqbid)
	{
		editor.putString("todeleteqbid", todeleteqbid);
		editor.commit();
	}

	public void setToDeleteHasKey(String todeletehaskkey)
	{
		editor.putString("todeletehaskkey", todeletehaskkey);
		editor.commit();
	}

	public void setPurchaseStatus(Boolean purchase_status)
	{
		// The Boolean is unboxed here, so a null argument throws NullPointerException and nothing
		// is stored.
		editor.putBoolean("purchase_status", purchase_status);
		editor.commit();
	}

	public boolean getPurchaseStatus()
	{
		// Returns false both when the flag was never set and when it was stored as false.
		return preferences.getBoolean("purchase_status", false);
	}

	public void setIsProfileImage(Boolean isprofileimage)
	{
		editor.putBoolean("isprofileimage", isprofileimage);
		editor.commit();
	}

	public boolean getIsProfileImage()
	{
		return preferences.getBoolean("isprofileimage", false);
	}

	public void setChatActivity(Boolean chatactivity)
	{
		editor.putBoolean("chatactivity", chatactivity);
		editor.commit();
	}

	public void setOffsetKeyedValue(String value)
	{
		// Must match the argument expressions in getOffsetKeyedValue below, which reads the same
		// key.
		editor.putString(decodeKey((byte) (encodedKeyTable[33] - 0x1), (byte) encodedKeyTable[14], (byte) (encodedKeyTable[9] - 0x1)), value);
		editor.commit();
	}

	public String getOffsetKeyedValue()
	{
		return preferences.getString(decodeKey((byte) (encodedKeyTable[33] - 0x1), (byte) encodedKeyTable[14], (byte) (encodedKeyTable[9] - 0x1)), "");
	}

	public void setVibrateAlert(String vibrate)
	{
		editor.putString("vibratealert", vibrate);
		editor.commit();
	}

	public void setAlertMode(String alertmode)
	{
		editor.putString("alertmode", alertmode);
		editor.commit();
	}

	public void setVoiceAlert(String voicealert)
	{
		editor.putString("voicealert", voicealert);
		editor.commit();
	}

	public String getVoiceAlert()
	{
		return preferences.getString("voicealert", "");
	}

	public String getAlertMode()
	{
		return preferences.getString("alertmode", "");
	}

	public String getVibrateAlert()
	{
		return preferences.getString("vibratealert", "");
	}

	public String getSecondCredential()
	{
		// The same three arguments appear in saveCredentials and setTableKeyI. All three copies
		// must match for this getter to see what they store.
		return preferences.getString(decodeKey((byte) 0x0, (byte) 0x7, (byte) 0x2b), "");
	}

	public String getFirstCredential()
	{
		return preferences.getString(decodeKey((byte) 0x0, (byte) encodedKeyTable[6], (byte) 0x26), "");
	}

	public void saveCredentials(String firstCredential, String secondCredential, String password)
	{
		// All three puts go out in one commit, so the two credentials and the password are written
		// together.
		editor.putString(decodeKey((byte) 0x0, (byte) encodedKeyTable[6], (byte) 0x26), firstCredential);
		editor.putString(decodeKey((byte) 0x0, (byte) 0x7, (byte) 0x2b), secondCredential);
		// Plain key, also written by setPassword. No getter in this class reads it.
		editor.putString("userpassword", password);
		editor.commit();
	}

	public void saveProfile(String profileEntry, String age, String country, String interests, String relationship, String friendsonly, String publicprofile, String alloevideocall, String allowvoicecall, String receivenotifivcation, String showmyloc, String showmeonline)
	{
		// Only this key is derived; the other eleven are literals shared with the single-value
		// setters further down. Put order does not matter, since the one commit writes all twelve
		// together.
		editor.putString(decodeKey((byte) encodedKeyTable[9], (byte) (encodedKeyTable[9] >>> 0x1), (byte) encodedKeyTable[15]), profileEntry);
		editor.putString("age", age);
		editor.putString("country", country);
		editor.putString("interests", interests);
		editor.putString("relationship", relationship);
		editor.putString("friendsonly", friendsonly);
		editor.putString("publicprofile", publicprofile);
		editor.putString("alloevideocall", alloevideocall);
		editor.putString("allowvoicecall", allowvoicecall);
		editor.putString("receivenotifivcation", receivenotifivcation);
		editor.putString("showmeonline", showmeonline);
		editor.putString("showmyloc", showmyloc);
		editor.commit();
	}

	public String getProfileEntry()
	{
		// Uses the same arguments as the first put in saveProfile; getTableKeyD is an alias for
		// this read.
		return preferences.getString(decodeKey((byte) encodedKeyTable[9], (byte) (encodedKeyTable[9] >>> 0x1), (byte) encodedKeyTable[15]), "");
	}

	public String getAge()
	{
		return preferences.getString("age", "");
	}

	public String getCountry()
	{
		return preferences.getString("country", "");
	}

	public String getSelectedCountry()
	{
		return preferences.getString("selectedcountry", "");
	}

	public void setSelectedCountry(String selectedcountry)
	{
		editor.putString("selectedcountry", selectedcountry);
		editor.commit();
	}

	public String getInterests()
	{
		return preferences.getString("interests", "");
	}

	public String getRelationship()
	{
		return preferences.getString("relationship", "");
	}

	public String getFriendsOnly()
	{
		return preferences.getString("friendsonly", "");
	}

	public String getAlloVideoCall()
	{
		return preferences.getString("alloevideocall", "");
	}

	public String getAllowVoiceCall()
	{
		return preferences.getString("allowvoicecall", "");
	}

	public String getReceiveNotification()
	{
		return preferences.getString("receivenotifivcation", "");
	}

	public String getShowMyLoc()
	{
		return preferences.getString("showmyloc", "");
	}

	public String getShowMeOnline()
	{
		return preferences.getString("showmeonline", "");
	}

	public String getPublicProfile()
	{
		return preferences.getString("publicprofile", "");
	}

	public String getCustomObjectId()
	{
		return preferences.getString("customobjectid", "");
	}

	public String getIsNumberVerified()
	{
		return preferences.getString("isnumberverified", "");
	}

	public void setIsNumberVerified(String isnumberverifiedkey)
	{
		editor.putString("isnumberverified", isnumberverifiedkey);
		editor.commit();
	}

	public String getPhoneNumber()
	{
		return preferences.getString("phonenumber", "");
	}

	public void setPhoneNumber(String phonenumberemailskey)
	{
		editor.putString("phonenumber", phonenumberemailskey);
		editor.commit();
	}

	public void setSavedContactsExisted(String saved_contacts_existed)
	{
		editor.putString("saved_contacts_existed", saved_contacts_existed);
		editor.commit();
	}

	public String getSavedContactsExisted()
	{
		return preferences.getString("saved_contacts_existed", "");
	}

	public String getMaskedSeedValue()
	{
		// Written by setMaskedSeedValue, which setFirstName uses; getTableKeyJ reads it back.
		return preferences.getString(decodeKey((byte) (keySeed & 0xe), (byte) encodedKeyTable[16], (byte) encodedKeyTable[26]), "");
	}

	public void setMaskedSeedValue(String value)
	{
		editor.putString(decodeKey((byte) (keySeed & 0xe), (byte) encodedKeyTable[16], (byte) encodedKeyTable[26]), value);
		editor.commit();
	}

	public String getShiftedKeyValue()
	{
		// The byte cast keeps only the low eight bits of the shifted table entry, and the setter
		// below relies on the same truncation.
		return preferences.getString(decodeKey((byte) (keySeed & 0x5), (byte) encodedKeyTable[16], (byte) (encodedKeyTable[16] << 0x2)), "");
	}

	public void setShiftedKeyValue(String value)
	{
		editor.putString(decodeKey((byte) (keySeed & 0x5), (byte) encodedKeyTable[16], (byte) (encodedKeyTable[16] << 0x2)), value);
		editor.commit();
	}

	public String getReducedKeyValue()
	{
		// Read by getTableKeyE; written through setFirstBody.
		return preferences.getString(decodeKey((byte) (keySeed & 0x5), (byte) encodedKeyTable[8], (byte) (encodedKeyTable[8] - 0x3)), "");
	}

	public void setReducedKeyValue(String value)
	{
		editor.putString(decodeKey((byte) (keySeed & 0x5), (byte) encodedKeyTable[8], (byte) (encodedKeyTable[8] - 0x3)), value);
		editor.commit();
	}

	public String getPairedKeyValue()
	{
		// Read by getTableKeyF; written through setSecondBody.
		return preferences.getString(decodeKey((byte) (keySeed & 0x5), (byte) encodedKeyTable[8], (byte) encodedKeyTable[6]), "");
	}

	public void setPairedKeyValue(String value)
	{
		editor.putString(decodeKey((byte) (keySeed & 0x5), (byte) encodedKeyTable[8], (byte) encodedKeyTable[6]), value);
		editor.commit();
	}

	public String getLowBitsKeyValue()
	{
		// Read by getTableKeyG; written through setDate.
		return preferences.getString(decodeKey((byte) (keySeed & 0x5), (byte) encodedKeyTable[19], (byte) (keySeed & 0xf)), "");
	}

	public void setLowBitsKeyValue(String value)
	{
		editor.putString(decodeKey((byte) (keySeed & 0x5), (byte) encodedKeyTable[19], (byte) (keySeed & 0xf)), value);
		editor.commit();
	}

	public String getAlreadyB()
	{
		return preferences.getString("alreadyb", "");
	}

	public void setAlreadyB(String alreadyb)
	{
		editor.putString("alreadyb", alreadyb);
		editor.commit();
	}

	public String getVersionCheckDate()
	{
		return preferences.getString("versioncheckdate", "");
	}

	public void setVersionCheckDate(String versioncheckdate)
	{
		editor.putString("versioncheckdate", versioncheckdate);
		editor.commit();
	}

	public String getVNew()
	{
		// The default key is decoded on every call, even when "vnew" is stored, because Java
		// evaluates arguments before the call.
		return preferences.getString("vnew", decodeKey((byte) (keySeed + 0x2), (byte) encodedKeyTable[27], (byte) encodedKeyTable[6]));
	}

	public void setVNew(String vnew)
	{
		editor.putString("vnew", vnew);
		editor.commit();
	}

	// Names the callers use for the values above (one stored key each), and the few values
	// no member stored yet, each under a plain key of its own.

	/** The server's id of this account (the api id). */
	public String getTableKeyA()
	{
		// getTableKeyA, getAccountKey, getAccessToken, getSessionToken and getToken all return
		// this same stored value. setTableKeyA changes what all five see.
		return getTableKeyedValue();
	}

	public void setTableKeyA(String value)
	{
		setTableKeyedValue(value);
	}

	public String getAccountKey()
	{
		return getTableKeyedValue();
	}

	/** The token the upload requests carry: the api id. */
	public String getAccessToken()
	{
		return getTableKeyedValue();
	}

	public String getSessionToken()
	{
		return getTableKeyedValue();
	}

	public String getToken()
	{
		return getTableKeyedValue();
	}

	public void setTableKeyB(String value)
	{
		// Stores the seed-keyed value; there is no matching getTableKeyB, and the value is read
		// back with getSeedKeyedValue.
		setSeedKeyedValue(value);
	}

	public String getTableKeyC()
	{
		return getOffsetKeyedValue();
	}

	public void setTableKeyC(String value)
	{
		setOffsetKeyedValue(value);
	}

	public String getTableKeyD()
	{
		return getProfileEntry();
	}

	/** The user's id (the second credential). */
	public String getTableKeyI()
	{
		return getSecondCredential();
	}

	public void setTableKeyI(String value)
	{
		// Repeats the key expression of getSecondCredential instead of calling a shared setter. If
		// either changes, the other must change with it.
		editor.putString(decodeKey((byte) 0x0, (byte) 0x7, (byte) 0x2b), value);
		editor.commit();
	}

	public String getUserId()
	{
		return getSecondCredential();
	}

	public void setUserId(String value)
	{
		// setUserId, setTableKeyI and the second argument of saveCredentials all write this same
		// key.
		setTableKeyI(value);
	}

	public String getSessionKey()
	{
		return getSecondCredential();
	}

	public boolean isLoggedIn()
	{
		// A missing key reads as "", so this stays false until a non-empty second credential is
		// stored. Storing "" makes it false again.
		return getSecondCredential().length() > 0;
	}

	/** The user's name (the first credential). */
	public String getTableKeyH()
	{
		// getTableKeyH, getUserName and getName all read the first credential that saveCredentials
		// writes.
		return getFirstCredential();
	}

	public String getUserName()
	{
		return getFirstCredential();
	}

	public String getName()
	{
		return getFirstCredential();
	}

	public void setPassword(String password)
	{
		// Same key saveCredentials writes, so whichever commits later wins.
		editor.putString("userpassword", password);
		editor.commit();
	}

	// The sign-in values of the ICE reply (UserInfoResponseHandler writes them, MainActivity
	// reads them): phone, device id, the two encoded forms and the date they were fetched.
	public void setFirstName(String value)
	{
		// The five sign-in setters pair with getters as follows: FirstName with J, SecondName with
		// K, FirstBody with E, SecondBody with F, and Date with G. Each pair shares one derived
		// key.
		setMaskedSeedValue(value);
	}

	public String getTableKeyJ()
	{
		return getMaskedSeedValue();
	}

	public void setSecondName(String value)
	{
		setShiftedKeyValue(value);
	}

	public String getTableKeyK()
	{
		return getShiftedKeyValue();
	}

	public void setFirstBody(String value)
	{
		setReducedKeyValue(value);
	}

	public String getTableKeyE()
	{
		return getReducedKeyValue();
	}

	public void setSecondBody(String value)
	{
		setPairedKeyValue(value);
	}

	public String getTableKeyF()
	{
		return getPairedKeyValue();
	}

	public void setDate(String value)
	{
		setLowBitsKeyValue(value);
	}

	public String getTableKeyG()
	{
		return getLowBitsKeyValue();
	}

	public String getVoiceCallEnabled()
	{
		// The call settings are read under the keys saveProfile and the single setters write.
		return getAllowVoiceCall();
	}

	public String getVideoCallEnabled()
	{
		return getAlloVideoCall();
	}

	public String getPhone()
	{
		return getPhoneNumber();
	}

	/** The number the calling code is read from. */
	public String getCountryIso()
	{
		return getPhoneNumber();
	}

	public void setCountryPosition(String position)
	{
		// The position is stored as a string under "selectedcountry" and read back by
		// getSelectedCountry.
		setSelectedCountry(position);
	}

	public void setVerified(String verified)
	{
		setIsNumberVerified(verified);
	}

	public String getSoundAlert()
	{
		return getVoiceAlert();
	}

	public String getMode()
	{
		return getAlertMode();
	}

	public String getLocationStatus()
	{
		return getShowMyLoc();
	}

	// Single profile values, under the keys saveProfile writes.
	public void setAge(String age)
	{
		// Uses the same key saveProfile writes, so a single-value setter and a later whole-profile
		// save overwrite each other.
		putAndCommit("age", age);
	}

	public void setCountry(String country)
	{
		putAndCommit("country", country);
	}

	public void setInterests(String interests)
	{
		putAndCommit("interests", interests);
	}

	public void setRelationship(String relationship)
	{
		putAndCommit("relationship", relationship);
	}

	public void setFriendsOnly(String friendsonly)
	{
		putAndCommit("friendsonly", friendsonly);
	}

	public void setPublicProfile(String publicprofile)
	{
		putAndCommit("publicprofile", publicprofile);
	}

	public void setAlloVideoCall(String alloevideocall)
	{
		putAndCommit("alloevideocall", alloevideocall);
	}

	public void setAllowVoiceCall(String allowvoicecall)
	{
		putAndCommit("allowvoicecall", allowvoicecall);
	}

	public void setReceieveNotification(String receivenotifivcation)
	{
		// Despite its spelling, this setter writes the key that getReceiveNotification reads.
		putAndCommit("receivenotifivcation", receivenotifivcation);
	}

	public void setShowMyLoc(String showmyloc)
	{
		putAndCommit("showmyloc", showmyloc);
	}

	public void setShowMeOnline(String showmeonline)
	{
		putAndCommit("showmeonline", showmeonline);
	}

	public String getUserKey()
	{
		return preferences.getString("userkey", "");
	}

	public void setUserKey(String userkey)
	{
		// "userkey" has its getter just above. The "key" that setKey writes has no getter in this
		// class.
		putAndCommit("userkey", userkey);
	}

	public void setKey(String key)
	{
		putAndCommit("key", key);
	}

	public String getVerificationToken()
	{
		return preferences.getString("verificationtoken", "");
	}

	/** The screen the user has open, compared with ChatConstants.contactsChatKey. */
	public String getActiveChat()
	{
		return preferences.getString("activechat", "");
	}

	public void setActiveChat(String activechat)
	{
		// Read by getActiveChat above; a missing value reads as "".
		putAndCommit("activechat", activechat);
	}

	// The last unseen chat, for the alert shown when the service comes up (MainPostRunnable).
	public String getLastDate()
	{
		return preferences.getString("lastdate", "");
	}

	public void setLastDate(String lastdate)
	{
		// Paired with getLastDate; getLastUserId and setLastUserId below work the same way under
		// "lastuserid".
		putAndCommit("lastdate", lastdate);
	}

	public String getLastUserId()
	{
		return preferences.getString("lastuserid", "");
	}

	public void setLastUserId(String lastuserid)
	{
		putAndCommit("lastuserid", lastuserid);
	}

	public void setNotified(String notified)
	{
		putAndCommit("notified", notified);
	}

	public void setFlagged(String flagged)
	{
		putAndCommit("flagged", flagged);
	}

	// Set once at check-in.
	public void setUserData(String networkNumber, String phoneNumber, String extra)
	{
		editor.putString("networknumber", networkNumber);
		// Shares the "phonenumber" key with setPhoneNumber, so the later commit wins. getPhone and
		// getCountryIso read this value.
		editor.putString("phonenumber", phoneNumber);
		editor.putString("userdata", extra);
		editor.commit();
	}

	public void setStatusText(String statustext)
	{
		putAndCommit("statustext", statustext);
	}

	public void setNotificationTone(String tone)
	{
		putAndCommit("notificationtone", tone);
	}

	public void setGroupTone(String tone)
	{
		putAndCommit("grouptone", tone);
	}

	public void setLastSeenSetting(String setting)
	{
		putAndCommit("lastseensetting", setting);
	}

	public void setProfileSetting(String setting)
	{
		putAndCommit("profilesetting", setting);
	}

	public void setProfilePicture(String picture)
	{
		putAndCommit("profilepicture", picture);
	}

	public void setChatProfile(String profile)
	{
		putAndCommit("chatprofile", profile);
	}

	public void setDbStatus(DatabaseStatus status)
	{
		// A null status throws NullPointerException before anything is put.
		putAndCommit("dbstatus", status.name());
	}

	/** The profile saved at check-in (the same twelve values as saveProfile). */
	public void saveSettings(String profileEntry, String age, String country, String interests, String relationship, String friendsonly,
			String publicprofile, String alloevideocall, String allowvoicecall, String receivenotifivcation, String showmyloc, String showmeonline)
	{
		// Arguments are passed by position, so this parameter list must stay in saveProfile's
		// order or values land under the wrong keys.
		saveProfile(profileEntry, age, country, interests, relationship, friendsonly, publicprofile, alloevideocall, allowvoicecall,
				receivenotifivcation, showmyloc, showmeonline);
	}

	/**
	 * Every setter below routes through this helper, which keeps the same one-commit-per-call rule
	 * as the setters above.
	 */
	private void putAndCommit(String key, String value)
	{
		editor.putString(key, value);
		editor.commit();
	}

	// Rebuilds a string from the encoded table, one byte per step
	private static String decodeKey(byte key1, byte key2, int key3)
	{
		// Per call, a derived key depends only on the three arguments and this table.
		byte[] table = encodedKeyTable;
		// The first character's code is 117 minus key1. Every later character is reached from the
		// one before it.
		int current = 117 - key1;
		// The output has 13 minus key2 characters. When key2 is 13, the first store in the loop
		// throws ArrayIndexOutOfBoundsException; when key2 is above 13, allocating the array
		// throws NegativeArraySizeException.
		int length = 13 - key2;
		int written = 0;
		// Table reads start at 48 minus key3 and use length minus one entries. Every index read
		// must lie within the 52 entries, or the loop throws ArrayIndexOutOfBoundsException.
		int index = 48 - key3;
		byte[] decoded = new byte[length];

		if (table == null) {
			current = index + length - 19;
			index++;
		}

		while (true) {
			// The byte cast keeps the low eight bits of the running value.
			decoded[written++] = (byte) current;
			if (written == length) {
				// String(byte[], int) uses the int as each char's high byte. With 0, every byte
				// maps straight to a char and no charset is applied, so negative bytes become
				// chars 128 to 255. intern returns the single pooled instance.
				return new String(decoded, 0).intern();
			}
			// Each table entry holds a step plus 19. For example, an entry of 20 makes the next
			// character one code higher than the last, and an entry of 17 makes it two lower.
			current = current + table[index] - 19;
			index++;
		}
	}
}
