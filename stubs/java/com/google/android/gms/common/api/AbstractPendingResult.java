// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.common.api;

import android.os.Looper;

/** Holds the result of a call once it is set. */
public abstract class AbstractPendingResult<R extends Result> implements PendingResult<R> {
    private final Looper looper;
    private R result;

    protected AbstractPendingResult(Looper looper) {
        this.looper = looper;
    }

    protected abstract R createFailedResult(Status status);

    public final void setResult(R result) {
        this.result = result;
    }
}
