/*
 * Styles SDK views in code: it loads asset bitmaps and builds rounded-rectangle GradientDrawables
 * with corner radii given in dp. It also resizes views and applies drawables from ChannelConfig2,
 * sets text colors and sizes, and attaches a live password-strength indicator to an EditText. The
 * drawable builders all funnel into createCornerDrawable or createSizedDrawable.
 * bindPasswordStrength reuses them to paint three bar views as outlined or filled with the theme's
 * level colors, so those XYTheme strings must be valid for Color.parseColor.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYTheme;

import java.io.IOException;
import java.io.InputStream;

public class ViewStyleUtils {

    /**
     * Returns null for an empty or null name or when the asset cannot be opened. Otherwise it
     * returns whatever BitmapFactory.decodeStream gives, which is itself null for data it cannot
     * decode. The stream is closed after decoding.
     */
    public static Bitmap loadAssetBitmap(Context context, String filename) {
        if (!TextUtils.isEmpty(filename)) {
            AssetManager am = context.getAssets();
            InputStream is;
            try {
                is = am.open(filename);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }
        return null;
    }

    /**
     * Uses one radius for all four corners.
     */
    public static GradientDrawable createCornerDrawable(Context context, int strokeWidth, String strokeColor, String bgColor, float leftTop) {
        return createCornerDrawable(context, strokeWidth, strokeColor, bgColor, leftTop, leftTop, leftTop, leftTop);
    }

    /**
     * Corner radii are given in dp and converted with DensityUtils.dp2px, while strokeWidth is
     * used as pixels unchanged. An empty bgColor leaves the fill unset. A strokeWidth of 0 or less
     * skips the stroke, so strokeColor is then never parsed and may be null. A non-empty color
     * that Color.parseColor rejects throws IllegalArgumentException to the caller.
     */
    public static GradientDrawable createCornerDrawable(Context context, int strokeWidth, String strokeColor, String bgColor, float leftTop, float rightTop, float bottomLeft, float bottomRight) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE); // 矩形
        if (!TextUtils.isEmpty(bgColor)) {
            drawable.setColor(Color.parseColor(bgColor));
        }
        // GradientDrawable expects x/y radius pairs in the order top-left, top-right,
        // bottom-right, bottom-left. That is why bottomRight is placed before bottomLeft here,
        // even though the parameters list bottomLeft first.
        drawable.setCornerRadii(new float[]{DensityUtils.dp2px(context, leftTop), DensityUtils.dp2px(context, leftTop), // 左上圆角
                DensityUtils.dp2px(context, rightTop), DensityUtils.dp2px(context, rightTop), // 右上圆角
                DensityUtils.dp2px(context, bottomRight), DensityUtils.dp2px(context, bottomRight), // 右下圆角
                DensityUtils.dp2px(context, bottomLeft), DensityUtils.dp2px(context, bottomLeft)}); // 左下圆角
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, Color.parseColor(strokeColor));
        }
        return drawable;
    }

    /**
     * Builds the same drawable as createCornerDrawable and, when both width and height are
     * non-zero, also resizes view to those dp values. The drawable is returned, not applied to
     * view. Resizing needs view.getLayoutParams() to be non-null.
     */
    public static GradientDrawable createSizedDrawable(Context context, View view, int width, int height, int strokeWidth, String strokeColor, String bgColor, float leftTop, float rightTop, float bottomLeft, float bottomRight) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE); // 矩形
        if (!TextUtils.isEmpty(bgColor)) {
            drawable.setColor(Color.parseColor(bgColor));
        }
        drawable.setCornerRadii(new float[]{DensityUtils.dp2px(context, leftTop), DensityUtils.dp2px(context, leftTop), // 左上圆角
                DensityUtils.dp2px(context, rightTop), DensityUtils.dp2px(context, rightTop), // 右上圆角
                DensityUtils.dp2px(context, bottomRight), DensityUtils.dp2px(context, bottomRight),
                DensityUtils.dp2px(context, bottomLeft), DensityUtils.dp2px(context, bottomLeft)}); // 左下圆角
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, Color.parseColor(strokeColor));
        }
        // A zero in either dimension skips resizing entirely and leaves both dimensions as they
        // were.
        if (width != 0 && height != 0) {
            ViewGroup.LayoutParams viewLayoutParams = view.getLayoutParams();
            viewLayoutParams.width = DensityUtils.dp2px(context, width);
            viewLayoutParams.height = DensityUtils.dp2px(context, height);
            view.setLayoutParams(viewLayoutParams);
        }
        return drawable;
    }

    /**
     * No stroke is drawn because strokeWidth 0 is passed, so the empty stroke color is never
     * parsed.
     */
    public static GradientDrawable createViewDrawable(Context context, View view, int width, int height, String bgColor, float leftTop) {
        return createSizedDrawable(context, view, width, height, 0, "", bgColor, leftTop, leftTop, leftTop, leftTop);
    }

    public static GradientDrawable createViewDrawable(Context context, View view, int width, int height, String bgColor, float leftTop, float rightTop, float bottomLeft, float bottomRight) {
        return createSizedDrawable(context, view, width, height, 0, "", bgColor, leftTop, rightTop, bottomLeft, bottomRight);
    }

    /**
     * Passing null as the stroke color works because strokeWidth 0 skips setStroke.
     */
    public static GradientDrawable createRoundedDrawable(Context context, String bgColor, float leftTop) {
        return createCornerDrawable(context, 0, null, bgColor, leftTop, leftTop, leftTop, leftTop);
    }


    /**
     * Unlike createSizedDrawable, a zero width or height returns before anything is done, so the
     * background is not applied either. Sizes are in dp. A failure loading resStr through
     * ChannelConfig2.getDrawable is printed and leaves the old background.
     */
    public static void setViewSizeAndBackground(Context context, View view, int width, int height, String resStr) {
        if (width == 0 || height == 0) {
            return;
        }
        ViewGroup.LayoutParams viewLayoutParams = view.getLayoutParams();
        viewLayoutParams.width = DensityUtils.dp2px(context, width);
        viewLayoutParams.height = DensityUtils.dp2px(context, height);
        view.setLayoutParams(viewLayoutParams);
        if (!TextUtils.isEmpty(resStr)) {
            try {
                view.setBackground(ChannelConfig2.getDrawable(context, resStr));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 为View设置背景图 */
    public static void setViewBackground(Context context, View view, String resStr) {
        setViewBackgroundOrImage(context, view, resStr, true);
    }

    /**
     * With isBackground true, the drawable becomes the view's background. With false, it is set as
     * the image only when view is an ImageView, and any other view is left unchanged. An empty
     * resStr, or an exception while loading, leaves the view untouched.
     */
    public static void setViewBackgroundOrImage(Context context, View view, String resStr, boolean isBackground) {
        if (TextUtils.isEmpty(resStr)) {
            return;
        }
        try {
            if (isBackground) {
                view.setBackground(ChannelConfig2.getDrawable(context, resStr));
            } else if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(ChannelConfig2.getDrawable(context, resStr));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void bindPasswordStrength(final Context context, EditText passwordEt, final View level1View, final View level2View, final View level3View, final TextView levelText) {
        bindPasswordStrength(context, passwordEt, level1View, level2View, level3View, levelText, null);
    }

    /**
     * Attaches a TextWatcher to passwordEt that removes spaces as they are typed and, after each
     * change, rates the trimmed text and repaints the three bars and levelText. The optional
     * callback is notified at the end of each of the watcher's three steps.
     */
    public static void bindPasswordStrength(final Context context, final EditText passwordEt, final View level1View,
                                            final View level2View, final View level3View, final TextView levelText, final TextChangeCallback callback) {
        // Start state: all three segments drawn as outlined, transparent bars; an emptied field
        // brings it back, with the label's text as it is now.
        level1View.setBackground(createCornerDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3));
        level2View.setBackground(createCornerDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3));
        level3View.setBackground(createCornerDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3));
        final CharSequence startText = levelText.getText();


        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (callback != null) {
                    callback.onBeforeTextChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the EditText and trims it, so leading and trailing whitespace does not
                // count toward the length or the character tests.
                String password = passwordEt.getText().toString().trim();
                // The checks run in order and the first match wins, and every rated branch needs 6
                // to 20 characters. Passwords of a single kind (only digits, only letters or only
                // symbols) get one filled bar and the low label. Two kinds get two bars and the
                // middle label, and all three kinds get three bars and the high label.
                if (password.length() == 0) {
                    LogUtils.log("===== +1");
                    level1View.setBackground(createCornerDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3));
                    level2View.setBackground(createCornerDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3));
                    level3View.setBackground(createCornerDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3));
                    levelText.setText(startText);
                } else if (password.matches("^[0-9]{6,20}")) {
                    LogUtils.log("===== +2");
                    level1View.setBackground(createRoundedDrawable(context, XYTheme.lowLevelColor, 3));
                    level2View.setBackground(createCornerDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3));
                    level3View.setBackground(createCornerDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3));
                    levelText.setText("低");
                } else if (password.matches("^[a-zA-Z]{6,20}")) {
                    LogUtils.log("===== +3");
                    level1View.setBackground(createRoundedDrawable(context, XYTheme.lowLevelColor, 3));
                    level2View.setBackground(createCornerDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3));
                    level3View.setBackground(createCornerDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3));
                    levelText.setText("低");
                } else if (password.matches("^[! \" # $ % & ' ( ) * + , - . / : ; < = > ? @ \\[ ‘\\\\' \\] ^ _` { | } ~]{6,20}")) {
                    LogUtils.log("===== +4");
                    level1View.setBackground(createRoundedDrawable(context, XYTheme.lowLevelColor, 3));
                    level2View.setBackground(createCornerDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3));
                    level3View.setBackground(createCornerDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3));
                    levelText.setText("低");
                } else if (password.matches("^[A-Za-z0-9]{6,20}")) {
                    LogUtils.log("===== +5");
                    level1View.setBackground(createRoundedDrawable(context, XYTheme.lowLevelColor, 3));
                    level2View.setBackground(createRoundedDrawable(context, XYTheme.middleLevelColor, 3));
                    level3View.setBackground(createCornerDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3));
                    levelText.setText("中");
                } else if (password.matches("^[A-Za-z：! \" # $ % & ' ( ) * + , - . / : ; < = > ? @ \\[ ‘\\\\' \\] ^ _` { | } ~]{6,20}")) {
                    LogUtils.log("===== +6");
                    level1View.setBackground(createRoundedDrawable(context, XYTheme.lowLevelColor, 3));
                    level2View.setBackground(createRoundedDrawable(context, XYTheme.middleLevelColor, 3));
                    level3View.setBackground(createCornerDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3));
                    levelText.setText("中");
                } else if (password.matches("^[0-9：：!\" # $ % & ' ( ) * + , - . / : ; < = > ? @ \\[ ‘\\\\'\\] ^ _` { | } ~]{6,20}")) {
                    LogUtils.log("===== +7");
                    level1View.setBackground(createRoundedDrawable(context, XYTheme.lowLevelColor, 3));
                    level2View.setBackground(createRoundedDrawable(context, XYTheme.middleLevelColor, 3));
                    level3View.setBackground(createCornerDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3));
                    levelText.setText("中");
                } else if (password.matches("^[A-Za-z0-9：!\" # $ % & ' ( ) * + , - . / : ; < = > ? @ \\[ ‘\\\\' \\] ^ _` { | } ~]{6,20}")) {
                    LogUtils.log("===== +8");
                    level1View.setBackground(createRoundedDrawable(context, XYTheme.lowLevelColor, 3));
                    level2View.setBackground(createRoundedDrawable(context, XYTheme.middleLevelColor, 3));
                    level3View.setBackground(createRoundedDrawable(context, XYTheme.highLevelColor, 3));
                    levelText.setText("高");
                } else {
                    if (password.length() > 5) {
                        ToastUtils.show(context, "输入不符合规范", ToastUtils.TYPE_HINT);
                    }
                }
                // The callback runs after the rating, including for empty and rejected input.
                if (callback != null) {
                    callback.onAfterTextChanged();
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any space is removed at once: the text is split on spaces, rejoined and written
                // back. Writing it back fires this watcher again with space-free text, so the
                // recursion stops after one level. The cursor goes to start, the offset where the
                // edit began; typing a space after abc gives start 3 and leaves the cursor at 3 in
                // abc.
                if (s.toString().contains(" ")) {
                    String[] parts = s.toString().split(" ");
                    String joined = "";
                    for (int i = 0; i < parts.length; i++) {
                        joined += parts[i];
                    }
                    passwordEt.setText(joined);
                    passwordEt.setSelection(start);
                }
                if (callback != null) {
                    callback.onTextChanged();
                }
            }
        });
    }

    /**
     * colors[0] is required in every branch, and colors[1] is an optional hint color used only for
     * EditText. Button is tested first, and EditText before TextView, because both extend
     * TextView. Any other view gets colors[0] as its background and ignores textSize. For text
     * views, textSize goes to setTextSize, which reads it as sp.
     */
    public static void setTextStyle(View view, int textSize, String... colors) {
        if (view instanceof Button) {
            Button btn = (Button) view;
            btn.setTextColor(Color.parseColor(colors[0]));
            btn.setTextSize(textSize);
        } else if (view instanceof EditText) {
            EditText textView = (EditText) view;
            textView.setTextColor(Color.parseColor(colors[0]));
            try {
                // The try absorbs the ArrayIndexOutOfBoundsException raised when only one color is
                // passed, as well as a bad hint color string; in both cases the hint color is left
                // unchanged.
                if (!TextUtils.isEmpty(colors[1])) {
                    ((EditText) view).setHintTextColor(Color.parseColor(colors[1]));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            textView.setTextSize(textSize);
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextColor(Color.parseColor(colors[0]));
            textView.setTextSize(textSize);
        } else {
            view.setBackgroundColor(Color.parseColor(colors[0]));
        }
    }

    /**
     * Optional hooks for bindPasswordStrength, each invoked at the end of the matching TextWatcher
     * method.
     */
    public interface TextChangeCallback {
        void onAfterTextChanged();

        void onTextChanged();

        void onBeforeTextChanged();
    }

}
