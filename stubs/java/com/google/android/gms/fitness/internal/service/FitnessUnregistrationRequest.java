// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.fitness.internal.service;

import com.google.android.gms.fitness.data.DataSource;

/** Holds the values it was built with. */
public class FitnessUnregistrationRequest {
    private final int versionCode;
    private final DataSource dataSource;

    public FitnessUnregistrationRequest(int versionCode, DataSource dataSource) {
        this.versionCode = versionCode;
        this.dataSource = dataSource;
    }

    public DataSource ˊ() {
        return dataSource;
    }

    public int ˋ() {
        return versionCode;
    }
}
