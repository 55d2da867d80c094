/*
 * AsyncTask whose background step only posts a SaveProfileRunnable to the UI thread and returns
 * null. All group-saving work happens in that runnable, and the post-execute hook does nothing.
 */
package app.chat;

import android.os.AsyncTask;

class SaveProfileTask extends AsyncTask {
	private final String groupName;
	final GroupMembersFragment fragment;

	SaveProfileTask(GroupMembersFragment groupMembersFragment, String str) {
		fragment = groupMembersFragment;
		groupName = str;
	}

	protected String postToUiThread(String[] params) {
		fragment.getActivity().runOnUiThread(
				new SaveProfileRunnable(this, groupName));
		return null;
	}

	protected void onUploadDone(String result) {
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object[] arg) {
		return postToUiThread((String[]) arg);
	}

	@Override
	protected void onPostExecute(Object object) {
		onUploadDone((String) object);
	}
}
