// Stand-in for the HTTP library's bitmap callback (com.ys.soul.callback.BitmapCallback): decodes the reply body
// as a Bitmap (null when the bytes are not an image).
package com.ys.soul.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import okhttp3.ResponseBody;

public abstract class BitmapCallback extends AbsCallback<Bitmap> {

    @Override
    public Bitmap convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        return body == null ? null : BitmapFactory.decodeStream(body.byteStream());
    }
}
