/*
 * Runs a non-cancelable update dialog that downloads a new game package and then offers to install
 * it. onCreate stores the download URL and MD5 in static StringUtils fields and builds the dialog
 * once through initDialog. It then either restores the install prompt or shows the update prompt,
 * and asks the server for help text. The action button checks the network, asks for storage
 * permission and calls startDownload, whose ApkDownloader callback drives the progress panel, the
 * install prompt or the retry prompt. The fields isDownloading and updateTips are shared with the
 * network receiver and the tip links, and the receiver is registered in onResume and unregistered
 * in onPause.
 */
package com.xy.common.xysdk.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.ApkDownloader;
import com.xy.common.xysdk.DownloadTask;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.Interface.AccountLoadCallback;
import com.xy.common.xysdk.data.UpdateTipsData;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.DeviceUtil;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.PermissionRequester;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.XY_SpringProgressView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.Timer;
import java.util.TimerTask;

public class DownloadUpActivity extends BaseControlActivity {

    /**
     * Static, so it is shared by every instance. startDownload sets it and onFinish subtracts it
     * to report how many seconds the download took.
     */
    private static long downloadStartTime = 0;
    // 存放广播接收者的对象
    NetworkListeningBroadcastReceiver receiver = new NetworkListeningBroadcastReceiver();

    //判断是否在下载的变量
    public boolean isDownloading = false;

    /**
     * Created by startTipCarousel when the dialog is built, and cancelled in onDestroy.
     */
    Timer tipTimer;
    /**
     * Set to this in onCreate before initDialog runs. Every view lookup, toast and Activity cast
     * in this class depends on it.
     */
    Context context;
    /**
     * Replaced on each startDownload. The restored install path creates one without starting it,
     * so that the install button has a downloader to call.
     */
    public ApkDownloader apkDownloader;

    /**
     * Inflated once in initDialog and attached with setContentView after each dialog.show().
     */
    private View dialogView;
    private View backgroundView;
    private RelativeLayout mainLayout; // 主界面view
    private RelativeLayout downloadingLayout;//下载中view
    private RelativeLayout showTextLayout;//需要展示页面view
    private TextView percentText; // 百分比文本
    private XY_SpringProgressView progressView; // 进度条
    private TextView titleText; // 标题文本
    private TextView contentText; // 内容描述
    private TextView contextText; // 内容描述
    private TextView contextOneText; // 内容描述

    private TextView problemText; // 常见问题
    private TextView sizeText; // 下载大小

    private TextView tryText;//提示尝试重新下载

    private TextView actionButton; // 立即更新（安装）/重新下载
    /**
     * Shown in turn in contentText by the tip carousel.
     */
    String[] tipMessages = new String[]{
            "马不停蹄更新中，快乐游戏马上来！",
            "建议wifi环境更新下载游戏~",
            "更新遇到问题，可以联系客服哦！",
    };
    /**
     * Index of the next tip to show. It wraps back to 0 after the last entry.
     */
    int tipIndex = 0;
    /**
     * Stays null until initDialog runs. showUpdateDialog dereferences it, so initDialog must come
     * first.
     */
    AlertDialog dialog = null;

    /**
     * The action-button label restored from saved state. It is empty on a fresh launch, which
     * sends onCreate down the update-prompt path.
     */
    private String action = "";
    /**
     * Stays null until requestUpdateTips succeeds, so every reader checks it for null first.
     */
    UpdateTipsData updateTips = null;
    /**
     * Starts the download only when the write-storage permission is granted. On refusal the
     * requester's own alert is shown and nothing is downloaded.
     */
    private void requestPermissionAndDownload(final Activity activity, final String url,final String md5) {

        PermissionRequester.getInstance().requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, XYSdkPresenter.XYYOU_PERMISSIONS_REQUEST_INSTALL_STORAGE,
                new AccountLoadCallback() {
                    @Override
                    public void onSuccess(String accountJSON) {

                        startDownload(url,md5);
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        PermissionRequester.getInstance().showAlertDialog(activity);
                    }
                });
    }

    /**
     * Switches the dialog to the downloading panel and stamps the start time for the finish
     * report. It then builds a downloader that is given the expected MD5.
     */
    private void startDownload(final String url, final String fileMd5) {

        isDownloading = true;
        downloadStartTime = System.currentTimeMillis();
        downloadingLayout.setVisibility(View.VISIBLE);
        showTextLayout.setVisibility(View.GONE);
        titleText.setText("游戏正在更新中");
        tryText.setVisibility(View.VISIBLE);
        apkDownloader = new ApkDownloader(context,
                url, context.getResources().getString(ResourceHelper.getResourceId(context, "string", "xyyou_download_title")), "", fileMd5);

        // The callback is assigned before start() so that no progress, finish or error event is
        // missed.
        apkDownloader.callback = new DownloadTask.DownloadCallback() {
            @Override
            public void onProgress(int progress, String currSize, String totalSize) {
                LogUtils.debug("progress = " + progress+"currSize："+currSize+"totalSize："+totalSize);
                if (progressView != null) {
                    progressView.setCurrentCount(progress);
                    percentText.setText(progress + "%");
                }
                // The size text is updated even when progressView is null. The values are shown as
                // megabytes, for example currSize "12.5" and totalSize "50" give "12.5M/50M".
                sizeText.setText(currSize + "M" + "/" + totalSize + "M");
            }

            @Override
            public void onFinish() {
                isDownloading = false;
                if (progressView != null) {
                    progressView.setCurrentCount(100);
                    percentText.setText("100%");
                }

                //下载完成上报
                long timeLong = (System.currentTimeMillis() - downloadStartTime) / 1000;
                // Reports whole elapsed seconds. For example, 95,400 ms divided by 1000 gives 95,
                // so "PackUpdateTime-95" is sent.
                StringUtils.openisclick(context, "1", "", "PackUpdateTime-" + timeLong, "1");
                showInstallPrompt();
            }

            @Override
            public void onError(int errorCode,int totalSize) {
                isDownloading = false;
                // Error code 1 passes the package size along so the retry can check free space.
                // Any other code passes size 0 and is shown as error type 2.
                if (errorCode == 1) {
                    showDownloadError(url,fileMd5,totalSize,1);
                } else {
                    showDownloadError(url,fileMd5,0,2);
                }
            }
        };
        apkDownloader.start();
    }

    /**
     * Shows the retry panel with storage text for type 1 and download-environment text otherwise.
     * It replaces the action button's listener with a retry that checks the network and free space
     * first.
     */
    private void showDownloadError(final String url,final String fileMd5,final int totalSize,final int errorCode) {
        downloadingLayout.setVisibility(View.GONE);
        showTextLayout.setVisibility(View.VISIBLE);
        titleText.setText("游戏更新提示");
        actionButton.setText("重新尝试");
        //用于动态问题文字链接
        if(updateTips!=null&&!TextUtils.isEmpty(updateTips.tips)){
            tryText.setText(updateTips.tips);
        }
        if(errorCode==1){
            contextText.setText("可用存储空间不足，");
            contextOneText.setText("请检查存储空间");
        } else {
            contextText.setText("下载失败，请检查");
            contextOneText.setText("【下载环境】或【联系客服】");
        }


        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isNetworkAvailable(context)) {
                    ToastUtils.show(context, "网络异常，请检查网络连接", ToastUtils.TYPE_ERROR);
                }else {
                    // For a storage error, a retry is allowed only when free space exceeds three
                    // times the package size. For example, totalSize 200 and availRom 500 give 600
                    // >= 500, so only a toast is shown. Type 2 passes totalSize 0 and skips the
                    // check because errorCode is not 1.
                    int availRom = (int) StringUtils.availROMSize();

                    if(errorCode==1&&totalSize*3>=availRom){
                        ToastUtils.show(context, "可用存储空间不足，请检查存储", ToastUtils.TYPE_ERROR);
                    }else {
                        // The cast holds because context was set to this Activity in onCreate.
                        requestPermissionAndDownload((Activity) context, url,fileMd5);
                    }


                }
            }
        });
    }


    /**
     * Returns early if the dialog is already showing, so its text and listener are not reset.
     * Otherwise it labels the button "update now" and shows the dialog.
     */
    private void showUpdateDialog(final String url,final String md5) {
        LogUtils.debug("dialog is showUpdateDialog");
        if (dialog.isShowing()) {
            return;
        }
        LogUtils.debug("dialog is not showing");
        titleText.setText("游戏更新提示");
        actionButton.setText("立即更新");
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With no network a toast is shown and no permission is requested.
                if (!StringUtils.isNetworkAvailable(context)) {
                    ToastUtils.show(context, "网络异常，请检查网络连接", ToastUtils.TYPE_ERROR);
                    return;
                }

                requestPermissionAndDownload((Activity) context, url,md5);
            }
        });

        dialog.show();
        dialog.setContentView(dialogView); // 自定义布局应该在这里添加，要在dialog.show()的后面
        // Landscape screens on channels whose name contains this marker get a fixed 450x370 dp
        // window. This matches the background size that initDialog sets for the same case.
        if (ChannelConfig2.channelName.contains("liuyan") && DeviceUtil.isLandscape(this)) {
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setLayout(DensityUtils.dp2px(this, 450), DensityUtils.dp2px(this, 370));
        }
    }

    /**
     * Shows the finished panel. Its button label is also the marker that onSaveInstanceState
     * stores and onCreate compares, so a recreated Activity returns here.
     */
    private void showInstallPrompt() {
        downloadingLayout.setVisibility(View.GONE);
        showTextLayout.setVisibility(View.VISIBLE);
        titleText.setText("游戏下载完毕");
        actionButton.setText("点击安装");
        //用于动态问题文字链接
        if(updateTips!=null&&!TextUtils.isEmpty(updateTips.tips)){
            tryText.setText(updateTips.tips);
        }
        contextText.setText("游戏下载完成");
        contextOneText.setText("请点击【立即安装】");




        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on apkDownloader being set, either by startDownload or by the restore
                // path in onCreate.
                apkDownloader.install();
            }
        });
    }

    /**
     * Builds the dialog only while it is null, so repeated calls do nothing. It looks up every
     * view, picks the first message from the network type, applies theme styling, starts the tip
     * carousel and wires both help links.
     */
    private void initDialog() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context).create();
            // Back presses and outside touches do not dismiss the dialog. Only the button flows
            // change it.
            dialog.setCancelable(false);
            // The transparent window lets the inflated layout's own background and rounded shape
            // show.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            dialogView = LayoutInflater.from(context).inflate(
                    ResourceHelper.getResourceId(context, "layout", "xyyou2_update_cancel"), null);
            backgroundView = dialogView.findViewById(ResourceHelper.getResourceId(context, "id", "xy_view_bg_update"));

            mainLayout = dialogView.findViewById(
                    ResourceHelper.getResourceId(context, "id", "xy_rl_mainUI_update"));
            downloadingLayout = dialogView.findViewById(
                    ResourceHelper.getResourceId(context, "id", "xy_rl_downloading_update"));
            showTextLayout = dialogView.findViewById(
                    ResourceHelper.getResourceId(context, "id", "xy_rl_showtext_update"));

            percentText = dialogView.findViewById(
                    ResourceHelper.getResourceId(context, "id", "xy_tv_percent_update"));
            progressView = dialogView.findViewById(
                    ResourceHelper.getResourceId(context, "id", "xy_progress_update"));

            titleText = dialogView.findViewById(
                    ResourceHelper.getResourceId(context, "id", "xy_tv_title_update"));

            contentText = dialogView.findViewById(
                    ResourceHelper.getResourceId(context, "id", "xy_tv_content_update"));
            problemText = dialogView.findViewById(
                    ResourceHelper.getResourceId(context, "id", "xy_tv_problem_update"));

            sizeText = dialogView.findViewById(
                    ResourceHelper.getResourceId(context, "id", "xy_tv_size_update"));

            contextText = dialogView.findViewById(
                    ResourceHelper.getResourceId(context, "id", "xy_tv_context_update"));
            contextOneText = dialogView.findViewById(
                    ResourceHelper.getResourceId(context, "id", "xy_tv_context_updateone"));
            tryText = dialogView.findViewById(
                    ResourceHelper.getResourceId(context, "id", "xy_tv_download_try"));

            actionButton = dialogView.findViewById(
                    ResourceHelper.getResourceId(context, "id", "xy_btn_action_update"));


            //判断是否为移动网络
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Mobile data gets the "connect to Wi-Fi" text. No network or any other network type
            // gets the "new version found" text.
            if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                contextText.setText("当前为移动网络，");
                contextOneText.setText("建议连WIFI后立即更新。");
            } else {
                contextText.setText("游戏发现【新版本】");
                contextOneText.setText("立即更新，即刻畅玩~");
            }


            String backgroundName = "xyyou2_bigdialogbackground.png";
            // On marker channels in portrait, an empty background name is passed instead of the
            // image file.
            if (ChannelConfig2.channelName.contains("liuyan") && !DeviceUtil.isLandscape(this)) {
                backgroundName = "";
            }


            // Marker channels in landscape get a fixed 450x370 background and a transparent main
            // layout. All other cases take sizes and background colour from XYTheme.
            if (ChannelConfig2.channelName.contains("liuyan") && DeviceUtil.isLandscape(this)) {
                ViewStyleUtils.setViewSizeAndBackground(this,
                        backgroundView, 450, 370, backgroundName);
                mainLayout.setBackground(ViewStyleUtils.createViewDrawable(this,
                        mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
            } else {
                ViewStyleUtils.setViewSizeAndBackground(this,
                        backgroundView, XYTheme.littledialogbackgroundColorWidth,
                        XYTheme.littledialogbackgroundColorHeight, backgroundName);
                mainLayout.setBackground(ViewStyleUtils.createViewDrawable(this,
                        mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
            }

            ViewStyleUtils.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
            ViewStyleUtils.setTextStyle(contentText, XYTheme.buttonSize, XYTheme.supportColor);

            ViewStyleUtils.setTextStyle(contextText, XYTheme.loginTipSize, XYTheme.mainColor);
            ViewStyleUtils.setTextStyle(contextOneText, XYTheme.loginTipSize, XYTheme.mainColor);
            ViewStyleUtils.setTextStyle(percentText, XYTheme.buttonSize, XYTheme.mainColor);
            ViewStyleUtils.setTextStyle(problemText, XYTheme.buttonSize, XYTheme.secondaryColor);
            ViewStyleUtils.setTextStyle(sizeText, XYTheme.buttonSize, XYTheme.secondaryColor);

            ViewStyleUtils.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.buttonColor);
            ViewStyleUtils.setTextStyle(tryText, XYTheme.buttonSize, XYTheme.secondaryColor);

            actionButton.setBackground(ViewStyleUtils.createViewDrawable(this,
                    actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));

            // A maximum of 100 lets the percentage from onProgress be passed through unchanged.
            progressView.setMaxCount(100);
            startTipCarousel();
            problemText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转
                    openTipPage();
                }
            });
            tryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转
                    openTipPage();
                }
            });


        }
    }



    /**
     * Tip type "2" opens a web page at link and type "3" opens a notice window at notice_url.
     * Missing tips or any other type open customer service. An empty link or notice URL shows a
     * toast and opens nothing.
     */
    private void openTipPage() {
        Intent intent;
        if(updateTips!=null&&updateTips.type.equals("2")){
            intent = new Intent(context, DownloadUpTipWebActivity.class);
            intent.putExtra("url", updateTips.link);
            if(TextUtils.isEmpty(updateTips.link)){
                ToastUtils.show(context, "跳转页面异常，请联系客服", ToastUtils.TYPE_ERROR);
                return;
            }
        }else if(updateTips!=null&&updateTips.type.equals("3")){
            intent = new Intent(context, DownloadUpTipWindowtActivity.class);
            intent.putExtra("url", updateTips.notice_url);

            if(TextUtils.isEmpty(updateTips.notice_url)){
                ToastUtils.show(context, "跳转页面异常，请联系客服", ToastUtils.TYPE_ERROR);
                return;
            }
        }else{
            intent = new Intent(context, XYServiceActivity.class);
        }


        context.startActivity(intent);
    }

    /**
     * Timer runs on a background thread, so it only sends a message. The Handler, created on the
     * thread that called this (onCreate's), changes the text. The first tip appears after 5 ms and
     * the next ones every 4000 ms.
     */
    private void startTipCarousel() {
        Handler handler = new Handler(new Handler.Callback() {


            @Override
            public boolean handleMessage(Message msg) {
                // Post-increment shows the current tip and then advances. For example, at index 2
                // the third tip is shown, the index becomes 3 and is reset to 0.
                contentText.setText(tipMessages[tipIndex++]);
                if (tipIndex >= tipMessages.length) {
                    tipIndex = 0;
                }
                // false only reports the message as unhandled to the Handler. The text has already
                // been set.
                return false;
            }
        });

        tipTimer = new Timer();
        tipTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The handler ignores what, so every message just advances the carousel.
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }, 5, 4000);
    }



    /**
     *获取下载提示信息
     */
    public void requestUpdateTips() {

        // The parameter builder is empty. AESencryption receives it together with the endpoint to
        // produce the request URL.
        StringBuilder params = new StringBuilder();

        Soul.get(StringUtils.AESencryption(context, params, "https://www.gamesdk.example/sdkv3/forcedupdate/getUpdateTips"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, context) {


            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYCommonResp<EncryptedResult> resp = response.body();
                // Only a success response is decrypted with the returned key and parsed into
                // UpdateTipsData. Parse failures are caught and printed, and problemText keeps its
                // current text.
                if (response.body().isSuccess()) {
                    EncryptedResult eResult = resp.result;
                    String result = StringUtils.AESdecrypt(eResult.data, eResult.key);
                    try {
                        Gson gson = new Gson();
                        updateTips = gson.fromJson(result, UpdateTipsData.class);
                        // A non-empty tips value replaces the problem link text. The same tips are
                        // later shown on the error and install panels.
                        if(!TextUtils.isEmpty(updateTips.tips)){
                            problemText.setText(updateTips.tips);
                        }else {
                            LogUtils.debug("未获取到提示文案");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }


        });
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context must be assigned before initDialog, which uses it for every lookup.
        super.onCreate(savedInstanceState);

        setContentView(ResourceHelper.getResourceId(this, "layout", "activity_download_up"));
        context = this;
        // After recreation, the action label and URL come from saved state. The MD5 is always read
        // again from the launching intent.
        if (savedInstanceState != null) {
            action = savedInstanceState.getString("action");
            StringUtils.downloadUrl = savedInstanceState.getString("downloadUrl");
        } else {
            StringUtils.downloadUrl = getIntent().getStringExtra("downloadUrl");
        }
        StringUtils.fileMd5 = getIntent().getStringExtra("fileMd5");
        initDialog();




        // A saved label equal to the install label restores the install panel with a fresh
        // downloader that is not started. The dialog is shown directly because showUpdateDialog
        // would relabel the button as "update now".
        if(TextUtils.equals(action,"点击安装")){
            showInstallPrompt();
            apkDownloader = new ApkDownloader(context,
                    StringUtils.downloadUrl, context.getResources().getString(ResourceHelper.getResourceId(context, "string", "xyyou_download_title")), "", StringUtils.fileMd5);

            if(dialog!=null){
                dialog.show();
                dialog.setContentView(dialogView);

                if (ChannelConfig2.channelName.contains("liuyan") && DeviceUtil.isLandscape(this)) {
                    Window dialogWindow = dialog.getWindow();
                    dialogWindow.setLayout(DensityUtils.dp2px(this, 450), DensityUtils.dp2px(this, 370));
                }
            }
        }else{
            showUpdateDialog(StringUtils.downloadUrl, StringUtils.fileMd5);
        }

        // Runs after the dialog is visible, so a late response only updates the text.
        requestUpdateTips();
        LogUtils.debug("DownloadUpActivity is onCreate" + StringUtils.downloadUrl);




    }



    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.debug("onPause...");
        // Paired with the registration in onResume, so the receiver is active only while the
        // Activity is in the foreground.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.debug("onResume...");
        // 创建 意图过滤器
        IntentFilter intentFilter = new IntentFilter();
        // 加入要过滤的 Action (确保跟广播匹配)
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // 注册广播接收者,实现监听网络变化
        registerReceiver(receiver, intentFilter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tip carousel started with the dialog ends with this screen.
        tipTimer.cancel();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the button label as the state marker and the URL for onCreate to restore. The MD5
        // is not saved here.
        outState.putString("action", actionButton.getText().toString());
        outState.putString("downloadUrl", StringUtils.downloadUrl);
        super.onSaveInstanceState(outState);
    }

    /**
     * Inner class, so it reads the outer isDownloading to decide whether a lost network needs a
     * toast.
     */
    public class NetworkListeningBroadcastReceiver extends BroadcastReceiver {
        // 标志网络连接状态
        boolean networkStatus = false;
        Context context;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Keeps the broadcast context for checkNetworkState, which uses it for the system
            // service and the toast.
            this.context = context;
            LogUtils.debug("onReceive...");
            // 如果是网络改变时发出的广播
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // 检查此刻网络状态
                checkNetworkState();
            }

        }

        private void checkNetworkState() {
            // 得到网络管理者
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(CONNECTIVITY_SERVICE);
            // 得到活动的网络信息
            NetworkInfo info = manager.getActiveNetworkInfo();

            // No active network warns the user only while a download is running. Mobile and Wi-Fi
            // changes are only logged.
            if (info == null) {
                LogUtils.debug("Network is inavailable");
                if(isDownloading){
                    ToastUtils.show(context, "网络异常，请检查网络连接", ToastUtils.TYPE_ERROR);
                }
            } else {
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    LogUtils.debug("Network is TYPE_MOBILE  isDownLoadStart:" + isDownloading + "||networkStatus:" + networkStatus);
                }
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    LogUtils.debug("Network is TYPE_WIFI");

                }
            }

        }
    }

}
