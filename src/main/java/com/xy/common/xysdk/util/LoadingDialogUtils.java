/*
 * Builds, without showing it, a full-screen translucent dialog with a spinning image centered
 * above a text label. The label shows a built-in default text unless the caller supplies non-empty
 * content. The caller owns the returned Dialog and must call show() and dismiss() on it.
 */
package com.xy.common.xysdk.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoadingDialogUtils {

    public static Dialog createLoadingDialog(Context context, String content) {
        LinearLayout.LayoutParams layoutParams;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The minimum width and height from DimensUtils keep the centered box from collapsing to
        // the size of the image and a short text.
        linearLayout.setMinimumWidth(DimensUtils.getDialogWidth(context));
        linearLayout.setMinimumHeight(DimensUtils.getLargeSpacing(context));

        ImageView imageView = new ImageView(context);
        layoutParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 60), DensityUtils.dp2px(context, 30));
        layoutParams.setMargins(DimensUtils.getLargeSpacing(context), DimensUtils.getMediumSpacing(context), DimensUtils.getLargeSpacing(context), DimensUtils.getMediumSpacing(context));
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(ResourceHelper.getResourceId(context, "drawable", "xyyou_com_xy_xysdk_iv_bg"));

        TextView textView = new TextView(context);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DimensUtils.getSmallSpacing(context), 0, DimensUtils.getMediumSpacing(context));
        layoutParams.gravity = Gravity.CENTER;
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(Color.parseColor("#616161"));
        textView.setTextSize(15);
        textView.setText("正在加载中。。。");
        textView.setGravity(Gravity.CENTER);

        linearLayout.addView(imageView);
        linearLayout.addView(textView);
        // Pivot type 1 is Animation.RELATIVE_TO_SELF, so 0.5f, 0.5f rotates about the image's own
        // center. A repeat count of -1 is Animation.INFINITE, and the linear interpolator gives
        // one steady full turn every 1500 ms without end.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, 1, 0.5f, 1, 0.5f);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setDuration(1500);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(rotateAnimation);
        // The default text is set first and replaced only when content is non-empty, so null or an
        // empty string keeps the default.
        if (!StringUtils.isEmpty(content)) {
            textView.setText(content);
        }

        Dialog loadingDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // Because the dialog is cancelable, the back key dismisses it.
        loadingDialog.setCancelable(true);
        loadingDialog.setContentView(linearLayout);// 设置布局
        return loadingDialog;
    }
}
