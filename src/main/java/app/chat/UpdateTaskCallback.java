package app.chat;

/** Hears UploadImageTask: whether the upload went through, and the name it was stored under. */
public interface UpdateTaskCallback {
	void onTaskCompleted(boolean status, String filename);
}
