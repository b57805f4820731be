/*
 * Same shape as XY2CodeCallback: success carries a string, and fail carries nothing.
 */
package com.xy.common.xysdk.Interface;

/**
 * Continuation of a login after an extra verification; success("0") means the step passed.
 */
public interface XY2LoginCallBack {
    void success(String data);

    void fail();
}
