// Stand-in for the HTTP library's string callback (com.ys.soul.callback.StringCallback): delivers the reply body
// as text.
package com.ys.soul.callback;

import okhttp3.ResponseBody;

public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        return body == null ? "" : body.string();
    }
}
