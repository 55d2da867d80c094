/*
 * Navigation callback for the favorites action bar header; all three of its hooks do nothing.
 */
package app.chat;

class FavoritesSyncListener implements NavigationCallback {
    final FavoritesFragment owner;

    FavoritesSyncListener(FavoritesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDone() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError() {
    }
}
