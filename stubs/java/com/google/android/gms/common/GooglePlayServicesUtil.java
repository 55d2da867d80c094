// Stand-in for the Play Services availability check (Play Services is not served): the stand-ins
// in this tree are always there, so it answers SUCCESS and the app goes on.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }
}
