// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.common.internal;

import android.accounts.Account;
import android.view.View;

import java.util.Map;
import java.util.Set;

/** Client settings handed to an API client builder. */
public class zze {
    private final Account account;
    private final Set<?> scopes;
    private final Map<?, ?> apiSettings;
    private final int gravityForPopups;
    private final View viewForPopups;
    private final String realClientPackageName;
    private final String realClientClassName;
    private final Object signInOptions;

    public zze(Account account, Set<?> scopes, Map<?, ?> apiSettings, int gravityForPopups, View viewForPopups,
            String realClientPackageName, String realClientClassName, Object signInOptions) {
        this.account = account;
        this.scopes = scopes;
        this.apiSettings = apiSettings;
        this.gravityForPopups = gravityForPopups;
        this.viewForPopups = viewForPopups;
        this.realClientPackageName = realClientPackageName;
        this.realClientClassName = realClientClassName;
        this.signInOptions = signInOptions;
    }
}
