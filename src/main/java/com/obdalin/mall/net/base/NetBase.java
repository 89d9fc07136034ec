/*
 * Runs a JSON POST on a new worker thread and delivers the outcome on the main thread.
 * getDataFromServerByPost locks the given view and may show a loading dialog on the main thread,
 * then does the HTTP exchange off it. It then posts back to restore the UI and call handleResult.
 * handleResult classifies the reply as network, data or server error, or success, by the JSON
 * "code". runOnMainThread and mMainHandler are what keep UI work and callbacks on the main looper.
 */
package com.obdalin.mall.net.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.obdalin.mall.utils.LogUtil;
import com.obdalin.mall.utils.ToastUtil;
import com.obdalin.mall.utils.ViewUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求基类：POST JSON，请求在子线程执行，回调总在主线程
 */
public class NetBase {

    private static final String TAG = "NetBase";

    /**
     * 网络错误：连不上服务器、超时或 HTTP 状态码不是 200
     */
    public static final int ERROR_TYPE_NETWORK = 1;
    /**
     * 服务器返回的 code 不为 0
     */
    public static final int ERROR_TYPE_SERVER = 2;
    /**
     * 服务器返回的数据无法解析
     */
    public static final int ERROR_TYPE_DATA = 3;

    /**
     * In milliseconds: 15 s to connect, 30 s to wait on each read.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    private Context mContext;

    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread whichever thread
     * built this object.
     */
    private Handler mMainHandler;

    /**
     * Whether a server answer with a code other than 0 toasts its msg here; CheckUpgrade hands the
     * msg to its caller instead.
     */
    protected boolean toastServerMsg = true;

    public NetBase(Context context) {
        this.mContext = context;
        this.mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Posts signedJson to url. The view (nullable) is disabled while the request runs; with
     * waitingLayerIsShow the loading dialog is shown when the context is an Activity that is not
     * finishing. Both are restored before cb is called. code 0 calls onSuccess; any other code
     * toasts the server's msg (unless toastServerMsg is off) and calls onFailure; a network error
     * toasts and calls onFailure.
     */
    protected void getDataFromServerByPost(final String url, final JSONObject signedJson, final View view,
                                           final boolean waitingLayerIsShow, final CallBack cb) {
        final String body = signedJson == null ? "{}" : signedJson.toString();
        // A one-slot array lets the setup Runnable store the dialog and the completion Runnable
        // read it later; a plain final local could not be assigned from inside an inner class.
        final Dialog[] waitingDialog = new Dialog[1];

        // From the main thread this runs at once; from another thread it is posted first, and the
        // completion is later posted to the same handler, so setup always runs before the UI is
        // restored.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.setEnabled(false);
                }
                // Needs an Activity context that is not finishing; for any other context no dialog
                // appears even when asked for, and the try absorbs a failure to show it.
                if (waitingLayerIsShow && mContext instanceof Activity
                        && !((Activity) mContext).isFinishing()) {
                    try {
                        waitingDialog[0] = ViewUtil.createLoadingDialog(mContext, "请稍后", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                // result stays null unless the status is 200 and the body was read, and null later
                // means a network error; httpCode stays -1 if no status arrived, e.g. a connect
                // timeout gives onFailure("", ERROR_TYPE_NETWORK, -1), while HTTP 500 gives
                // onFailure("", ERROR_TYPE_NETWORK, 500).
                String result = null;
                int httpCode = -1;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(CONNECT_TIMEOUT);
                    conn.setReadTimeout(READ_TIMEOUT);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    conn.setRequestProperty("Accept", "application/json");
                    byte[] data = body.getBytes("UTF-8");
                    // Uses the UTF-8 byte count, not the character count: "请稍后" is 3 characters
                    // but 9 bytes, and a wrong length would break the upload.
                    conn.setFixedLengthStreamingMode(data.length);
                    OutputStream out = conn.getOutputStream();
                    try {
                        out.write(data);
                        out.flush();
                    } finally {
                        out.close();
                    }
                    httpCode = conn.getResponseCode();
                    if (httpCode == HttpURLConnection.HTTP_OK) {
                        result = readString(conn.getInputStream());
                    }
                } catch (Exception e) {
                    // Failures are only logged; the null result is what turns them into a network
                    // error below.
                    LogUtil.e(TAG, url + " " + e.toString());
                } finally {
                    if (conn != null) {
                        // Runs on every path, so the connection is released whether the exchange
                        // worked or threw.
                        conn.disconnect();
                    }
                }

                final String finalResult = result;
                final int finalHttpCode = httpCode;
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view is re-enabled and the dialog dismissed before handleResult, so
                        // the UI is back to normal by the time any callback runs.
                        if (view != null) {
                            view.setEnabled(true);
                        }
                        if (waitingDialog[0] != null) {
                            try {
                                // Guards against dismissing a dialog that is no longer showing.
                                if (waitingDialog[0].isShowing()) {
                                    waitingDialog[0].dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        handleResult(url, finalResult, finalHttpCode, cb);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the main thread.
     */
    private void handleResult(String url, String result, int httpCode, CallBack cb) {
        try {
            if (result == null) {
                ToastUtil.showToast(mContext, "网络异常，请检查网络");
                cb.onFailure("", ERROR_TYPE_NETWORK, httpCode);
                return;
            }
            int code;
            String msg;
            try {
                // The body must be a JSON object with an integer "code"; a missing or non-numeric
                // code lands in the catch as a data error, and a missing or null "msg" becomes "".
                JSONObject json = new JSONObject(result);
                code = json.getInt("code");
                msg = json.isNull("msg") ? "" : json.getString("msg");
            } catch (Exception e) {
                ToastUtil.showToast(mContext, "数据解析失败");
                cb.onFailure(result, ERROR_TYPE_DATA, -1);
                return;
            }
            // For example {"code":0} calls onSuccess with the whole body, while
            // {"code":5,"msg":"x"} toasts "x" and calls onFailure(result, ERROR_TYPE_SERVER, 5).
            if (code == 0) {
                cb.onSuccess(result, url);
            } else {
                if (toastServerMsg) {
                    ToastUtil.showToast(mContext, msg);
                }
                cb.onFailure(result, ERROR_TYPE_SERVER, code);
            }
        } catch (Exception e) {
            // An exception thrown by a callback is printed here and goes no further.
            e.printStackTrace();
        }
    }

    /**
     * Runs inline when already on the main looper, so main-thread callers get no extra delay;
     * other threads go through the handler.
     */
    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    /**
     * Gathers every byte before decoding, so a multi-byte UTF-8 character split across two
     * 4096-byte reads is not broken; the stream is closed in all cases.
     */
    private static String readString(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
