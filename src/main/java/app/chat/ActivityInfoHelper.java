/*
 * Returns the parent activity name declared for the given ActivityInfo.
 */
package app.chat;

import android.content.pm.ActivityInfo;

class ActivityInfoHelper {

	public static String getParentActivityName(ActivityInfo activityInfo) {
		return activityInfo.parentActivityName;
	}

}
