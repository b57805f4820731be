/*
 * Lets a broadcast close SDK screens. Each receiver holds one activity and reads the
 * CONTROL_CLOSE_ALL int extra, then finishes that activity when the code names its type. Code 1
 * runs the logout routine when a user is signed in, and otherwise ends the whole process. Code 6
 * closes every activity except StringUtils.gameActivity, and a missing extra reads as 0, which
 * matches no branch.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.xy.common.xysdk.util.StringUtils;

public class ActivityControlReceiver extends BroadcastReceiver {
    private Activity activity;

    public ActivityControlReceiver(Activity activity){
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = intent.getIntExtra(BaseControlActivity.CONTROL_CLOSE_ALL, 0);

        if (state == 1) {
            // The signed-in path hands off to StringUtils.gameonlineout with the current user's id
            // and token; no activity is finished here.
            if (XYLoginCenter.getUser() != null) {
                StringUtils.gameonlineout(activity, "0", XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.token, true);
            } else {
                // finishAffinity closes the task's activities below this one, and System.exit then
                // ends the process.
                activity.finish();
                activity.finishAffinity();
                System.exit(0);
            }
        } else if (state == 2) {
            if (activity instanceof  XYLoginThemeActivity){
                activity.finish();
            }
        }else if (state == 3) {
            if (activity instanceof  XYChangeAccountActivity){
                activity.finish();
            }
        }else if (state == 4) {
            if (activity instanceof  XYAccountManagementActivity){
                activity.finish();
            }
        }else if (state == 5) {
            if (activity instanceof  XYDynamicPaswActivity){
                activity.finish();
            }
        }else if (state == 6) {
            if (activity != StringUtils.gameActivity ){
                activity.finish();
            }
        }else if (state == 7 ) {
                if (activity instanceof XYAutoLoginActivity) {
                    activity.finish();
                }
            } else if (state == 8 ) {
                if (activity instanceof XYEmptyActivity) {
                    activity.finish();
                }
        }else if (state == 9 ) {
                if (activity instanceof XYUserCenterActivity) {
                    activity.finish();
                }
        }

        else if (state == 10 ) {
            // Code 10 closes any of three login-flow screens at once.
            if (activity instanceof XYChangeAccountActivity ||activity instanceof XYAutoLoginActivity||activity instanceof XYForgetPWActivity) {
                activity.finish();
            }
        }
    }

    /**
     * Above API level 7 it sends the user to the home screen in a new task and then kills the
     * process; on older levels it asks ActivityManager to restart this package.
     */
    public static void restartApp(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            System.exit(0); //杀掉以前进程
        } else {
            ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityMgr.restartPackage(context.getPackageName());
        }
    }
}
