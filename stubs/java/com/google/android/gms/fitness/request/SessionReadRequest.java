// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.fitness.request;

import android.os.IBinder;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import java.util.List;

/** Holds the values it was built with. */
public class SessionReadRequest {
    private final int versionCode;
    private final String sessionName;
    private final String sessionId;
    private final long startTimeMillis;
    private final long endTimeMillis;
    private final List<DataType> dataTypes;
    private final List<DataSource> dataSources;
    private final boolean includeSessionsFromAllApps;
    private final boolean serverQueriesEnabled;
    private final List<String> excludedPackages;
    private final IBinder callback;
    private final String packageName;

    public SessionReadRequest(int versionCode, String sessionName, String sessionId, long startTimeMillis, long endTimeMillis, List<DataType> dataTypes, List<DataSource> dataSources, boolean includeSessionsFromAllApps, boolean serverQueriesEnabled, List<String> excludedPackages, IBinder callback, String packageName) {
        this.versionCode = versionCode;
        this.sessionName = sessionName;
        this.sessionId = sessionId;
        this.startTimeMillis = startTimeMillis;
        this.endTimeMillis = endTimeMillis;
        this.dataTypes = dataTypes;
        this.dataSources = dataSources;
        this.includeSessionsFromAllApps = includeSessionsFromAllApps;
        this.serverQueriesEnabled = serverQueriesEnabled;
        this.excludedPackages = excludedPackages;
        this.callback = callback;
        this.packageName = packageName;
    }

    public String ˊ() {
        return sessionName;
    }

    public int ʿ() {
        return versionCode;
    }

    public String ˋ() {
        return sessionId;
    }

    public long ʽ() {
        return startTimeMillis;
    }

    public long ʼ() {
        return endTimeMillis;
    }

    public List<DataType> ˎ() {
        return dataTypes;
    }

    public List<DataSource> ˏ() {
        return dataSources;
    }

    public boolean ͺ() {
        return includeSessionsFromAllApps;
    }

    public boolean ʻ() {
        return serverQueriesEnabled;
    }

    public List<String> ᐝ() {
        return excludedPackages;
    }

    public IBinder ι() {
        return callback;
    }

    public String ʾ() {
        return packageName;
    }
}
