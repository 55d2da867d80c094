/*
 * Builds clients for the public sign-in API. zza casts its options argument to SignInOptions,
 * throwing ClassCastException for any other type, and hands off to createClient. createClient
 * passes true where the internal builder passes false, and each client gets a new single-thread
 * executor.
 */
package app.chat;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.zze;

import java.util.concurrent.Executors;

final class SignInClientBuilder implements Api.zza {
    SignInClientBuilder() {
    }

    @Override
    public int getPriority() {
        return Integer.MAX_VALUE;
    }

    @Override
    public Api.Client zza(Context context, Looper looper, zze zze, Object obj, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        return createClient(context, looper, zze, (SignInOptions) obj, connectionCallbacks, onConnectionFailedListener);
    }

    public SignInClientImpl createClient(Context context, Looper looper, zze zze, SignInOptions signInOptions, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        // Null options are treated the same as the defaults instead of being passed on as null.
        if (signInOptions == null) {
            signInOptions = SignInOptions.DEFAULT;
        }
        return new SignInClientImpl(context, looper, true, zze, signInOptions, connectionCallbacks, onConnectionFailedListener, Executors.newSingleThreadExecutor());
    }
}
