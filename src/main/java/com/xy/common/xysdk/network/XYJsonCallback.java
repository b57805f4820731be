/*
 * Extends the network library's JsonCallback so that failed requests reach the user. On error it
 * first tries to parse the response body as an XYCommonResp and toast its msg. If that throws, it
 * sends a GET to an error-log endpoint built from the failed request's URL and status code, then
 * toasts a fixed network-error text. In either path a BaseControlActivity context gets its loading
 * indicator dismissed, and onSuccess does nothing here.
 */
package com.xy.common.xysdk.network;

import android.content.Context;

import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.ui.BaseControlActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;

public class XYJsonCallback<T> extends JsonCallback<T> {
    private Context context;
    private String url;
    /**
     * 1 when the failed request's HTTP status was 200, otherwise 0; sent as req_result in the log
     * call.
     */
    private int req_result;
    private int req_server_code;
    /**
     * Set to true by the callbacks of the error-log request and reset to false at the start of
     * each error handling; the log request is skipped while it is true.
     */
    private Boolean isonError = false;

    public XYJsonCallback(TypeToken<T> token, Context contex) {
        super(token);
        context = contex;
    }

    @Override
    public void onSuccess(Response<T> response) {


    }

    @Override
    public void onError(Response<T> response) {
        super.onError(response);
        // With a null context nothing is shown and no loading indicator is dismissed.
        if (context != null) {
            try {
                Gson gson = new Gson();
                isonError = false;
                // Any failure here, such as a missing or non-JSON body or a null parse result,
                // drops into the catch and takes the logging path.
                XYCommonResp bean = gson.fromJson(response.body().toString(), XYCommonResp.class);
                ToastUtils.show(context, bean.msg, ToastUtils.TYPE_ERROR);
            } catch (Exception e) {

                e.printStackTrace();
                try {
                    // report the failed request to the error log endpoint
                    req_server_code = response.getRawResponse().code();
                    url = response.getRawResponse().request().url().toString();
                    String server_url = url.substring(0, url.indexOf("?"));
                    String req_t = url.substring((server_url.length() + 3), (server_url.length() + 13));
                    String req_o = url.substring((server_url.length() + 16), url.length());
                    if (req_server_code == 200) {
                        req_result = 1;
                    } else {
                        req_result = 0;
                    }

                    String urld = "https://www.gamesdk.example/sdkapi/insdk/anderrlog?&req_url=" + server_url + "&req_t=" + req_t + "&req_o=" + req_o + "&req_msg=" + "网络异常，请检查网络连接" + "&req_result=" + req_result + "&req_server_code=" + req_server_code;
                    if (isonError) {
                        return;
                    }
                    (Soul.get(urld)).execute(new XYJsonCallback<String>(new TypeToken<String>() {
                    }, context) {

                        @Override
                        public void onSuccess(Response<String> response) {
                            isonError = true;

                        }

                        @Override
                        public void onError(Response<String> response) {
                            isonError = true;
                        }
                    });


                } catch (Exception ee) {
                    ee.printStackTrace();
                }

                // Shown whether or not the log request was sent.
                ToastUtils.show(context, "网络异常，请检查网络连接", ToastUtils.TYPE_ERROR);

            }
            if (context instanceof BaseControlActivity) {

                ((BaseControlActivity) context).dismissLoading();

            }


        }


    }


}
