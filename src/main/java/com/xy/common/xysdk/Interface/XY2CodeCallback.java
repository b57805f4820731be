/*
 * Two outcomes: success with a data string, or fail with no details.
 */
package com.xy.common.xysdk.Interface;

/**
 * Result of an SMS send or an extra verification step. success carries a verifyId or a status.
 */
public interface XY2CodeCallback {
    void success(String data);

    void fail();
}
