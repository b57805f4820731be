package com.xy.common.xysdk;

import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.util.Util;

public abstract class SizedTarget<Z> extends BaseTarget<Z> {
  private final int width;
  private final int height;

  /**
   * Integer.MIN_VALUE equals Glide's Target.SIZE_ORIGINAL, so this target asks for the resource's
   * original size and passes the size check.
   */
  public SizedTarget() {
    this(Integer.MIN_VALUE, Integer.MIN_VALUE);
  }

  /**
   * Constructor for a Target whose size is fixed by the given dimensions; {@link #getSize(SizeReadyCallback)}
   * throws an {@link IllegalArgumentException} if they are not valid.
   */
  public SizedTarget(int width, int height) {
    this.width = width;
    this.height = height;
  }

  /**
   * This base class never needs to remove anything from the SizeReadyCallbacks, so we can implement
   * this for implementors.
   */
  @Override
  public void removeCallback(SizeReadyCallback cb) {
    // Do nothing.
  }

  /**
   * The size is fixed at construction, so the callback runs at once. An invalid size, such as
   * width 0, throws on every call.
   */
  @Override
  public final void getSize(SizeReadyCallback cb) {
    if (Util.isValidDimensions(width, height)) {
      cb.onSizeReady(width, height);
    } else {
      throw new IllegalArgumentException("Width and height must both be > 0 or Target#SIZE_ORIGINAL,"
          + " but given width: " + width + " and height: " + height
          + ", either provide dimensions in the constructor or call override()");
    }
  }
}
