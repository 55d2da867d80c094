/*
 * Runs when the fragment's contact-load task finishes its visible work. It updates the empty
 * state, refreshes the adapter, clears the app's group-member set for the key from buildKey(0, 0,
 * 0) and hides the loading view, which ShowProgressTask made visible.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.App;

// Hide progress task
class HideProgressTask implements Runnable {
    final FriendsContactFragment.ContactLoadTask owner;

    HideProgressTask(FriendsContactFragment.ContactLoadTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.updateEmptyState();
        owner.fragment.refreshAdapter();
        App.getInstance().clearGroupMembers(buildKey((short)0, 0, 0).intern());
        owner.fragment.loadingView.setVisibility(View.GONE);
    }
    private static final byte[] key = new byte[] {127, 7, -116, -123};
    private static int seed = 160;
    /**
     * Builds a string of minus * 2 + 1 characters, starting from plus * 4 + 51 and adding key
     * bytes from index 4 - multi * 2. The call here passes minus = 0, so the result has one
     * character and the loop returns before reading the key table.
     */
    private static String buildKey(short plus, int multi, int minus) {
        byte[] keyBytes = key;
        int i = 4 - multi * 2;
        int index = 0;
        int current = plus * 4 + 51;
        int length = minus * 2 + 1;
        byte[] bytes = new byte[length];
        if (keyBytes == null) {
            int start = i;
            i++;
            current = start + current;
        }
        while (true) {
            bytes[index++] = (byte) current;
            if (index == length) {
                return new String(bytes, 0);
            }
            byte step = keyBytes[i];
            i++;
            current += step;
        }
    }
}
