/*
 * Runs HTTP GET and POST calls for one ApiEvent on a new background thread and delivers the
 * outcome on the thread that owns the Handler. Each instance is bound to one event and one
 * ResultCallback, and a request URL is the caller's base URL plus the event's path. The worker
 * thread builds a Message that is a POST success, a GET success or a failure, and sends it to the
 * handler. The handler parses POST bodies into an ApiResponse, passes GET bodies through as raw
 * strings, shows failures as a toast, and then dismisses the loading indicator. Because the
 * Handler is created without a Looper argument, an instance must be constructed on a thread that
 * has a Looper.
 */
package com.xy.common.xysdk.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步请求网络的工具类（GET，POST）.
 */
public class XYHttpUtils<T> {

    public static final String HOST = "http://api.sdk.example";
    /**
     * The what codes of the messages sent from the worker threads; each one selects a branch of
     * handleMessage.
     */
    public static final int SUCCESS_POST_MSG = 0x001;
    public static final int SUCCESS_GET_MSG = 0x002;
    public static final int FAILED_MSG = 0x003;

    /**
     * Receives every successful result together with action; failures never reach it and only show
     * a toast.
     */
    private ResultCallback<T> mEctListener = null;
    private ApiEvent action = null;

    public XYHttpUtils(ResultCallback<T> listener, ApiEvent action) {
        this.action = action;
        this.mEctListener = listener;
    }

    /**
     * 用来更新UI或者显示相应的提示
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message sent from this class carries a String in obj: the body on success, an
            // error text on failure.
            String data = (String) msg.obj;
            switch (msg.what) {
                case SUCCESS_POST_MSG:
                    Logger.d("xy","data:"+data);
                    // Fields are filled in order ret, msg, data; a body that is not JSON or lacks
                    // one of them stops the filling there, and the partly filled response is still
                    // delivered.
                    ApiResponse aResponse = new ApiResponse();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        aResponse.setRet(jsonObject.getInt("ret"));
                        aResponse.setMsg(jsonObject.get("msg").toString());
                        aResponse.setData(jsonObject.get("data"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The cast is unchecked, so a listener used for POST must declare T as
                    // ApiResponse or it fails where it uses the value.
                    mEctListener.onResult(action, (T) aResponse);
                    break;
                case SUCCESS_GET_MSG:
                    // GET bodies are passed unparsed, so a listener used for GET must declare T as
                    // String.
                    mEctListener.onResult(action, (T) data);
                    break;
                case FAILED_MSG:
                    // An empty error text is replaced by a generic timeout toast; otherwise the
                    // error text itself is shown.
                    if (StringUtils.isEmpty(msg.obj.toString())) {
                        Toast.makeText(AppContextHolder.context, "网络连接超时...", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AppContextHolder.context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
            // Runs for every message, including unknown codes, so each delivered result closes the
            // loading indicator.
            LoadingHelper.dismiss();
        }
    };

    /**
     * Both timeouts are 20 000 ms, that is 20 seconds, and apply to GET and POST alike.
     */
    public static final int READ_TIME_OUT = 20 * 1000;
    /* 设置连接超时时间 */
    public static final int CONNECT_TIME_OUT = 20 * 1000;

    /**
     * GET请求
     *
     * @param actionUrl    请求地址
     * @param _headerParam 请求参数
     */
    public void doGetRequest(String actionUrl, HashMap<String, String> _headerParam) {
        // An empty URL or an empty parameter map makes the call do nothing, not even show the
        // loading indicator, so a GET with no parameters can't be made.
        if (StringUtils.isEmpty(actionUrl) || _headerParam == null || _headerParam.size() == 0)
            return;
        final HashMap<String, String> _params = _headerParam;
        final StringBuffer buffer = new StringBuffer();
        // No '?' is added: the parameters follow the path directly, each preceded by '&'.
        buffer.append(actionUrl).append(action.path);

        Iterator<Map.Entry<String, String>> iterator = _params.entrySet().iterator();
        // The '&' is appended before the end check, so for {a=1, b=x y} the buffer grows to
        // path&a=1&b=x%20y& and the trailing '&' is then removed.
        while (true) {
            buffer.append("&");
            if (!iterator.hasNext()) {
                break;
            }
            Map.Entry<String, String> entry = iterator.next();
            buffer.append(entry.getKey()).append("=").append(Uri.encode(entry.getValue()));
        }
        if (buffer.lastIndexOf("&") == buffer.length() - 1) {
            buffer.deleteCharAt(buffer.length() - 1);
        }
        // Shown on the caller's thread before the worker starts; handleMessage dismisses it once
        // the result arrives.
        LoadingHelper.show(action);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = null;
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(buffer.toString());
                    Logger.d("get url:" + buffer.toString());

                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(CONNECT_TIME_OUT);
                    conn.setReadTimeout(READ_TIME_OUT);
                    // A GET sends no body; with output on, Android's connection sends it as a POST.
                    conn.setDoOutput(false);
                    // 处理返回的数据
                    ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                    int responseCode = conn.getResponseCode();
                    Logger.d("url:" + buffer.toString() + " ,responseCode=" + responseCode);
                    // Only status 200 counts as success; any other code becomes a failure whose
                    // text contains the code.
                    if (responseCode == HttpStatus.SC_OK) {
                        InputStream inptStream = conn.getInputStream();
                        int temp = 0;
                        // Reads one byte at a time into memory until end of stream, so the whole
                        // body is held before decoding.
                        while ((temp = inptStream.read()) != -1) {
                            arrayOutputStream.write(temp);
                        }
                        inptStream.close();
                        arrayOutputStream.flush();
                        // 处理返回数据
                        byte[] arrays = arrayOutputStream.toByteArray();
                        // Decodes with the platform default charset.
                        String result = new String(arrays, 0, arrays.length);

                        msg = new Message();
                        msg.what = SUCCESS_GET_MSG;
                        msg.obj = result;
                    } else {
                        msg = new Message();
                        msg.what = FAILED_MSG;
                        msg.obj = "http connet failed:" + responseCode;
                    }
                } catch (UnsupportedEncodingException e) {
                    msg = new Message();
                    msg.what = FAILED_MSG;
                    msg.obj = "http connet failed UnsupportedEncodingException:" + e.getMessage();
                } catch (IllegalStateException e) {
                    msg = new Message();
                    msg.what = FAILED_MSG;
                    msg.obj = "http connet failed IllegalStateException:" + e.getMessage();
                } catch (IOException e) {
                    msg = new Message();
                    msg.what = FAILED_MSG;
                    msg.obj = "http connet failed IOException:" + e.getMessage();
                } finally {
                    // Done in finally so the connection is released on success and on each caught
                    // error.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Posting moves the result from the worker thread to the handler's thread, where
                // the listener and the toast run.
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * doPost
     *
     * @param actionUrl
     * @param _params
     */
    public void doPostRequest(String actionUrl, Map<String, String> _params) {
        // This overload always shows the loading indicator.
        LoadingHelper.show(action);
        doPost(actionUrl, _params);
    }

    /**
     * doPost
     *
     * @param actionUrl
     * @param _params
     * @param showLoadingDialog 是否显示请求等待dialog
     */
    public void doPostRequest(String actionUrl, Map<String, String> _params, boolean showLoadingDialog) {
        // Without the indicator, handleMessage still calls dismiss when the response arrives.
        if (showLoadingDialog)
            LoadingHelper.show(action);
        doPost(actionUrl, _params);
    }

    /**
     * Unlike GET, the argument check runs on the worker thread, and an empty map is allowed and
     * sends the POST without a body.
     */
    private void doPost(final String actionUrl, final Map<String, String> _params) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpClient = null;
                try {
                    Message msg = null;
                    // Returning here, or below when the response has no entity, sends no message,
                    // so neither the listener nor the loading dismissal runs.
                    if (StringUtils.isEmpty(actionUrl) || _params == null) {
                        return;
                    }
                    Iterator<Map.Entry<String, String>> entries = _params.entrySet().iterator();
                    List<NameValuePair> params = new ArrayList<NameValuePair>();

                    while (entries.hasNext()) {
                        Map.Entry<String, String> entry = entries.next();
                        params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                    }
                    // A new client is created for each request with the same connect and read
                    // timeouts as GET; finally shuts its connection manager down.
                    httpClient = new DefaultHttpClient();
                    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECT_TIME_OUT);
                    httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, READ_TIME_OUT);
                    // The event path is appended with no query, and the parameters travel as a
                    // form-encoded body.
                    HttpPost httpPost = new HttpPost(actionUrl + action.path);
                    if (!params.isEmpty()) {
                        httpPost.setEntity(new UrlEncodedFormEntity(params));
                    }
                    HttpResponse response = httpClient.execute(httpPost);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                        HttpEntity entity = response.getEntity();
                        if (entity == null) {
                            return;
                        }
                        String httpResult = null;
                        InputStream input = entity.getContent();
                        InputStreamReader isr = new InputStreamReader(input, "UTF-8");
                        BufferedReader br = new BufferedReader(isr);
                        StringBuilder builder = new StringBuilder();

                        String s = null;
                        // readLine drops line breaks, so a multi-line body is joined into one line
                        // before trimming.
                        while ((s = br.readLine()) != null) {
                            builder.append(s);
                        }
                        br.close();
                        httpResult = builder.toString().trim();
                        msg = new Message();
                        msg.what = SUCCESS_POST_MSG;
                        msg.obj = httpResult;
                    } else {
                        Logger.e("xy","code:"+response.getStatusLine().getStatusCode()+","+response);
                        msg = new Message();
                        msg.what = FAILED_MSG;
                        msg.obj = "http connet failed:" + response.getStatusLine().getStatusCode();
                    }

                    // Sent only for a completed exchange, whether it succeeded or failed; the
                    // catch blocks below send their own failure messages.
                    handler.sendMessage(msg);
                } catch (UnsupportedEncodingException e) {
                    Message msg = new Message();
                    msg.what = FAILED_MSG;
                    msg.obj = "http connet failed UnsupportedEncodingException:" + e.getMessage();
                    handler.sendMessage(msg);
                } catch (IllegalStateException e) {
                    Message msg = new Message();
                    msg.what = FAILED_MSG;
                    msg.obj = "http connet failed IllegalStateException:" + e.getMessage();
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    Message msg = new Message();
                    msg.what = FAILED_MSG;
                    msg.obj = "http connet failed IOException:" + e.getMessage();
                    handler.sendMessage(msg);

                } finally {
                    if (httpClient != null) {
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            }
        });
        thread.start();

    }
}
