/*
 * Shows a QR code image loaded over the network from a URL built from the app's appid and aid. A
 * loading spinner stays visible until the request answers, and tapping the background closes the
 * screen. loadQrCode hides the spinner on both success and error and sets the image only when a
 * bitmap arrives.
 */
package com.xy.common.xysdk.ui;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.xy.common.xysdk.util.AppInfoUtils;
import com.xy.common.xysdk.util.ResourceHelper;
import com.ys.soul.Soul;
import com.ys.soul.callback.BitmapCallback;
import com.ys.soul.model.Response;

public class XYQRActivity extends BaseControlActivity {

    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(this,"layout","xyyou_activity_qr"));
        loadingView = findViewById(ResourceHelper.getResourceId(this,"id","xyyou_loadingProgress"));

        final ImageView qrImageView = (ImageView) findViewById(ResourceHelper.getResourceId(this,"id","xyyou_qrcode"));
        findViewById(ResourceHelper.getResourceId(this,"id","xyyou_background")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // Both ids start empty, so a failed package lookup still builds the URL, with empty appid
        // and aid values.
        String aid = "";
        String appid = "";
        try {
            aid = AppInfoUtils.getAid(this);
            appid = AppInfoUtils.getAppId( this);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The format arguments go in order appid, then aid, matching the query parameters.
        String qrcodeURL = String.format("http://sdk.example/mgsdk/sdkconfig/getsimulator?nowap=yes&appid=%s&aid=%s",appid,aid);
        loadQrCode(qrcodeURL, qrImageView);

        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Every answer hides the spinner; an empty or undecodable image leaves the code view empty.
     */
    private void loadQrCode(String url, final ImageView imageView) {
        Soul.get(url).execute(new BitmapCallback() {
            @Override
            public void onError(Response<Bitmap> response) {
                // The base error handling runs first, then the spinner is hidden so the screen
                // does not keep showing a load in progress.
                super.onError(response);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Response<Bitmap> response) {
                loadingView.setVisibility(View.GONE);
                if (response.body() == null) {
                    return;
                }

                imageView.setImageBitmap(response.body());
            }
        });
    }
}
