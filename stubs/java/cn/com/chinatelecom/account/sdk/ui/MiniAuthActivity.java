// Stand-in for the China Telecom one-click login SDK (CtAuth): its auth page. Shows the app's layout from
// AuthPageConfig with the texts of AuthViewConfig and the masked number; views the app registered for clicks get
// the tag "<index in the list>" and go to its OnViewClickListener first, whose continueExecution() goes on with
// the login.
package cn.com.chinatelecom.account.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.chinatelecom.account.sdk.AuthPageConfig;
import cn.com.chinatelecom.account.sdk.AuthViewConfig;
import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.inter.UiHandler;

public class MiniAuthActivity extends Activity {
    private AuthPageConfig page;
    private final UiHandler uiHandler = new UiHandler() {
        @Override
        public View findViewById(int id) {
            return MiniAuthActivity.this.findViewById(id);
        }

        @Override
        public void continueExecution() {
            login();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final CtAuth ct = CtAuth.getInstance();
        page = ct.pageConfig;
        final AuthViewConfig view = ct.viewConfig;
        if (page == null || view == null) {
            finish();
            return;
        }
        ct.setAuthActivity(this);
        setContentView(page.authLayoutId);
        if (page.width > 0 && page.height > 0) {
            getWindow().setLayout(page.width, page.height);
            getWindow().setGravity(page.gravity);
        }
        View nav = find(view.navParentId);
        if (nav != null) {
            nav.setBackgroundColor(view.navBackgroundColor);
        }
        for (AuthViewConfig.Text t : view.texts) {
            if (find(t.id) instanceof TextView) {
                TextView tv = (TextView) find(t.id);
                if (t.text != null) {
                    tv.setText(t.text);
                }
                if (t.color != 0) {
                    tv.setTextColor(t.color);
                }
                if (t.size > 0) {
                    tv.setTextSize(t.size);
                }
            }
        }
        if (find(page.desensPhoneId) instanceof TextView) {
            ((TextView) find(page.desensPhoneId)).setText(ct.maskedNumber());
        }
        if (find(view.privacyTextId) instanceof TextView) {
            ((TextView) find(view.privacyTextId)).setMovementMethod(LinkMovementMethod.getInstance());
        }
        View loading = find(view.loadingId != 0 ? view.loadingId : page.loginLoadingId);
        if (loading instanceof ImageView && view.loadingDrawableId != 0) {
            ((ImageView) loading).setImageResource(view.loadingDrawableId);
        }
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
        View other = find(view.otherLoginId != 0 ? view.otherLoginId : page.otherLoginId);
        if (other != null) {
            if (view.otherLoginHidden) {
                other.setVisibility(View.GONE);
            }
            other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ct.cancel(CtAuth.CODE_OTHER_LOGIN, "切换其他登录方式");
                }
            });
        }
        View back = find(page.navGoBackId);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        View login = find(page.loginBtnId);
        if (login != null) {
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    login();
                }
            });
        }
        for (int i = 0; i < view.clickIds.size(); i++) {
            View v = find(view.clickIds.get(i));
            if (v == null) {
                continue;
            }
            v.setTag(String.valueOf(i));
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    view.clickListener.onClick(clicked, uiHandler);
                }
            });
        }
    }

    private View find(int id) {
        return id == 0 ? null : findViewById(id);
    }

    private void login() {
        View loading = find(page.loginLoadingId);
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
        }
        CtAuth.getInstance().authorize();
    }

    @Override
    public void onBackPressed() {
        CtAuth.getInstance().cancel(CtAuth.CODE_CANCELLED, "用户取消登录");
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(page == null ? 0 : page.finishEnterAnim, page == null ? 0 : page.finishExitAnim);
    }

    @Override
    protected void onDestroy() {
        if (CtAuth.getInstance().getAuthActivity() == this) {
            CtAuth.getInstance().setAuthActivity(null);
        }
        super.onDestroy();
    }
}
