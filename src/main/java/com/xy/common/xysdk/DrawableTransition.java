/*
 * Marker type with no methods; NONE is the single shared instance that targets receive.
 */
package com.xy.common.xysdk;

/**
 * How a loaded resource replaces what a target showed before (Glide's Transition in this SDK).
 * ImageLoader shows resources at once, without an animation, and hands targets NONE.
 */
public interface DrawableTransition<R> {

    DrawableTransition<Object> NONE = new DrawableTransition<Object>() {
    };
}
