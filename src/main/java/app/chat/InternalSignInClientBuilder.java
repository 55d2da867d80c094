/*
 * Builds sign-in clients for the internal sign-in API, which takes no options. zza casts its
 * options argument to NoOptions and delegates to createClient. createClient ignores those options
 * and always uses SignInOptions.DEFAULT, passes false as the third constructor argument, and gives
 * each client its own new single-thread executor.
 */
package app.chat;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.zze;

import java.util.concurrent.Executors;

final class InternalSignInClientBuilder implements Api.zza {
    InternalSignInClientBuilder() {
    }

    /**
     * Reports the largest int value as this builder's priority.
     */
    @Override
    public int getPriority() {
        return Integer.MAX_VALUE;
    }

    @Override
    public Api.Client zza(Context context, Looper looper, zze zze, Object obj, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        return createClient(context, looper, zze, (Api.ApiOptions.NoOptions) obj, connectionCallbacks, onConnectionFailedListener);
    }

    public SignInClientImpl createClient(Context context, Looper looper, zze zze, Api.ApiOptions.NoOptions noOptions, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        SignInOptions signInOptions = SignInOptions.DEFAULT;
        return new SignInClientImpl(context, looper, false, zze, signInOptions, connectionCallbacks, onConnectionFailedListener, Executors.newSingleThreadExecutor());
    }
}
