// Stand-in for the Play Services messenger wrapper (Play Services is not served): holds the
// message's reply-to messenger.
package com.google.android.gms.iid;

import android.os.Message;
import android.os.Messenger;

public class MessengerCompat {
    final Messenger messenger;

    MessengerCompat(Messenger messenger) {
        this.messenger = messenger;
    }

    public static MessengerCompat ˊ(Message message) {
        return new MessengerCompat(message.replyTo);
    }
}
