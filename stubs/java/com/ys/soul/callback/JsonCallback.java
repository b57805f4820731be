// Stand-in for the HTTP library's JSON callback (com.ys.soul.callback.JsonCallback): parses the reply body with
// Gson into the type captured by the TypeToken (a String type gets the raw body).
package com.ys.soul.callback;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import okhttp3.ResponseBody;

public abstract class JsonCallback<T> extends AbsCallback<T> {
    private final Type type;

    public JsonCallback(TypeToken<T> token) {
        this.type = token.getType();
    }

    @SuppressWarnings("unchecked")
    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        String text = body == null ? "" : body.string();
        if (type == String.class) {
            return (T) text;
        }
        T data = new Gson().fromJson(text, type);
        if (data == null) {
            throw new JsonParseException("empty body");
        }
        return data;
    }
}
