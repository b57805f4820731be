/*
 * Decides how a pending login starts when this task runs. It may stop for a user agreement prompt,
 * open account-switch screens, or report a third-party login. Otherwise it loads stored accounts,
 * merges them with a remote history through AccountMergeCallback, and then calls realLogin. Most
 * of the state it reads and writes is static on XYLoginCenter, XYSdkPresenter and StringUtils, so
 * the order of these checks decides which path wins.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.xy.common.xysdk.LoginRecord;
import com.xy.common.xysdk.util.AccountHistoryLoader;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.widget.AccountStore;

import java.util.ArrayList;
import java.util.List;

class LoginCheckTask implements Runnable {

    final XYLoginCenter loginCenter;
    final Context context;
    final XYLoginCallback callback;
    final boolean needHistoryAccount;

    LoginCheckTask(XYLoginCenter center, Context context, XYLoginCallback callback,
                   boolean needHistoryAccount) {
        this.loginCenter = center;
        this.context = context;
        this.callback = callback;
        this.needHistoryAccount = needHistoryAccount;
    }

    @Override
    public void run() {
        // Nothing happens unless a login is still marked pending.
        if (!XYLoginCenter.loginPending)
            return;
        // When agreementSet is "2" and the stored agreement value is 0, the agreement screen opens
        // and login waits. Each null check guards the dereference after it.
        if ((XYSdkPresenter.getSettings(this.context) != null) && (XYSdkPresenter
                .getSettings(this.context).agreementSet
                != null) && (XYSdkPresenter
                .getSettings(this.context).agreementSet.equals("2")) && (PreferenceUtils
                .getUserAgreem(this.context) == 0)) {
            XYLoginCenter.instance()
                    .userAgreement((Activity) this.context, "1");
            return;
        }

        // This flag is cleared only after the pending and agreement checks pass, so an early
        // return leaves it as it was.
        loginCenter.isLoginStarting = false;

        XYLoginCenter.callback = this.callback;

        // loginType is one-shot: both branches reset it to 0 before opening screens, so the next
        // run takes the normal path. Type 2 also opens the theme login on top of the
        // change-account screen.
        if (StringUtils.loginType == 1) {

            StringUtils.loginType = 0;
            this.context
                    .startActivity(new Intent(this.context, XYChangeAccountActivity.class));

            return;
        } else if (StringUtils.loginType == 2) {

            StringUtils.loginType = 0;
            this.context
                    .startActivity(new Intent(this.context, XYChangeAccountActivity.class));

            this.context
                    .startActivity(new Intent(this.context, XYLoginThemeActivity.class)
                            .putExtra("code", 2).putExtra("showAccout", StringUtils.changName)
                            .putExtra("isNeedBack", true).putExtra("isset", true));

            return;
        }

        // The preference defaults to true when it has never been written.
        boolean isFirstLogin = (boolean) SharedPreferencesUtil
                .getParam(this.context, "isFirstLogin", true);

        // isFirstOtherLogin is cleared before the callback, so a later run with the same flags
        // skips this shortcut.
        if (isFirstLogin && XYSdkPresenter.isOtherLogin && XYSdkPresenter.isFirstOtherLogin) {
            XYSdkPresenter.isFirstOtherLogin = false;
            XYLoginCenter.instance().xyOtherLoginCallback.onLoginSuccess();
            return;
        }

        List<LoginRecord> users = new ArrayList<>();

        // If the store query throws, users stays the empty list created above and only the remote
        // history is merged.
        try {
            AccountStore accountStore = new AccountStore(this.context);
            users = accountStore.queryAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<String> accounts = new ArrayList<>();
        List<Long> loginTimes = new ArrayList<>();
        if (users.size() > 0) {
            for (LoginRecord user : users) {
                accounts.add(user.getAccount());
                loginTimes.add(user.getLoginTime());
            }
        }

        // The context must be an Activity here; the cast throws ClassCastException otherwise.
        AccountHistoryLoader
                .load((Activity) this.context, new AccountMergeCallback(this, accounts, loginTimes, users, isFirstLogin));

    }


}
