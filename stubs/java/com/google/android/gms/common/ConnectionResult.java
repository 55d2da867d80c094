// Stand-in for the Play Services connection result codes (Play Services is not served).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
