// Stand-in for Google Play services: the in-process server works out the result at once; the
// callback gets it on the main thread, as the real client delivers it.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    /** Blocks until the result is there, for background threads. */
    public R await() {
        return result;
    }
}
