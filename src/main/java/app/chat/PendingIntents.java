/*
 * Forwards to PendingIntent.getActivities, which builds a PendingIntent that launches the given
 * intents with this request code and flags.
 */
package app.chat;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

class PendingIntents
{
    public static PendingIntent getActivities(Context context, int requestCode, Intent[] intents, int flags)
    {
        return PendingIntent.getActivities(context, requestCode, intents, flags);
    }
}
