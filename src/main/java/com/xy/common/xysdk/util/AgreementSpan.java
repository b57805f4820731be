/*
 * A clickable text span for agreement links. A tap clears StringUtils.isNewUserAgreem and stores
 * the current settings' agreement version in preferences when one is available. It then opens the
 * span's url and title in CtAuth's web view activity.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.com.chinatelecom.account.sdk.CtAuth;

import com.xy.common.xysdk.ui.XYSdkPresenter;

public class AgreementSpan extends ClickableSpan {
    private Context context;
    private String url;
    private String title;
    private int color;

    public AgreementSpan(Context context, String url, String title, int color) {
        this.context = context;
        this.url = url;
        this.title = title;
        this.color = color;
    }

    @Override
    public void onClick(View widget) {
        StringUtils.isNewUserAgreem = false;
        if (XYSdkPresenter.getSettings(context) != null && XYSdkPresenter.getSettings(context).agreementVersion != null) {
            PreferenceUtils.setAgreementVersion(context, XYSdkPresenter.getSettings(context).agreementVersion);
        }
        CtAuth.getInstance().openWebviewActivity(context, url, title);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // A color of 0 leaves the paint's existing text color in place, while underlining is
        // always turned off, so the link reads as colored text only.
        if (color != 0) {
            ds.setColor(color);
        }
        ds.setUnderlineText(false);
    }
}
