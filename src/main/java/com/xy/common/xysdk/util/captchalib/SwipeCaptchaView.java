/*
 * Draws a slider captcha on the view's image. createCaptcha must run after layout and after an
 * image is set. It renders the drawable as shown into a bitmap, picks a gap and copies that square
 * out as the piece. onDraw darkens the gap and draws the piece, with a white border, at x =
 * swipeValue on the gap's row. The slider feeds positions through setCurrentSwipeValue, which also
 * times the drag. checkCaptcha compares the last position with the gap and reports to the
 * listener.
 */
package com.xy.common.xysdk.util.captchalib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Random;

/**
 * Slider captcha drawn over its image: createCaptcha cuts a square piece out of the image at a
 * random place and leaves a dark gap there; the slider moves the piece along the same row with
 * setCurrentSwipeValue, and checkCaptcha tells the listener whether it was dropped on the gap.
 */
public class SwipeCaptchaView extends ImageView {

    public interface SwipeListener {
        /** horizontalScrollValue: where the piece was dropped (px); movieTime: how long it moved (ms). */
        void onMatchSuccess(SwipeCaptchaView view, int horizontalScrollValue, int movieTime);

        void onMatchFailed(SwipeCaptchaView view);
    }

    /**
     * Translucent black, so the gap stays visible as a darker patch of the image.
     */
    private final Paint gapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private SwipeListener listener;
    private Bitmap piece;
    private int gapX;
    private int gapY;
    private int swipeValue;
    private long firstMove;
    private long lastMove;

    public SwipeCaptchaView(Context context) {
        this(context, null);
    }

    public SwipeCaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
        gapPaint.setColor(Color.parseColor("#99000000"));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        // A 2dp border, converted to pixels for this screen.
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setSwipeListener(SwipeListener listener) {
        this.listener = listener;
    }

    /** The width of the piece, i.e. how much of the view's width the slider cannot use. */
    public int getMaxSwipeValue() {
        return pieceSize();
    }

    private int pieceSize() {
        // Example: a 400×200 view gives a 50 px piece. Before layout this is 0, which
        // createCaptcha treats as not ready.
        return Math.min(getWidth(), getHeight()) / 4;
    }

    /** Cuts a new piece out of the current image at a random place in the right two thirds. */
    public void createCaptcha() {
        Drawable drawable = getDrawable();
        int size = pieceSize();
        if (drawable == null || size <= 0) {
            return;
        }
        // The padding translation and image matrix reproduce what the ImageView shows, so the
        // piece's pixels match the gap on screen.
        Bitmap full = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(full);
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.concat(getImageMatrix());
        drawable.draw(canvas);
        int minX = getWidth() / 3;
        // Example for 400×200 with a 50 px piece: minX is 133, gapX falls in 133 to 349 from
        // nextInt(217), and gapY falls in 0 to 149. The gap always fits inside the view.
        gapX = minX + random.nextInt(Math.max(1, getWidth() - size - minX));
        gapY = random.nextInt(Math.max(1, getHeight() - size));
        piece = Bitmap.createBitmap(full, gapX, gapY, size, size);
        // The full bitmap is needed only to copy the piece, so it is freed at once.
        full.recycle();
        // Each new captcha starts with the piece at the left edge and a fresh drag timer.
        swipeValue = 0;
        firstMove = 0;
        invalidate();
    }

    /** Moves the piece to x = value (0 to width - piece width); the move time runs from the first value above 0. */
    public void setCurrentSwipeValue(int value) {
        long now = SystemClock.uptimeMillis();
        // Going back to 0 restarts the timer, so the time covers only the last drag. Example: the
        // first value above 0 at 1000 ms and the last at 1800 ms gives 800.
        if (value == 0) {
            firstMove = 0;
        } else if (firstMove == 0) {
            firstMove = now;
        }
        lastMove = now;
        swipeValue = value;
        invalidate();
    }

    /** Tells the listener whether the piece lies within a tenth of its width of the gap. */
    public void checkCaptcha() {
        if (listener == null || piece == null) {
            return;
        }
        // Only x is compared, since the piece always shares the gap's row. Example: a 50 px piece
        // gives a 5 px tolerance, so gapX 133 accepts 128 to 138.
        if (Math.abs(swipeValue - gapX) <= Math.max(3, pieceSize() / 10)) {
            listener.onMatchSuccess(this, swipeValue, (int) (lastMove - firstMove));
        } else {
            listener.onMatchFailed(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (piece == null) {
            return;
        }
        int size = piece.getWidth();
        // The gap is drawn before the piece, so a piece dropped in place covers it.
        canvas.drawRect(gapX, gapY, gapX + size, gapY + size, gapPaint);
        canvas.drawBitmap(piece, swipeValue, gapY, null);
        canvas.drawRect(swipeValue, gapY, swipeValue + size, gapY + size, borderPaint);
    }
}
