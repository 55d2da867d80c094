/*
 * Operations a sign-in client adds to Api.Client: opening and closing, connecting with requested
 * scopes and callbacks, setting an account accessor and handling a zzq response.
 */
package app.chat;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.common.internal.zzq;

import java.util.Set;

public interface SignInClient extends Api.Client {
    void connectWithScopes(IAccountAccessor iAccountAccessor, Set<Scope> scopes, SignInCallbacks signInCallbacks);

    void close();

    void handleResponse(zzq response);

    void open();

    void setAccountAccessor(IAccountAccessor iAccountAccessor, boolean z);
}
