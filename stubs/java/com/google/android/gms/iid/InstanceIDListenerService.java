// Stand-in for the Play Services instance-ID listener service (Play Services is not served):
// no token refreshes ever come, so a handed-on message is dropped.
package com.google.android.gms.iid;

import android.os.Message;

public class InstanceIDListenerService {
    public static void ˊ(InstanceIDListenerService service, Message message, MessengerCompat replyTo) {
    }
}
