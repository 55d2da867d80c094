/*
 * Runs on the java.util.Timer thread and hands the expiry to DelayedCallback.onTimer.
 */
package app.chat;

import java.util.TimerTask;

class TimerTaskAdapter extends TimerTask
{
	final DelayedCallback owner;

	TimerTaskAdapter(DelayedCallback owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.onTimer();
	}
}
