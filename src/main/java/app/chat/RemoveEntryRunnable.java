/*
 * Runnable that removes one group, by id, from the fragment's list and from the app-wide
 * outgoing-messages map, then refreshes the adapter.
 */
package app.chat;

import com.welvebex.welvebex.App;

class RemoveEntryRunnable implements Runnable {
    final GroupContactsFragment owner;
    private final String groupId;

    RemoveEntryRunnable(GroupContactsFragment owner, String groupId) {

        this.owner = owner;
        this.groupId = groupId;
    }

    @Override
    public void run() {
        // The map lookup must come before the map removal below; in the reverse order, the list
        // would be asked to remove null.
        owner.groups.remove(App.getInstance().getOutgoingMessages().get(groupId));
        App.getInstance().getOutgoingMessages().remove(groupId);
        owner.groupsById = App.getInstance().getOutgoingMessages();
        owner.refreshAdapter();
    }
}
