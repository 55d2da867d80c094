package app.chat;

/** What an AlarmScheduler is given to keep while its alarm is set (ContactSync's retry). */
public interface AlarmCallback {
}
