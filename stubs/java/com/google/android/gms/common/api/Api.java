// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

/** Names an API and holds the builder of its client and the key the client is found under. */
public final class Api<O> {
    private final String name;
    private final zza<?, O> clientBuilder;
    private final ClientKey<?> clientKey;

    public <C extends Client> Api(String name, zza<C, O> clientBuilder, ClientKey<C> clientKey) {
        this.name = name;
        this.clientBuilder = clientBuilder;
        this.clientKey = clientKey;
    }

    public interface ApiOptions {
        final class NoOptions implements ApiOptions {
            private NoOptions() {
            }
        }
    }

    public interface Client {
    }

    public interface zza<C extends Client, O> {
        int getPriority();

        C zza(Context context, Looper looper, com.google.android.gms.common.internal.zze settings, O options,
                GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener);
    }

    public static final class ClientKey<C extends Client> {
        public ClientKey() {
        }
    }
}
