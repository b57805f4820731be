/*
 * Rounds a bitmap's corners by drawing it, through a bitmap shader, into a rounded rectangle on a
 * new transparent bitmap of the same size.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.xy.common.xysdk.ImageTransformFactory;

/** Rounds the corners of a loaded bitmap; the radius is in dp (0 leaves the bitmap as it is). */
public class CornerTransform implements ImageTransformFactory.Transform {

    private final float radius;

    /** The context is not used: XYLoginGiftActivity builds one in its constructor, before it has resources. */
    public CornerTransform(Context context, int radiusDp) {
        // The dp radius is scaled by the system display density, not the context's: 8 dp at
        // density 3.0 gives 24 px.
        this.radius = radiusDp * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (radius <= 0) {
            return source;
        }
        // A new ARGB_8888 bitmap starts fully transparent, so the area outside the rounded rect
        // stays see-through, and the source bitmap is left untouched.
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return out;
    }
}
