/*
 * Completion callback passed to the photo picker by GroupImageClickListener; onComplete runs no
 * code.
 */
package app.chat;

class GroupImageCallback implements VoidCallback {
    final GroupImageClickListener owner;

    GroupImageCallback(final GroupImageClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete() {
    }

}
