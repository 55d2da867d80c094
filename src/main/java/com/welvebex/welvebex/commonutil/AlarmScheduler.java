package com.welvebex.welvebex.commonutil;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;

import app.chat.AlarmCallback;

public class AlarmScheduler extends BroadcastReceiver {
	private final String bundleKey = "MyReminderBundle";
    AlarmCallback listener;


	public AlarmScheduler() {

    }

    /**
     * Constructing this schedules a one-shot wakeup alarm delaySeconds from now that broadcasts
     * back to this receiver, carrying bundle under bundleKey.
     */
    public AlarmScheduler(Context context, Bundle bundle, int delaySeconds, AlarmCallback listener) {
        this.listener = listener;

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// AlarmManager needs a BroadcastReceiver;
		// this is where you build that Intent.
		Intent intent = new Intent(context, AlarmScheduler.class);

		// AlarmManager requires a PendingIntent (not a normal Intent),
		// and not just any PendingIntent, either;
		// it must be a BroadcastIntent (which is what getBroadcast makes).
		intent.putExtra(bundleKey, bundle);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every instance share one PendingIntent, so
		// a later schedule replaces the pending alarm and its extras.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// A negative or zero delay gives a time already past, so the alarm fires at once.
		calendar.add(Calendar.SECOND, delaySeconds);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);


	}

    public void onReceive(Context context, Intent intent) {


	}
}
