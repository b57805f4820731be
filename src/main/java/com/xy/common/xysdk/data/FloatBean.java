/*
 * Plain mutable holder with no Gson key annotations; its fields are set directly.
 */
package com.xy.common.xysdk.data;

/**
 * One entry of the floating-ball menu: drawable id, label, theme image name and click tag.
 */
public class FloatBean {
    public int icon;
    public String name;
    public String icName;
    public int tag;
}
