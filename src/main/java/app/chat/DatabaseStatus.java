package app.chat;

/** Whether the own profile saved on the phone is also saved on the server (UserPrefs.setDbStatus). */
public enum DatabaseStatus {
    SYNCED,
    NOT_SYNCED_PROFILE_ONLY
}
