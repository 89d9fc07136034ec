/*
 * Guides the user through scanning both sides of an identity card, reading each side into an
 * IDCardBean through IDCardAction, uploading both images to cloud storage and submitting the
 * merged data. On creation it fetches the scanner license on a worker thread and sets up the
 * upload manager. Tapping the front image checks the camera permission and launches the scanner
 * with request 50. The returned bytes are saved as a local JPG, shown and read, and a front with
 * an 18-character number is uploaded. The back (request 49) is allowed only after such a front;
 * its issuer and validity are merged into the front bean before its upload. Next submits once the
 * bean and both image URLs are set, and the server's qualified flag decides whether the screen
 * closes or moves on to the address page.
 */
package com.obdalin.mall.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.global.GlobalProperty;
import com.obdalin.mall.idcardlibrary.activity.IDCardScanActivity;
import com.obdalin.mall.idcardlibrary.util.Util;
import com.obdalin.mall.model.IDCardBean;
import com.obdalin.mall.model.SaveIdCardBean;
import com.obdalin.mall.net.api.IDCardAction;
import com.obdalin.mall.net.api.SaveIdCardInformation;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.utils.CookieUtils;
import com.obdalin.mall.utils.LogUtil;
import com.obdalin.mall.utils.PermissionDelegate;
import com.obdalin.mall.utils.SharedPreferencesUtil;
import com.obdalin.mall.utils.ToastUtil;
import com.obdalin.mall.utils.UserUtil;
import com.obdalin.mall.utils.ViewUtil;
import com.megvii.idcardquality.IDCardQualityLicenseManager;
import com.megvii.idcardquality.bean.IDCardAttr;
import com.megvii.licensemanager.Manager;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.tendcloud.tenddata.TCAgent;
import com.zhichunlu.zheshanggou.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份证认证
 */
public class IdCardVerificationActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "IdCardVerificationActivity";
    /**
     * Image type codes double as the saved file name (20.jpg, 21.jpg) and, minus 20, as the index
     * into mImageFullPath: front 20 gives 0 and back 21 gives 1. They also tell
     * uploadPictureToQiniu which URL field to fill.
     */
    public static final int IMAGE_TYPE_ID_CARD_FRONT = 20;
    public static final int IMAGE_TYPE_ID_CARD_BACK = 21;
    private ImageView iv_id_card_font;
    private ImageView iv_id_card_back;
    private Button btn_next;

    private IDCardAttr.IDCardSide mIDCardSide;
    private IDCardBean mIDCardBean;

    /**
     * Local paths of the saved scan images, indexed by image type minus 20; only slots 0 and 1 are
     * written here.
     */
    private String[] mImageFullPath = new String[7];
    /**
     * Created as a field during construction on the main thread, so messages sent from the license
     * thread are handled there. Every message closes the loading dialog; only what == 2, a failed
     * license fetch, also shows a toast.
     */
    private Handler mStartIdCardHandler = new Handler() {
        public void handleMessage(Message msg) {
            ViewUtil.cancelLoadingDialog(mContext);
            if (msg.what == 2) {
                ToastUtil.showToast(mContext, "联网授权失败，请重新认证");
            }
        }
    };

    private PermissionDelegate mPermissionDelegate;//6.0动态权限代理类
    //七牛
    private UploadManager qiniuUploadManager;
    /**
     * Both image URLs stay empty strings until their upload succeeds; Next saves only once both
     * are set.
     */
    private String front_idcard_url = "";
    private String back_idcard_url = "";


    @Override
    protected int setContentView() {
        return R.layout.activity_id_card_verification;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens a loading dialog that stays up until the worker thread reports back through
        // mStartIdCardHandler.
        idCardNetWorkWarranty();
        initQiniu();
        mPermissionDelegate = new PermissionDelegate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a page-view analytics event each time the screen returns to the foreground.
        TCAgent.onEvent(mContext,getString(R.string.idcard_auth_page));
    }

    private void initQiniu() {
        // Files above putThreshhold (1024 * 1024 = 1048576 bytes) are sent in chunkSize pieces of
        // 512 * 1024 = 524288 bytes, so a 1572864-byte image goes up in three pieces.
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)        // 分片上传时，每片的大小
                .putThreshhold(1024 * 1024)   // 启用分片上传阀值
                .connectTimeout(10)           // 链接超时
                .useHttps(true)               // 是否使用https上传域名
                .responseTimeout(60)          // 服务器响应超时
                .build();
        qiniuUploadManager=new UploadManager(config);
    }

    // 联网授权
    private void idCardNetWorkWarranty() {
        ViewUtil.createLoadingDialog(this, "正在联网授权", false);
        // The license request goes over the network, so it runs off the main thread and reports
        // its result only by message, never by touching views.
        new Thread(new Runnable() {
            public void run() {
                Manager manager = new Manager(mContext);
                IDCardQualityLicenseManager idCardLicenseManager = new IDCardQualityLicenseManager(mContext);
                manager.registerLicenseManager(idCardLicenseManager);
                manager.takeLicenseFromNetwork(Util
                        .getUUIDString(mContext));
                LogUtil.d(TAG, "cachedLicense " + idCardLicenseManager.checkCachedLicense());
                // A positive cached-license value counts as success and sends message 1; zero or
                // less sends message 2, which adds the failure toast.
                if (idCardLicenseManager.checkCachedLicense() > 0) {
                    mStartIdCardHandler.sendEmptyMessage(1);
                }else {
                    mStartIdCardHandler.sendEmptyMessage(2);
                }
            }
        }).start();

    }

    @Override
    protected void setListensers() {
        iv_id_card_font.setOnClickListener(this);
        iv_id_card_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }

    @Override
    protected void findViews() {
        iv_id_card_font = (ImageView) findViewById(R.id.iv_id_card_font);
        iv_id_card_back = (ImageView) findViewById(R.id.iv_id_card_back);
        btn_next = (Button) findViewById(R.id.btn_next);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_id_card_font:
                // The front scan goes through the camera permission check; the back scan is
                // reachable only after a front result has set mIDCardBean, and that front result
                // itself required a front scan.
                permissionHandle();
                break;
            case R.id.iv_id_card_back:
                // mIDCardBean is kept only for a front read with an 18-character number, so the
                // back cannot be scanned before a valid front.
                if(mIDCardBean == null) {
                    ToastUtil.showToast(mContext, "请先拍摄身份证正面");
                    break;
                }
                scanIDCardBack();
                break;
            case R.id.btn_next:
                // The back URL is set only after the back scan was merged and uploaded.
                if(mIDCardBean != null && !front_idcard_url.isEmpty() && !back_idcard_url.isEmpty()){
                    saveIdCardInformation();
                }else if(mIDCardBean != null){
                    ToastUtil.showToast(mContext, "请拍摄身份证反面并等待上传完成");
                }else{
                    ToastUtil.showToast(mContext, "请拍摄身份证");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both scanner request codes return the image bytes under the "idcardImg" extra. A missing
        // intent or a code other than RESULT_OK falls through to the 202 check instead.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case 49:
                    // Disabling the back image stops a second back scan from a tap; a failed back
                    // read relaunches the scanner itself.
                    iv_id_card_back.setEnabled(false);
                    byte[] idCardBack = data.getByteArrayExtra("idcardImg");
                    // Writes 21.jpg and stores its path in slot 21 - 20 = 1, which the back upload
                    // reads.
                    mImageFullPath[IMAGE_TYPE_ID_CARD_BACK - 20] = saveJPGFile(mContext, idCardBack, IMAGE_TYPE_ID_CARD_BACK);
                    setImageSource(idCardBack, 1);
                    getIdcardBackInfo(idCardBack);
                    break;
                case 50:
                    // Once a front image is returned, tapping the front image no longer starts a
                    // new scan, unless its number is a bad read.
                    iv_id_card_font.setEnabled(false);
                    byte[] idCardFront = data.getByteArrayExtra("idcardImg");
                    // Writes 20.jpg and stores its path in slot 20 - 20 = 0, which the front
                    // upload reads.
                    mImageFullPath[IMAGE_TYPE_ID_CARD_FRONT - 20] = saveJPGFile(mContext, idCardFront, IMAGE_TYPE_ID_CARD_FRONT);
                    setImageSource(idCardFront, 0);
                    getIdcardFrontInfo(idCardFront);
                    break;
                default:
                    break;
            }
        } else if (resultCode == 202) {
            ToastUtil.showToast(mContext, "扫描失败,请手动输入吧");
            gotoActivity(mContext, InputIdCardInfoActivity.class, null);
            backActivity();
        }
    }

    /**
     * 6.0动态权限申请
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void permissionHandle() {
        // Scans at once when the camera permission is already held; otherwise it asks for it and
        // scans only from the success callback, so a refusal leaves the screen unchanged.
        if (!mPermissionDelegate.lackPermissions(new String[]{Manifest.permission.CAMERA})) {
            scanIDCardFont();
        } else {
            mPermissionDelegate.requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    new PermissionDelegate.Callback() {
                        @Override
                        public void onPermissionsSuccess() {
                            scanIDCardFont();
                            //设置有权限后的操作
                        }
                        @Override
                        public void onPermissionsFailed() {

                        }
                    });

        }
    }
    /**
     * 6.0动态权限回调
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the result so the delegate can call the Callback passed in permissionHandle.
        mPermissionDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    private void scanIDCardFont() {
        Intent intent = new Intent(mContext, IDCardScanActivity.class);
        // side 0 asks the scanner for the front, and request code 50 routes its result to the
        // front branch of onActivityResult.
        intent.putExtra("side", 0);
        intent.putExtra("isvertical", true);
        startActivityForResult(intent, 50);
    }

    private void scanIDCardBack() {
        Intent intent = new Intent(mContext, IDCardScanActivity.class);
        // side 1 with request code 49 pairs with the back branch of onActivityResult.
        intent.putExtra("side", 1);
        intent.putExtra("isvertical", true);
        startActivityForResult(intent, 49);
    }

    /**
     * 保存jpg文件
     */
    public static String saveJPGFile(Context context, byte[] data, int imageType) {
        // Returns null when there are no bytes, no external files directory, the directory cannot
        // be created or the write throws; callers store that null path as is.
        if (data == null) {
            return null;
        }
        String fullPath = null;
        File file = context.getExternalFilesDir("idCardAndLiveness");
        if (file != null) {
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    return null;
                }
            }
            BufferedOutputStream bos = null;
            FileOutputStream fos = null;
            try {
                int suffix = imageType;
                // The file name is just the image type, so each new scan of the same side
                // overwrites the previous 20.jpg or 21.jpg.
                fos = new FileOutputStream(file + "/" + suffix + ".jpg");
                bos = new BufferedOutputStream(fos);
                bos.write(data);
                // The path is set only after the write returns, so an exception leaves no path
                // behind.
                fullPath = file.getAbsolutePath() + "/" + suffix + ".jpg";
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // The buffered stream is closed first so its buffer is flushed into fos; closing
                // fos afterwards covers the case where the buffered stream was never created.
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return fullPath;
        }
        return null;
    }

    private void setImageSource(byte[] bitmap, int iconBackType) {
        // 0 selects the front and any other value the back. decodeByteArray returns null for bytes
        // it cannot decode, and the view then shows no image.
        mIDCardSide = iconBackType == 0 ? IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT : IDCardAttr.IDCardSide.IDCARD_SIDE_BACK;
        Bitmap idcardBmp = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length);
        if (mIDCardSide == IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT) {
            iv_id_card_font.setImageBitmap(idcardBmp);
        } else {
            iv_id_card_back.setImageBitmap(idcardBmp);
        }
    }

    /**
     * 获取身份证正面信息
     */
    private void getIdcardFrontInfo(byte[] idcardBitmap) {
        // The dialog is closed at the start of onSuccess, or after the scanner is relaunched in
        // onFailure.
        ViewUtil.createLoadingDialog(this, "", false);
        IDCardAction mIDCardAction = new IDCardAction(this);
        mIDCardAction.getIDCardInfo(idcardBitmap, new BaseNetCallBack<IDCardBean>() {
            @Override
            public void onSuccess(IDCardBean idCardBean) {
                ViewUtil.cancelLoadingDialog(mContext);
                mIDCardBean = idCardBean;
                // A resident ID number has 18 characters; any other length counts as a bad read,
                // which is dropped and the front image opens the scanner again.
                if(mIDCardBean.id_card_number == null || mIDCardBean.id_card_number.length() != 18){
                    mIDCardBean = null;
                    iv_id_card_font.setEnabled(true);
                    showToast("身份证信息读取失败，请重新扫描身份证正面！");
                    // Message 1 only closes the loading dialog again; onSuccess has already closed
                    // it.
                    mStartIdCardHandler.sendEmptyMessage(1);
                }else{
                    try {
                        // A valid front is uploaded at once from slot 0; front_idcard_url is
                        // filled only when that upload succeeds.
                        uploadPictureToQiniu(mImageFullPath[IMAGE_TYPE_ID_CARD_FRONT - 20],IMAGE_TYPE_ID_CARD_FRONT);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            @Override
            public void onFailure(String result, int errorType, int errorCode) {
                LogUtil.d(TAG, "身份证信息解析失败, errorType = " + errorType);
                // A failed read relaunches the front scanner at once and leaves mIDCardBean as it
                // was.
                scanIDCardFont();
                ViewUtil.cancelLoadingDialog(mContext);
            }
        });
    }

    /**
     * 获取身份证背面信息
     */
    private void getIdcardBackInfo(byte[] idCardBitmap) {
        ViewUtil.createLoadingDialog(this, "", false);
        IDCardAction mIDCardAction = new IDCardAction(this);
        mIDCardAction.getIDCardInfo(idCardBitmap, new BaseNetCallBack<IDCardBean>() {
            @Override
            public void onSuccess(IDCardBean idCardBean) {
                ViewUtil.cancelLoadingDialog(mContext);
                // Only the issuer and validity period are taken from the back read, so name,
                // number and the other fields still come from the front. If either bean is null,
                // nothing is merged and no upload starts, which keeps back_idcard_url empty and
                // Next blocked.
                if (mIDCardBean != null && idCardBean != null) {
                    mIDCardBean.issued_by = idCardBean.issued_by;
                    mIDCardBean.valid_date = idCardBean.valid_date;
                    try {
                        uploadPictureToQiniu(mImageFullPath[IMAGE_TYPE_ID_CARD_BACK - 20],IMAGE_TYPE_ID_CARD_BACK);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(String result, int errorType, int errorCode) {
                showToast("身份证信息解析失败");
                // A failed back read shows a toast and relaunches the back scanner.
                scanIDCardBack();
                ViewUtil.cancelLoadingDialog(mContext);
            }
        });
    }

    /**
     * 保存身份证信息
     */
    private void saveIdCardInformation() {
        // Every card field comes from mIDCardBean, which holds the front fields plus the issuer
        // and validity merged from the back; onClick calls this only when the bean and both image
        // URLs are set.
        JSONObject params = new JSONObject();
        try {
            params.put("customer_id", UserUtil.getId(mContext));
            params.put("real_name", mIDCardBean.name);
            params.put("gender", mIDCardBean.gender);
            params.put("nation",  mIDCardBean.race);
            // The birthday parts are joined with the year, month and day markers, so 1990, 1 and 2
            // become 1990年1月2日.
            params.put("birthday", mIDCardBean.birthday.year + "年" + mIDCardBean.birthday.month + "月" + mIDCardBean.birthday.day + "日");
            params.put("birthplace", mIDCardBean.address);
            params.put("id_num", mIDCardBean.id_card_number);
            params.put("sign_organ", mIDCardBean.issued_by);
            params.put("valid_period", mIDCardBean.valid_date);
            params.put("font_img_url", front_idcard_url);
            params.put("back_img_url", back_idcard_url);
            params.put("type", "1");
            params.put("customer_id", UserUtil.getId(mContext));

            SaveIdCardInformation mSaveIdCardInformationAction = new SaveIdCardInformation(mContext);
            mSaveIdCardInformationAction.saveIdCardInformation(params, new BaseNetCallBack<SaveIdCardBean>() {
                @Override
                public void onSuccess(SaveIdCardBean idCardBean) {
                    // A null body or null data only shows a toast and keeps the user on this
                    // screen.
                    if(idCardBean == null){
                        showToast("数据失败");
                    }else{
                        if(idCardBean.getData() == null){
                            showToast("数据失败");
                        }else{
                            // A qualified value of "0" shows the server's reason, or an empty
                            // toast when it gives none, and closes this screen. Any other value,
                            // null included, refreshes cookies and moves on to
                            // SelfInfoAddressActivity.
                            if("0".equals(idCardBean.getData().getQualified())){
                                String message = idCardBean.getData().getReason();
                                if(message == null){
                                    message = "";
                                }
                                showToast(message);
                                backActivity();
                            }else{
                                CookieUtils.setCookies();
                                gotoActivity(mContext, SelfInfoAddressActivity.class,null);
                                finish();
                            }
                        }
                    }
                }
                public void onFailure(String result, int errorType, int errorCode) {}
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*上传图片到七牛*/
    private void uploadPictureToQiniu(final String filePath, final int type) throws IOException, JSONException {

        // Analytics events record which side's upload started.
        if (type == IMAGE_TYPE_ID_CARD_FRONT) {
            TCAgent.onEvent(mContext, getString(R.string.idcard_front_upload));
        }else if(type == IMAGE_TYPE_ID_CARD_BACK) {
            TCAgent.onEvent(mContext, getString(R.string.idcard_back_upload));
        }

        //获得当前时间
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        // The key has the form Customer/<yyyyMMdd>/<user id>_<type>_<epoch millis>.jpg; user 7
        // uploading a front gives Customer/<date>/7_20_<millis>.jpg. The millisecond part keeps
        // repeated uploads by one user on one day apart, unless two start in the same millisecond.
        String key = "Customer" + "/" + df.format(new Date()) + "/" + UserUtil.getId(mContext) + "_" + String.format("%d",type) + "_" + String.format("%d", System.currentTimeMillis()) + ".jpg";
        LogUtil.d(TAG,"key = " + key);

        // A fresh upload token is fetched from this server endpoint for each upload.
        final String url = NetConstantValue.COMMONURI + "Home/UserCenter/getUpTk";

        // 用线程
        Runnable runnable = new Runnable() {
            public void run() {
                HttpGet request = new HttpGet(url);
                HttpClient httpclient = new DefaultHttpClient();
                try {
                    SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
                    sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                    HttpResponse response = httpclient.execute(request);

                    // Any status other than 200 ends the upload with the failure toast and no URL
                    // set.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String resultStr = EntityUtils.toString(response.getEntity());
                        JSONObject result = new JSONObject(resultStr);

                        // The token is the "data" string of the JSON body; a missing field throws
                        // JSONException and shows the parse-failure toast.
                        String token = result.getString("data");
                        // token信息
                         qiniuUploadManager.put(filePath,key,token, new UpCompletionHandler(){
                                                       @Override
                                                       public void complete(String key, ResponseInfo info, JSONObject response) {
                                                           //response包含hash、key等信息，具体字段取决于上传策略的设置
                                                           LogUtil.d(TAG,"response info = " + info.toString());
                                                           // On success the public URL is a fixed prefix plus
                                                           // the key; the front branch also stores the local
                                                           // path in shared preferences under "idcard_font".
                                                           if(info.isOK()) {
                                                               Log.i("qiniu", "Upload Success");
                                                               TCAgent.onEvent(mContext, getString(R.string.idcard_front_upload_ok));
                                                               if(type == IMAGE_TYPE_ID_CARD_FRONT){
                                                                   SharedPreferencesUtil.getInstance(mContext).putString("idcard_font",filePath);
                                                                   front_idcard_url = "https://cdn.example/" + key;
                                                               }else if(type == IMAGE_TYPE_ID_CARD_BACK){
                                                                   TCAgent.onEvent(mContext, getString(R.string.idcard_back_upload_ok));
                                                                   // Each successful back upload raises the auth
                                                                   // counter until it reaches 4; from then on each one
                                                                   // logs the auth_ok event instead. For example, 3
                                                                   // becomes 4 here and the next success logs the
                                                                   // event.
                                                                   if(GlobalProperty.getAuthCounter() == 4) {
                                                                       TCAgent.onEvent(mContext,getString(R.string.auth_ok));
                                                                   }else{
                                                                       GlobalProperty.addAuthCounter();
                                                                   }
                                                                   back_idcard_url = "https://cdn.example/" + key;
                                                                   ViewUtil.cancelLoadingDialog(mContext);
                                                               }
                                                           } else {
                                                               Log.i("qiniu", "Upload Fail");
                                                               // A failed upload leaves its URL empty, so Next
                                                               // stays blocked; nothing here retries the upload.
                                                               showToast(getString(R.string.idcard_upload_failed));
                                                           }
                                                       }
                                                   }
                                , null);

                    } else {
                        showToast(getString(R.string.idcard_upload_failed));
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    showToast(getString(R.string.idcard_upload_failed));
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast(getString(R.string.idcard_upload_failed));
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getString(R.string.json_parse_failed));
                } finally {
                    // Shuts down the client's connections whether the token request succeeded or
                    // failed; the upload runs through the separate upload manager.
                    httpclient.getConnectionManager().shutdown();
                }
            }
        };
        Thread th = new Thread(runnable);
        th.start();
    }
    private void showToast(final String s) {

        // Toasts may be requested from worker or callback threads, so each one is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(mContext, s);
            }
        });
    }
}
