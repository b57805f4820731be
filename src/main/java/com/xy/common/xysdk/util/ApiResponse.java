/*
 * A plain holder filled from a reply: ret is the status code, msg its text, data the untyped
 * payload.
 */
package com.xy.common.xysdk.util;

/** A POST reply of XYHttpUtils: {"ret": int, "msg": string, "data": any}. */
public class ApiResponse {

    public int ret;
    public String msg;
    public Object data;

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
