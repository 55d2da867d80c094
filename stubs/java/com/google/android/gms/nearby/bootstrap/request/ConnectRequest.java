// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.nearby.bootstrap.request;

import android.os.IBinder;
import com.google.android.gms.nearby.bootstrap.Device;

/** Holds the values it was built with. */
public class ConnectRequest {
    public final int ˊ;
    private final Device device;
    private final String name;
    private final String description;
    private final byte deviceType;
    private final long timeoutMillis;
    private final String token;
    private final IBinder connectionListener;
    private final IBinder dataListener;
    private final IBinder callback;

    public ConnectRequest(int versionCode, Device device, String name, String description, byte deviceType, long timeoutMillis, String token, IBinder connectionListener, IBinder dataListener, IBinder callback) {
        this.ˊ = versionCode;
        this.device = device;
        this.name = name;
        this.description = description;
        this.deviceType = deviceType;
        this.timeoutMillis = timeoutMillis;
        this.token = token;
        this.connectionListener = connectionListener;
        this.dataListener = dataListener;
        this.callback = callback;
    }

    public Device ˊ() {
        return device;
    }

    public String ˋ() {
        return name;
    }

    public String ˎ() {
        return description;
    }

    public IBinder ʼ() {
        return connectionListener;
    }

    public IBinder ʽ() {
        return dataListener;
    }

    public IBinder ͺ() {
        return callback;
    }

    public byte ˏ() {
        return deviceType;
    }

    public long ᐝ() {
        return timeoutMillis;
    }

    public String ʻ() {
        return token;
    }
}
