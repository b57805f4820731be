/*
 * Gson adapter that keeps a field as raw text: read turns non-string JSON into its JSON text, and
 * write turns text back into JSON, deciding by a leading brace or bracket. Registered on a String
 * field, it lets one model accept a server value whose shape varies.
 */
package com.xy.common.xysdk.adapter;

import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads any JSON value into a String field: a string as its text, anything else (object, array,
 * number, boolean) as its JSON text, so the caller can parse it with org.json later.
 */
public class RawStringJsonAdapter extends TypeAdapter<String> {

    @Override
    public String read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            // The null token has to be consumed, or the reader would stay on it.
            in.nextNull();
            return null;
        }
        if (token == JsonToken.STRING) {
            return in.nextString();
        }
        // Consumes exactly one value: {"a":1} gives the text {"a":1}, and the number 5 gives "5".
        return JsonParser.parseReader(in).toString();
    }

    /**
     * Object and array text is written back as JSON, anything else as a string.
     */
    @Override
    public void write(JsonWriter out, String value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else if (value.startsWith("{") || value.startsWith("[")) {
            // Written unquoted, so the text must be valid JSON; a number read as "5" goes back out
            // as the string "5", not a number.
            out.jsonValue(value);
        } else {
            out.value(value);
        }
    }
}
