/*
 * Receives push broadcasts and routes them. onReceive sets up the notification helper and
 * preferences and calls handlePush. handlePush drops the push unless the stored account flags
 * match a decoded value and notifications are enabled. Call-type pushes, whose type equals a
 * decoded value or "5", become a missed-call notification when they are ten or more minutes old.
 * Otherwise they are handed to ChatService or MainActivity for a known caller while the app is in
 * the background. Every other push starts ChatService if it is not running and goes to
 * GCMIntentService under a wake lock that service releases.
 */
package com.welvebex.welvebex.messages;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.MainActivity;
import com.welvebex.welvebex.services.ChatService;

import java.util.Random;

import app.chat.ChatConstants;
import app.chat.ChatDateUtils;
import app.chat.NotificationHelper;
import app.chat.UserPrefs;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    NotificationHelper notifier;

    Context context;

    UserPrefs session;


    private static int cipherSeed = 0xD0;


    private static final byte[] scrambledBytes = new byte[]{0x0B, (byte) 0xE5, 0x54, (byte) 0x9D, 0x05, (byte) 0xFE,
            (byte) 0xF5, 0x0C, 0x05, (byte) 0xF7, (byte) 0xF5, 0x0B, (byte) 0xFD, 0x06, (byte) 0xFB,
            (byte) 0xF9, (byte) 0xFB, (byte) 0xF2, 0x0E, 0x00, (byte) 0xF6, 0x06,
            (byte) 0xFF, (byte) 0xFB, (byte) 0xFB};

    // Rebuilds a string by summing consecutive deltas from scrambledBytes
    private static String decodeString(byte indexSeed, byte lengthSeed, byte valueSeed) {
        // The output length is lengthSeed plus 1, and the first byte is valueSeed times 3 plus 49.
        // Each later byte adds the delta at the next index, starting at indexSeed plus 5, because
        // a is incremented before it is read. For example, lengthSeed 2 gives 3 bytes built with
        // the deltas at indexSeed plus 5 and plus 6.
        int a = indexSeed + 4;
        byte[] b = scrambledBytes;
        int i = 0;
        int j = valueSeed * 3 + 49;
        int length = lengthSeed + 1;
        byte[] string = new byte[length];
        if (b == null) {
            j += a;
        }
        for (; ; ) {
            a++;
            string[i] = (byte) j;
            if (++i == length) {
                break;
            }
            j += b[a];
        }
        String vName = new String(string, 0);
        return vName;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        notifier = new NotificationHelper(context);
        session = new UserPrefs(context);
        this.context = context;

        intent.getStringExtra("registration_id");

        handlePush(intent.getExtras(), intent);

        // Marks the ordered broadcast as handled.
        setResultCode(Activity.RESULT_OK);
    }


    public void handlePush(Bundle bnd, Intent intent) {
        // Any exception, such as one from a null bundle, ends handling silently, so the push is
        // neither shown nor forwarded.
        try {
            String datesent = bnd.getString("datesent");

            String callerId = bnd.getString("callerqbid");

            bnd.getString(decodeString(scrambledBytes[22], (byte) -scrambledBytes[15], (byte) 21).intern());

            byte key = scrambledBytes[7];
            bnd.getString(decodeString(key, (byte) (key - 4), (byte) 22).intern());
            byte key2 = scrambledBytes[13];
            bnd.getString(decodeString(key2, key2, (byte) 18).intern());

            // if there wasn't a registered number or there was but hasn't been
            // verified
            // to belong to user
            if(!session.getIsNumberVerified().equals(decodeString((byte) 20, scrambledBytes[19], scrambledBytes[19]).intern())
                    || !session.getIsUserRegistered().equals(decodeString((byte) 20, scrambledBytes[19], scrambledBytes[19]).intern())
                    || !session.getReceiveNotification().equals(ChatConstants.enabledValue))
            {
                return;
            }

           if(bnd != null)
           {
        	   String thevalue=bnd.getString("type");
        	   boolean chk=false;
        	    if(thevalue != null)
        	    {
        	       chk=thevalue.equals(decodeString((byte) 20, scrambledBytes[19], scrambledBytes[19]).intern());
        	    }
             if ((bnd.getString("type") != null)
                    && (chk || bnd.getString("type").equals("5"))) {
                // nextInt(90) gives 0 to 89, so ids run from 10 to 99; a random id keeps separate
                // missed-call notifications from replacing each other unless two ids collide.
                int NOTIF_ID = new Random().nextInt(90) + 10;
                // Below Jelly Bean, call-type pushes reach the return below without any action.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                	
                	String curDateTime= ChatDateUtils.currentDateTimeUtc();
                	// old push: report it as a missed call
                   if(ChatDateUtils.minutesBetween(Uri.decode(datesent),curDateTime)>=10)
                   {
                	   
                   // && binds tighter than ||, so a group record alone is enough. For example, a
                   // push sent 12 minutes ago from a blocked caller with no group record returns
                   // without a notification.
                   if(App.getInstance().hasChat(callerId) && !App.getInstance().isBlocked(callerId) || App.getInstance().hasGroupRecord(callerId))
                   {
                    notifier.showNotification(context.getResources().getString(R.string.cll_missed_call), context.getResources().getString(R.string.key_cll_missed_from) + " " + App.getInstance().getDisplayName(callerId), NOTIF_ID);
                   }
		      	   return;
                   }
                   
                   // Fresh calls are acted on only while the app is in the background; in the
                   // foreground, or for an unknown or blocked caller, the push is dropped.
                   if (((App.getInstance().hasChat(callerId) && !App.getInstance().isBlocked(callerId)) || App.getInstance().hasGroupRecord(callerId)) && App.getInstance().isAppInBackground(App.getAppContext())) {
                	            // hand the push to the running chat service
                	            if(isServiceRunning(ChatService.class, context))
                	            {
                                    ComponentName componentName = new ComponentName(context.getPackageName(), ChatService.class.getName());
                                   // The original intent is retargeted at ChatService so the
                                   // service receives the push extras; startWakefulService holds a
                                   // wake lock until the service completes the intent.
                                   startWakefulService(context, (intent.setComponent(componentName)));
                   			    return;
                	            }
                	            else {

                                    // otherwise open the main activity
                                    Intent cintent = new Intent(context, MainActivity.class);
                                    // NEW_TASK is required because the activity is started from a
                                    // receiver rather than from an activity.
                                    cintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.getApplicationContext().startActivity(cintent);
                                    return;
                                }
                	          }
                	        }
                return;
               }
             }

            // any other push starts the chat service if it isn't running
            if (!isServiceRunning(ChatService.class, context)) {
                ComponentName componentName = new ComponentName(context.getPackageName(), ChatService.class.getName());
                // setComponent changes the original intent, so the copy below starts from it and
                // then overrides the component with GCMIntentService.
                startWakefulService(context, (intent.setComponent(componentName)));
            }
            // and goes on to GCMIntentService, which shows it and releases its wake lock
            startWakefulService(context, new Intent(intent).setComponent(new ComponentName(context, GCMIntentService.class)));
        } catch (Exception e) {
        }
    }


    private boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A service matches when its class name equals the given class's name, checked across the
        // running services that ActivityManager reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
