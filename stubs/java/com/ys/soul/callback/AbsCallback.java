// Stand-in for the HTTP library's callback base (com.ys.soul.callback): converts the OkHttp reply body on the
// network thread; onSuccess / onError then run on the main thread.
package com.ys.soul.callback;

import android.util.Log;

import com.ys.soul.Soul;
import com.ys.soul.model.Response;

public abstract class AbsCallback<T> {

    /** Turns the reply body into T; a throw sends the reply to onError. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
        Log.w(Soul.TAG, "onError: " + response.getException());
    }
}
