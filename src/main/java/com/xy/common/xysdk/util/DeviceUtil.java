/*
 * Collects app and device facts and shows two themed choice dialogs. Version code and name come
 * from PackageManager. CPU hardware, cpu0's current frequency and total memory are parsed from
 * Linux /proc and /sys files, and each falls back to a default when the read fails.
 * showPlatformDialog and showExitDialogOrHint both fill the xyyou_dialog_select layout through
 * ResourceHelper and style it with ViewStyleUtils and XYTheme, using a fixed 450 by 370 size for a
 * landscape liuyan channel. The exit flow keeps press times in shared static state, so a second
 * press within one second opens the dialog.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.Interface.PlatChoiceCallback;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.ui.XYExitCallback;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DeviceUtil {

    /* 触发间隔 */
    private static final long PRESS_INTERVAL = 1000;

    /**
     * Index 0 holds the uptime of the last press that only showed the hint, and index 1 the uptime
     * of the current press. Both start at 0 and are shared by every call to showExitDialogOrHint.
     */
    private static long[] lastClickTimes = new long[2];

    // 获取VersionCode
    public static int getVersionCode(Context ctx) {
        int versionCode = getVersionCodeByName(ctx, ctx.getPackageName());
        return versionCode;
    }

    private static int getVersionCodeByName(Context context, String appBundleName) {
        // -1 is returned for an empty package name, a package that is not installed, or a null
        // PackageInfo.
        int appVersionCode = -1;
        if (TextUtils.isEmpty(appBundleName)) {
            return appVersionCode;
        }
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(appBundleName, 0);
            appVersionCode = packInfo != null ? packInfo.versionCode : appVersionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersionCode;
    }

    //获取CPU型号
    public static String getCpuHardware() {
        String cpuInfo = null;
        try {
            FileInputStream fis = new FileInputStream("/proc/cpuinfo");
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            String nameProcessor = "Hardware";
            while (true) {
                String line;
                String[] array;
                if ((line = br.readLine()) != null) {
                    // Every matching line overwrites cpuInfo, so the last line containing Hardware
                    // wins; null is returned if none matches or the read throws.
                    if (line.contains(nameProcessor)) {
                        // For a line Hardware : abc, array[1] is " abc" and trim gives "abc"; a
                        // line with no colon leaves the earlier value in place.
                        array = line.split(":");
                        if (array.length > 1) {
                            cpuInfo = array[1].trim();
                        }
                    }
                } else {
                    break;
                }

            }
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cpuInfo;
    }


    public static void showPlatformDialog(final Activity activity, final PlatChoiceCallback callback) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Whenever the system bars change visibility, for example after a swipe brings them back,
        // the full immersive sticky flag set is applied again so the dialog stays fullscreen.
        dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
        });
        // AlertDialog installs its own content when it is first shown, so the custom layout set
        // below only takes effect because show() runs before it.
        dialog.show();
        // A channel name containing liuyan in landscape gets a window of 450 by 370 dp converted
        // through DensityUtils.dp2px; every other case keeps the default size.
        if (ChannelConfig2.channelName.contains("liuyan")&& isLandscape(activity)) {
            dialog.getWindow().setLayout(DensityUtils.dp2px(activity, 450.0F), DensityUtils.dp2px(activity, 370.0F));
        }

        dialog.setContentView(ResourceHelper.getResourceId(activity , "layout" , "xyyou_dialog_select"));
        android.widget.RelativeLayout relativeLayout = (android.widget.RelativeLayout) dialog.getWindow().findViewById(ResourceHelper.getResourceId(activity, "id", "rl_dialog_back"));
        android.widget.RelativeLayout dialogLayout = (android.widget.RelativeLayout) dialog.getWindow().findViewById(ResourceHelper.getResourceId(activity, "id", "xyyou_lly_content_dialog"));
        TextView message = (TextView) dialog.getWindow().findViewById(ResourceHelper.getResourceId(activity, "id", "xyyou_tv_content_dialog"));


        String img = "";

        // A liuyan channel in portrait gets an empty image name; every other case gets the big
        // dialog background.
        if (ChannelConfig2.channelName.contains("liuyan")) {
            if (isLandscape(activity)){
                img = "xyyou2_bigdialogbackground.png";
            }else {
                img = "";
            }
        } else {
            img = "xyyou2_bigdialogbackground.png";
        }

       // Same condition as the window sizing above: liuyan in landscape uses 450 by 370 and a
       // transparent content background, otherwise the theme size and backgroundColor.
       if (ChannelConfig2.channelName.contains("liuyan") && isLandscape(activity)){
            ViewStyleUtils.setViewSizeAndBackground(activity , relativeLayout , 450 , 370 , img);

            dialogLayout.setBackground(ViewStyleUtils.createViewDrawable(activity , dialogLayout ,
                    XYTheme.systemWidth , XYTheme.systemHeight , XYTheme.transparent , XYTheme.UIRadius));
        }else {
            ViewStyleUtils.setViewSizeAndBackground(activity , relativeLayout , XYTheme.bigdialogbackgroundColorWidth , XYTheme.bigdialogbackgroundColorHeight , img);

           dialogLayout.setBackground(ViewStyleUtils.createViewDrawable(activity , dialogLayout ,
                   XYTheme.systemWidth , XYTheme.systemHeight , XYTheme.backgroundColor , XYTheme.UIRadius));
        }

        TextView send = (TextView) dialog.getWindow().findViewById(ResourceHelper.getResourceId(activity, "id", "xyyou_tv_ok_dialog"));
        TextView cancel = (TextView) dialog.getWindow().findViewById(ResourceHelper.getResourceId(activity, "id", "xyyou_tv_cancel_dialog"));
        // send is labelled 其他 and cancel is labelled 微信; the listeners below follow these labels,
        // not the field names.
        send.setText("其他");
        cancel.setText("微信");
        ViewStyleUtils.setTextStyle(cancel , XYTheme.buttonSize , XYTheme.buttonColor);
        cancel.setBackground(ViewStyleUtils.createViewDrawable(activity , cancel , 0 , 0 , XYTheme.mainColor , XYTheme.UIRadius));
        send.setBackground(ViewStyleUtils.createCornerDrawable(activity , 1 , XYTheme.mainColor , "" , XYTheme.UIRadius));
        ViewStyleUtils.setTextStyle(send , XYTheme.buttonSize , XYTheme.mainColor);
        message.setText("请选择平台！");
        ViewStyleUtils.setTextStyle(message , XYTheme.loginTipSize , XYTheme.primaryColor);



        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WeChat choice dismisses before calling back, while the other choice below
                // calls back first and dismisses after.
                dialog.dismiss();
                callback.onWeChatSelected();
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onOtherSelected();
                dialog.dismiss();
            }
        });

    }


    public static int getCpuFrequency() {
        int freq = 0;
        FileReader fr = null;
        BufferedReader br = null;
        try {
            // Reads only cpu0's current frequency, which the kernel writes in kHz, so 1800000
            // means 1.8 GHz. freq stays 0 when the file is missing or unreadable.
            fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            br = new BufferedReader(fr);
            String textLine = br.readLine();
            freq = Integer.parseInt(textLine.trim());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each reader is closed under its own guard, so a failure closing one still lets the
            // other be closed.
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return freq;
    }

    public static String getTotalMemory(Context context) {
        String memorySize = null;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            // Only the first line is read; on Linux that is the MemTotal line, such as "MemTotal:
            // 3878344 kB", which splits on whitespace into MemTotal:, 3878344 and kB.
            String line = br.readLine();
            String[] array = line.split("\\s+");
            memorySize = array[1];
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int size = 0;
        if (memorySize != null) {
            // Converts kB to MB, rounded up: 3878344 / 1024 = 3787.44, ceiling 3788, giving
            // "3788MB". A failed read leaves size at 0 and returns "0MB".
            float sizef = Float.valueOf(memorySize) / 1024;
            size = (int) Math.ceil(sizef);
        }

        String sizeStr = size + "MB";
        return sizeStr;
    }


    /**
     * Synchronized on the DeviceUtil class; returns an empty string when the lookup throws.
     */
    public synchronized static String getVersionName(Context ctx) {
        String text = "";
        try {
            text = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    public static void showExitDialog(final Activity activity, final XYExitCallback callback) {
    // Always asks for the hint first, so a single press only shows the toast.
    showExitDialogOrHint(activity, callback, true);
}

    public static void showExitDialogOrHint(final Activity activity, final XYExitCallback callback, boolean showHintEnabled) {
        // Example with PRESS_INTERVAL 1000: a press at uptime 5000 with index 0 at 0 gives 5000,
        // which is not under 1000, so it records 5000 and shows the toast. A press at 5600 then
        // gives 600 and opens the dialog. Passing showHintEnabled false skips this check and opens
        // the dialog at once.
        lastClickTimes[1] = SystemClock.uptimeMillis();
        // Index 0 is left unchanged when the dialog opens, so the one-second window is always
        // measured from the last hinted press.
        if (lastClickTimes[1] - lastClickTimes[0] < PRESS_INTERVAL || !showHintEnabled) {
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            // Shown before sizing and setContentView for the same reason as in showPlatformDialog.
            dialog.show();
            if (ChannelConfig2.channelName.contains("liuyan")&& isLandscape(activity)) {
                dialog.getWindow().setLayout(DensityUtils.dp2px(activity, 450.0F), DensityUtils.dp2px(activity, 370.0F));
            }

            dialog.setContentView(ResourceHelper.getResourceId(activity , "layout" , "xyyou_dialog_select"));
            android.widget.RelativeLayout relativeLayout = (android.widget.RelativeLayout) dialog.getWindow().findViewById(ResourceHelper.getResourceId(activity, "id", "rl_dialog_back"));
            android.widget.RelativeLayout dialogLayout = (android.widget.RelativeLayout) dialog.getWindow().findViewById(ResourceHelper.getResourceId(activity, "id", "xyyou_lly_content_dialog"));
            TextView message = (TextView) dialog.getWindow().findViewById(ResourceHelper.getResourceId(activity, "id", "xyyou_tv_content_dialog"));


            String img = "";

            if (ChannelConfig2.channelName.contains("liuyan")) {
                if (isLandscape(activity)){
                    img = "xyyou2_bigdialogbackground.png";
                }else {
                    img = "";
                }
            } else {
                img = "xyyou2_bigdialogbackground.png";
            }

            if (ChannelConfig2.channelName.contains("liuyan") && isLandscape(activity)){
                ViewStyleUtils.setViewSizeAndBackground(activity , relativeLayout , 450 , 370 , img);

                dialogLayout.setBackground(ViewStyleUtils.createViewDrawable(activity , dialogLayout ,
                        XYTheme.systemWidth , XYTheme.systemHeight , XYTheme.transparent , XYTheme.UIRadius));
            }else {
                ViewStyleUtils.setViewSizeAndBackground(activity , relativeLayout , XYTheme.bigdialogbackgroundColorWidth , XYTheme.bigdialogbackgroundColorHeight , img);

                dialogLayout.setBackground(ViewStyleUtils.createViewDrawable(activity , dialogLayout ,
                        XYTheme.systemWidth , XYTheme.systemHeight , XYTheme.backgroundColor , XYTheme.UIRadius));
            }

            TextView send = (TextView) dialog.getWindow().findViewById(ResourceHelper.getResourceId(activity, "id", "xyyou_tv_ok_dialog"));
            TextView cancel = (TextView) dialog.getWindow().findViewById(ResourceHelper.getResourceId(activity, "id", "xyyou_tv_cancel_dialog"));
            // Here send is labelled 取消 and runs onExitCancel, while cancel is labelled 确定 and runs
            // the exit path.
            send.setText("取消");
            cancel.setText("确定");
            ViewStyleUtils.setTextStyle(cancel , XYTheme.buttonSize , XYTheme.buttonColor);
            cancel.setBackground(ViewStyleUtils.createViewDrawable(activity , cancel , 0 , 0 , XYTheme.mainColor , XYTheme.UIRadius));
            send.setBackground(ViewStyleUtils.createCornerDrawable(activity , 1 , XYTheme.mainColor , "" , XYTheme.UIRadius));
            ViewStyleUtils.setTextStyle(send , XYTheme.buttonSize , XYTheme.mainColor);
            message.setText("是否确认退出游戏？");
            ViewStyleUtils.setTextStyle(message , XYTheme.loginTipSize , XYTheme.primaryColor);



            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit order: report through UcReporter, dismiss, tell the caller, then
                    // broadcast action activity_control with close_all set to 1 through the
                    // activity.
                    UcReporter.reportExit();
                    dialog.dismiss();

                    callback.onExitSuccess();

                    Intent intent = new Intent("activity_control");
                    intent.putExtra("close_all", 1);
                    activity.sendBroadcast(intent);

                }
            });

            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onExitCancel();
                    dialog.dismiss();
                }
            });
        } else {
            // Records this press, so the next press within PRESS_INTERVAL opens the dialog instead
            // of the toast.
            lastClickTimes[0] = lastClickTimes[1];
            ToastUtils.show(activity, "  再按一次退出游戏  ");
        }
    }

    /**
     * True only for ORIENTATION_LANDSCAPE; portrait and undefined both give false.
     */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * True for a large or extra-large screen (tablet size), whatever the orientation.
     */
    public static boolean isLargeScreen(Context context) {
        // Masks screenLayout down to its size bits, so LARGE and XLARGE pass while SMALL, NORMAL
        // and UNDEFINED do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
