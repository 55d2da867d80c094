// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.location.places;

import android.content.Context;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.common.api.AbstractPendingResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

/** The callbacks the places service answers through; each wraps the call it completes. */
public class zzm {
    private final AbstractPendingResult<Status> call;
    private final Context context;

    public zzm(zza call) {
        this(call, null);
    }

    public zzm(zzf call) {
        this(call, null);
    }

    public zzm(zzc call, Context context) {
        this((AbstractPendingResult<Status>) call, context);
    }

    public zzm(zzd call, Context context) {
        this((AbstractPendingResult<Status>) call, context);
    }

    private zzm(AbstractPendingResult<Status> call, Context context) {
        this.call = call;
        this.context = context;
    }

    /** An autocomplete call. */
    public static abstract class zza extends AbstractPendingResult<Status> {
        protected zza(Api.ClientKey<?> key, GoogleApiClient client) {
            super(Looper.getMainLooper());
        }

        protected abstract void zza(Api.Client client) throws RemoteException;

        @Override
        protected Status createFailedResult(Status status) {
            return status;
        }
    }

    /** A call answered with places. */
    public static abstract class zzc extends AbstractPendingResult<Status> {
        protected zzc(Api.ClientKey<?> key, GoogleApiClient client) {
            super(Looper.getMainLooper());
        }

        protected abstract void zza(Api.Client client) throws RemoteException;

        @Override
        protected Status createFailedResult(Status status) {
            return status;
        }
    }

    /** A call answered with place likelihoods. */
    public static abstract class zzd extends AbstractPendingResult<Status> {
        protected zzd(Api.ClientKey<?> key, GoogleApiClient client) {
            super(Looper.getMainLooper());
        }

        protected abstract void zza(Api.Client client) throws RemoteException;

        @Override
        protected Status createFailedResult(Status status) {
            return status;
        }
    }

    /** A call answered with a status. */
    public static abstract class zzf extends AbstractPendingResult<Status> {
        protected zzf(Api.ClientKey<?> key, GoogleApiClient client) {
            super(Looper.getMainLooper());
        }

        protected abstract void zza(Api.Client client) throws RemoteException;

        @Override
        protected Status createFailedResult(Status status) {
            return status;
        }
    }
}
