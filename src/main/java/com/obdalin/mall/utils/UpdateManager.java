/*
 * Runs the app-update flow: showNoticeDialog asks the user, and its "更新" button calls
 * showDownloadDialog, which starts a worker thread running downloadApk. The worker streams apkUrl
 * into a file on external storage. It posts every UI change (progress, closing the dialog, the
 * success event or the failure toast) to mHandler, which is bound to the main looper. Once the
 * download has begun, mDownloadDialog is touched only from those posted runnables.
 */
package com.obdalin.mall.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.obdalin.mall.model.AuthList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

/**
 * 版本更新：提示框，下载安装包到外部存储的 zhaduier.apk，下载完成后发出 AuthList 事件，
 * 由 MainActivity 打开安装界面
 */
public class UpdateManager {

    /**
     * The file name is fixed and sits in the external storage root. Each download opens it with a
     * plain FileOutputStream, which replaces the earlier content.
     */
    private static final String SAVE_FILE_NAME = "zhaduier.apk";

    private Context mContext;
    /**
     * 安装包地址
     */
    private String apkUrl;
    /**
     * 更新说明
     */
    private String explain;
    /**
     * "1" 为强制更新
     */
    private String upgradeType;

    private ProgressDialog mDownloadDialog;
    /**
     * The handler is bound to the main looper, so runnables posted from the download thread run on
     * the UI thread, where dialogs may be changed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public UpdateManager(Context context, String apkUrl, String explain, String upgradeType) {
        this.mContext = context;
        this.apkUrl = apkUrl;
        this.explain = explain;
        this.upgradeType = upgradeType;
    }

    /**
     * 更新提示：强制更新时只有“更新”，且不能取消；否则还有“以后再说”
     */
    public void showNoticeDialog() {
        // Only the exact string "1" forces the update; null or any other value gives the dialog
        // with "以后再说".
        boolean force = "1".equals(upgradeType);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("版本更新");
        builder.setMessage(explain);
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDownloadDialog();
            }
        });
        if (!force) {
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        // When forced, neither Back nor a touch outside can dismiss the dialog, so the update
        // button is the only way out.
        builder.setCancelable(!force);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(!force);
        dialog.show();
    }

    /**
     * 下载进度框，下载在子线程进行
     */
    public void showDownloadDialog() {
        mDownloadDialog = new ProgressDialog(mContext);
        mDownloadDialog.setTitle("正在下载");
        mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // A max of 100 matches the whole-percent value that downloadApk computes.
        mDownloadDialog.setMax(100);
        // The user cannot dismiss this dialog; only closeDownloadDialog ends it, on success or on
        // failure.
        mDownloadDialog.setCancelable(false);
        mDownloadDialog.setCanceledOnTouchOutside(false);
        mDownloadDialog.show();
        // Network I/O stays off the main thread; downloadApk reports back only through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadApk();
            }
        }).start();
    }

    private void downloadApk() {
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            File saveFile = new File(Environment.getExternalStorageDirectory(), SAVE_FILE_NAME);
            conn = (HttpURLConnection) new URL(apkUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.connect();
            // Any status other than 200 is thrown, so it takes the same failure path as network
            // errors.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("response code " + conn.getResponseCode());
            }
            // getContentLength is -1 when the server sends no length. The guard below then skips
            // progress updates, and the bar stays at 0 until the dialog closes.
            long length = conn.getContentLength();
            is = conn.getInputStream();
            fos = new FileOutputStream(saveFile);
            byte[] buf = new byte[8192];
            long count = 0;
            int lastProgress = -1;
            int read;
            while ((read = is.read(buf)) != -1) {
                fos.write(buf, 0, read);
                count += read;
                if (length > 0) {
                    // Gives the percent of bytes read so far; for example, 2,500,000 of 10,000,000
                    // bytes gives 25. count is a long, so count * 100 does not overflow an int.
                    final int progress = (int) (count * 100 / length);
                    // Posting only when the value changes keeps it to one runnable per whole
                    // percent instead of one per 8 KB buffer.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mDownloadDialog.setProgress(progress);
                            }
                        });
                    }
                }
            }
            fos.flush();
            // On the UI thread the dialog is closed first, then the AuthList event is posted.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    closeDownloadDialog();
                    EventBus.getDefault().post(new AuthList());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    closeDownloadDialog();
                    ToastUtil.showToast(mContext, "下载失败，请稍后重试");
                }
            });
        } finally {
            // Streams and the connection are released whether the download finished or threw.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The isShowing check makes a repeated call do nothing, and the catch keeps a failed dismiss
     * from escaping the posted runnable.
     */
    private void closeDownloadDialog() {
        try {
            if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
                mDownloadDialog.dismiss();
            }
        } catch (Exception e) {
            // 页面已经关闭
            e.printStackTrace();
        }
    }
}
