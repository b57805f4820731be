// Stand-in for Glide's target base (com.bumptech.glide.request.target.BaseTarget): what a load delivers into. In
// this project Glide's Transition is the SDK's com.xy.common.xysdk.DrawableTransition, so onResourceReady takes it.
package com.bumptech.glide.request.target;

import com.xy.common.xysdk.DrawableTransition;

public abstract class BaseTarget<Z> {
    public abstract void getSize(SizeReadyCallback cb);

    public abstract void removeCallback(SizeReadyCallback cb);

    public abstract void onResourceReady(Z resource, DrawableTransition<? super Z> transition);
}
