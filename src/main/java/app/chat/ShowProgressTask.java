/*
 * Runs for the fragment's contact-load task and makes the loading view visible; HideProgressTask
 * is the step that sets it back to GONE.
 */
package app.chat;

import android.view.View;

// Show progress task
class ShowProgressTask implements Runnable {
    final FriendsContactFragment.ContactLoadTask owner;

    ShowProgressTask(FriendsContactFragment.ContactLoadTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.loadingView.setVisibility(View.VISIBLE);
    }
}
