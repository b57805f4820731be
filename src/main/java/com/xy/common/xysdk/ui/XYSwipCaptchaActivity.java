/*
 * Runs a slide-to-match image puzzle: a SeekBar drags the piece inside a SwipeCaptchaView while a
 * progress view mirrors the drag. onCreate finds and styles the views, sizes the bar once the
 * puzzle view has been laid out, then bindListeners wires the handlers and queues the first image
 * load. Releasing the bar asks the view to check the match. A match reports the drag time and
 * values to StringUtils.xy2SlidingCallback and closes the screen, while a miss shows a hint and
 * loads a fresh image.
 */
package com.xy.common.xysdk.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.xy.common.xysdk.ImageLoader;
import com.xy.common.xysdk.ImageTransformFactory;
import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.DrawableTransition;
import com.xy.common.xysdk.SizedTarget;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.captchalib.SwipeCaptchaView;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.widget.CornerTransform;
import com.xy.common.xysdk.widget.XY_SwipCatchProgressView;

public class XYSwipCaptchaActivity extends BaseControlActivity {

    SwipeCaptchaView captchaView;

    SeekBar dragBar;
    /**
     * Largest bar value, set once after layout; 0 until then.
     */
    private int maxProgress;
    /**
     * startTime and endTime bracket the latest drag in wall-clock milliseconds, and their
     * difference is reported on success.
     */
    private long startTime;
    private long endTime;


    private RelativeLayout swipBackLayout;
    private ImageView backImage;
    private ImageView closeImage;
    private TextView titleText;
    private LinearLayout backLayout;
    private XY_SwipCatchProgressView progressView;

    /**
     * Expects onCreate to have found every view already; the bar handlers fill startTime and
     * endTime before checkCaptcha can report a result.
     */
    private void bindListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //设置验证结果监听器
        captchaView.setSwipeListener(new SwipeCaptchaView.SwipeListener() {
            @Override
            public void onMatchSuccess(SwipeCaptchaView v,final int horizontalScrollValue,final int movieTime) {
                // Disables the bar so no drag can follow a success; a drag from 1000 to 2350 ms
                // reports 1350 as the duration, with the two match values passed as strings.
                dragBar.setEnabled(false);
                StringUtils.xy2SlidingCallback.onSlidingResult(((int)(endTime-startTime)),"" + horizontalScrollValue,"" + movieTime);
                XYSwipCaptchaActivity.this.finish();
            }

            @Override
            public void onMatchFailed(SwipeCaptchaView v) {
                // A failed match keeps the screen open and swaps in a new image, and the image
                // load re-enables the bar and resets it to 0.
                ToastUtils.show(XYSwipCaptchaActivity.this,"验证失败，请重试",ToastUtils.TYPE_HINT);
                loadCaptchaImage();
            }
        });

        //drag事件由dragBar从外部驱动
        dragBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser) {
                // Every progress change, including the reset to 0 after a new image, moves the
                // piece and updates the mirrored count.
                captchaView.setCurrentSwipeValue(progress);
                if(progressView!=null){
                    progressView.setCurrentCount(progress);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                endTime = System.currentTimeMillis();
                // Checking only on release gives one verdict per drag, delivered through the swipe
                // listener above.
                captchaView.checkCaptcha();
            }
        });
        // The first load is posted to the view's message queue, so it runs after onCreate has
        // returned rather than inside it.
        captchaView.post(new Runnable() {
            @Override
            public void run() {
                loadCaptchaImage();
            }
        });
    }

    /**
     * Does nothing when there is no image list or it is empty; otherwise it takes an index from
     * StringUtils.getNum(0, size) and loads that picture asynchronously. An exception from the
     * lookup or the request is printed and swallowed, leaving the current puzzle in place.
     */
    private void loadCaptchaImage() {
        // 随机加载一张验证图片
        try {
            if(XYSdkPresenter.verifyCodeImages != null && XYSdkPresenter.verifyCodeImages.pics.size() > 0) {
                int num = StringUtils.getNum(0, XYSdkPresenter.verifyCodeImages.pics.size());
                ImageLoader.with(XYSwipCaptchaActivity.this)
                        .load(XYSdkPresenter.verifyCodeImages.pics.get(num))
                        .apply(ImageTransformFactory.bitmapTransform(new CornerTransform(XYSwipCaptchaActivity.this, 0)))
                        .into(new SizedTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable drawable,DrawableTransition<? super Drawable> transition) {
                                // The puzzle is rebuilt from the new image before the bar is
                                // enabled, so no drag acts on a stale puzzle.
                                captchaView.setImageDrawable(drawable);
                                captchaView.createCaptcha();
                                dragBar.setEnabled(true);
                                dragBar.setProgress(0);
                            }
                        });
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(XYSwipCaptchaActivity.this, "layout", "activity_xyswip_captcha"));
        DensityUtils.dp2px(XYSwipCaptchaActivity.this,150);
        DensityUtils.dp2px(XYSwipCaptchaActivity.this,98);
        captchaView = (SwipeCaptchaView) findViewById(ResourceHelper.getResourceId(XYSwipCaptchaActivity.this, "id", "swipeCaptchaView"));
        dragBar = (SeekBar) findViewById(ResourceHelper.getResourceId(XYSwipCaptchaActivity.this, "id", "dragBar"));
        backImage =findViewById(ResourceHelper.getResourceId(XYSwipCaptchaActivity.this, "id", "iv_query_back"));
        backLayout =findViewById( ResourceHelper.getResourceId(XYSwipCaptchaActivity.this, "id", "xyyou_swip_back"));
        swipBackLayout =findViewById( ResourceHelper.getResourceId(XYSwipCaptchaActivity.this, "id", "xyyou_rl_swip_back"));
        backImage =findViewById(ResourceHelper.getResourceId(XYSwipCaptchaActivity.this, "id", "iv_query_back"));
        closeImage = findViewById(ResourceHelper.getResourceId(XYSwipCaptchaActivity.this, "id", "xyyou_iv_close"));
        titleText = findViewById(ResourceHelper.getResourceId(XYSwipCaptchaActivity.this, "id", "xyyou_tv_title"));
        progressView =findViewById( ResourceHelper.getResourceId(XYSwipCaptchaActivity.this, "id", "xy_progress_update"));

        closeImage = findViewById(ResourceHelper.getResourceId(XYSwipCaptchaActivity.this, "id", "xyyou_iv_close"));
        // The back arrow image is loaded by file name through ChannelConfig2, and the close button
        // is hidden, leaving the back arrow as the on-screen way out.
        backImage.setImageBitmap(ChannelConfig2.loadBitmap(XYSwipCaptchaActivity.this,"xyyou2_gray_back.png"));
        backImage.setVisibility(View.VISIBLE);
        closeImage.setVisibility(View.GONE);

        ViewStyleUtils.setViewSizeAndBackground(XYSwipCaptchaActivity.this, backLayout, XYTheme.
                        bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight,
                "xyyou2_bigdialogbackground.png");

        // The panel background is drawn from the theme's size, colour and corner-radius values.
        swipBackLayout.setBackground(ViewStyleUtils.createViewDrawable(XYSwipCaptchaActivity.this, swipBackLayout,
                XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));

        titleText.setText(getString(ResourceHelper.getResourceId(XYSwipCaptchaActivity.this, "string", "xyyou_swipcaptch")));
        ViewStyleUtils.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);

        // The bar range depends on the measured width, so it is set in the first layout pass, and
        // the listener removes itself so it runs once; a 600 px view with a maximum swipe value of
        // 100 gives a range of 0 to 500.
        captchaView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                captchaView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                maxProgress = captchaView.getWidth() - captchaView.getMaxSwipeValue();
                dragBar.setMax(maxProgress);

                //同步更新progressBar
                progressView.setMaxCount(maxProgress);
            }
        });
        // Listeners are bound after the layout listener is registered, and the first image load is
        // queued from inside bindListeners.
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
