/*
 * Static registry for sign-in. A public builder that takes SignInOptions and an internal builder
 * that takes no options each get their own client key and Api instance. It also exposes a
 * SignInApiImpl through the SignInExtension type.
 */
package app.chat;

import com.google.android.gms.common.api.Api;

public final class SignInApi {
    public static final Api.ClientKey<SignInClientImpl> clientKey = new Api.ClientKey<>();
    public static final Api.ClientKey<SignInClientImpl> internalClientKey = new Api.ClientKey<>();
    public static final Api.zza<SignInClientImpl, SignInOptions> clientBuilder = new SignInClientBuilder();
    static final Api.zza<SignInClientImpl, Api.ApiOptions.NoOptions> internalClientBuilder = new InternalSignInClientBuilder();
    public static final Api<SignInOptions> api = new Api<>("SignIn.API", clientBuilder, clientKey);
    public static final Api<Api.ApiOptions.NoOptions> internalApi = new Api<>("SignIn.INTERNAL_API", internalClientBuilder, internalClientKey);
    public static final SignInExtension apiImpl = new SignInApiImpl();
}
