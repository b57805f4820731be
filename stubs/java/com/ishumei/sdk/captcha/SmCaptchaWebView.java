// Stand-in for the ishumei captcha view (SmCaptchaWebView). No network and no puzzle: after initWithOption it
// shows one button; a tap passes the check and reports onSuccess(rid, true) with a new request id.
package com.ishumei.sdk.captcha;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.UUID;

public class SmCaptchaWebView extends FrameLayout {
    public static final int SMCAPTCHA_SUCCESS = 0;
    public static final int SMCAPTCHA_SDK_OPTION_EMPTY = 1001;
    public static final int SMCAPTCHA_SDK_OPTION_NO_ORG = 1002;

    public interface ResultListener {
        void onSuccess(CharSequence rid, boolean pass);

        void onError(int code);

        void onReady();
    }

    public static class SmOption {
        private String organization;
        private String appId;
        private String mode = "slide";

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }
    }

    public SmCaptchaWebView(Context context) {
        super(context);
    }

    public int initWithOption(SmOption option, final ResultListener listener) {
        if (option == null || listener == null) {
            return SMCAPTCHA_SDK_OPTION_EMPTY;
        }
        if (option.organization == null || option.organization.isEmpty()) {
            return SMCAPTCHA_SDK_OPTION_NO_ORG;
        }
        removeAllViews();
        Button verify = new Button(getContext());
        verify.setText("点击完成验证 (" + option.mode + ")");
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSuccess(UUID.randomUUID().toString().replace("-", ""), true);
            }
        });
        addView(verify, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        post(new Runnable() {
            @Override
            public void run() {
                listener.onReady();
            }
        });
        return SMCAPTCHA_SUCCESS;
    }
}
