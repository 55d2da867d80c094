/*
 * Schedules one delayed delivery check for a message. A constructor starts an AsyncTask that packs
 * the message id, optional caller id and token into a JSON string. Its onPostExecute unpacks them
 * and arms a one-shot Timer. Seven seconds later the check is posted to the UI thread as a
 * DeliveryCheckRunnable built from a DeliveryCheckTimerTask. The context given to the constructor
 * must be an Activity, because the timer task casts it in order to reach that activity's UI
 * thread.
 */
package com.welvebex.welvebex.messages;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import app.chat.ChatConstants;
import app.chat.ChatDatabase;
import app.chat.DeliveryCheckRunnable;
import app.chat.UserPrefs;

import org.json.JSONObject;

public class CheckDelivered extends BroadcastReceiver {
    public ChatDatabase messageStore;
    public UserPrefs sender;

    Context context;

    /**
     * Passes null as the caller id; with org.json a null put value leaves the key out, so
     * scheduleCheck finds no caller id later.
     */
    public CheckDelivered(Context context, String messageId, String token) {
        this.context = context;
        messageStore = ChatDatabase.getInstance(context);
        sender = new UserPrefs(context);
        new DeliveryCheckTask().execute(new String[]{messageId, null, token});
    }

    public CheckDelivered(Context context, String messageId, String callerId, String token) {
        this.context = context;
        messageStore = ChatDatabase.getInstance(context);
        sender = new UserPrefs(context);
        new DeliveryCheckTask().execute(new String[]{messageId, callerId, token});
    }

    class DeliveryCheckTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] values) {
            String payload = buildPayload((String[]) values);

            return payload;
        }

        @Override
        protected void onPostExecute(Object val) {
            scheduleCheck((String) val);
        }

        /**
         * Errors while putting are ignored, and whatever was built is still returned.
         */
        protected String buildPayload(String... message) {
            String mid = message[0];
            String callerId = message[1];
            String token = message[2];

            JSONObject json = new JSONObject();
            try {
                json.put(ChatConstants.messageIdKey, mid);
                json.put("qbcustomobject", callerId);
                json.put(ChatConstants.tokenKey, token);
            } catch (Exception e) {

            }
            return json.toString();
        }

        /**
         * The message id and token are read with getString, which throws if the key is absent. For
         * example, a null token leaves no token key, so getString throws and the catch swallows
         * it; callerId then stays null even if one was given. The check is scheduled either way,
         * possibly with null fields.
         */
        protected void scheduleCheck(String payload) {
            String mid = null;
            String callerId = null;
            String token = null;
            try {
                if (payload != null) {
                    JSONObject json = new JSONObject(payload);
                    mid = json.getString(ChatConstants.messageIdKey);
                    token = json.getString(ChatConstants.tokenKey);
                    if (json.has("qbcustomobject"))
                        callerId = json.getString("qbcustomobject");
                }

            } catch (Exception e) {

            }

            final DeliveryCheckTimerTask dcTask = new DeliveryCheckTimerTask(mid, callerId, token);
            final Timer timer = new Timer();
            // The timer is cancelled in finally after its single run, so its background thread
            // ends even if the check throws.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        dcTask.run();
                    } finally {
                        timer.cancel();
                    }
                }
            }, TimeUnit.SECONDS.toMillis(7));
        }

    }

    public class DeliveryCheckTimerTask extends TimerTask {
        public String messageId;
        String callerId;
        public String token;

        public DeliveryCheckTimerTask(String msgId, String callerIdq, String token) {
            messageId = msgId;
            callerId = callerIdq;
            this.token = token;
        }

        public static CheckDelivered getOuter(DeliveryCheckTimerTask task) {
            return task.outer();
        }

        CheckDelivered outer() {
            return CheckDelivered.this;
        }

        /**
         * This runs on the Timer thread, so the work is handed to the activity's UI thread; a
         * context that is not an Activity fails here with ClassCastException.
         */
        public void run() {
            Activity act = (Activity) context;
            act.runOnUiThread(new DeliveryCheckRunnable(this));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
