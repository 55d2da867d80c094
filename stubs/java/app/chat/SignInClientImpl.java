// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.common.internal.zze;
import com.google.android.gms.common.internal.zzq;

import java.util.Set;
import java.util.concurrent.ExecutorService;

/** The sign-in client. There is no sign-in service behind this stand-in: every call does nothing. */
public class SignInClientImpl implements SignInClient {
    private final Context context;
    private final Looper looper;
    private final boolean requireClientSettings;
    private final zze settings;
    private final SignInOptions options;
    private final ExecutorService executor;

    public SignInClientImpl(Context context, Looper looper, boolean requireClientSettings, zze settings,
            SignInOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
            GoogleApiClient.OnConnectionFailedListener failedListener, ExecutorService executor) {
        this.context = context;
        this.looper = looper;
        this.requireClientSettings = requireClientSettings;
        this.settings = settings;
        this.options = options;
        this.executor = executor;
    }

    @Override
    public void connectWithScopes(IAccountAccessor accountAccessor, Set<Scope> scopes, SignInCallbacks callbacks) {
    }

    @Override
    public void close() {
        executor.shutdown();
    }

    @Override
    public void handleResponse(zzq response) {
    }

    @Override
    public void open() {
    }

    @Override
    public void setAccountAccessor(IAccountAccessor accountAccessor, boolean offline) {
    }
}
