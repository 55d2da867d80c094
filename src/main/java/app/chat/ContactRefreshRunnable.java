/*
 * When run, updates the owning fragment's empty view and then refreshes its list, reaching the
 * fragment through the task.
 */
package app.chat;

class ContactRefreshRunnable implements Runnable
{
	final FavoritesFragment.UpdateOnlineStatusTask task;

	ContactRefreshRunnable(FavoritesFragment.UpdateOnlineStatusTask statusTask)
	{
		task = statusTask;
	}

	@Override
	public void run()
	{
		task.fragment.updateEmptyView();
		task.fragment.refreshList();
	}
}
