/*
 * Runs for the fragment's online-status task, updating the empty state and then refreshing the
 * adapter, the same two steps that HideProgressTask starts with.
 */
package app.chat;

class RefreshTask implements Runnable {
    final FriendsContactFragment.OnlineStatusTask owner;

    RefreshTask(FriendsContactFragment.OnlineStatusTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.updateEmptyState();
        owner.fragment.refreshAdapter();
    }
}
