/*
 * Hosts one web page in a WebView and bridges it to the native app. The page comes from the url
 * extra, and JavaScript on it reaches native code through the object registered as zsgou. Bridge
 * methods run off the main thread, so most of them hand their work to it with runOnUiThread.
 * sendIdToClient, sendTokenToClient, setCookie, login and getDeviceId first ask isOwnPage whether
 * the current page belongs to the app's server. MyWebviewClient keeps http(s) loads inside the
 * WebView and routes custom schemes to other apps or to native screens such as login, self info,
 * contacts, bank card and liveness. A titles stack lets the header show the right title when
 * stepping back, and an EventBus refresh_web message, such as the one posted after a web login,
 * closes the page.
 */
package com.obdalin.mall.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.base.MyApplication;
import com.obdalin.mall.constant.GlobalParams;
import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.global.GlobalProperty;
import com.obdalin.mall.livenesslibrary.activity.LivenessActivity;
import com.obdalin.mall.model.LoginBean;
import com.obdalin.mall.model.SelfInfoBean;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.net.api.GetSelfInfo;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.utils.CookieUtils;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.LivenessController;
import com.obdalin.mall.utils.LogUtil;
import com.obdalin.mall.utils.PermissionDelegate;
import com.obdalin.mall.utils.TalkingDataHTML;
import com.obdalin.mall.utils.TelephoneUtils;
import com.obdalin.mall.utils.ToastUtil;
import com.obdalin.mall.utils.UpdateManager;
import com.obdalin.mall.utils.UserUtil;
import com.obdalin.mall.utils.ViewUtil;
import com.ta.utdid2.android.utils.StringUtils;
import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TDAccount;
import com.zhichunlu.zheshanggou.R;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import liveness.ui.LivenessActivity1;
import liveness.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内嵌网页页面
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "WebActivity";
    private LinearLayout ll_quit;
    private WebView wv_content;
    private RelativeLayout rl_back;
    private RelativeLayout rl_title;
    private TextView tv_title;
    private Bundle bundle;
    private String url;
    /**
     * Stack of readable page titles in the order they arrived; goBack pops it so the header can
     * show the previous page's title.
     */
    private List<String> titles = new ArrayList<String>();
    /**
     * Created anew on each permissionHandle call and kept so onRequestPermissionsResult can
     * forward the system's answer to it.
     */
    private PermissionDelegate mPermissionDelegate;

    @Override
    protected int setContentView() {
        return R.layout.activity_web;
    }

    @Override
    protected void findViews() {
        wv_content = (WebView) findViewById(R.id.wv_content);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        ll_quit = (LinearLayout) findViewById(R.id.ll_quit);
    }

    @Override
    protected void setListensers() {
        rl_back.setOnClickListener(this);
        ll_quit.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEventMainThread receives posts for
        // the whole life of the activity, including events this activity posts itself.
        EventBus.getDefault().register(this);
        bundle = this.getIntent().getExtras();
        initView();
    }

    private void initView() {
        // Only a title_type of exactly no hides the native header; any other value, or none, shows
        // it.
        String title_type = bundle.getString("title_type");
        if ("no".equals(title_type)) {
            rl_title.setVisibility(View.GONE);
        } else {
            rl_title.setVisibility(View.VISIBLE);
        }
        url = bundle.getString("url");
        if (!url.contains("http")) {
            url = "http://" + bundle.getString("url");
        }
        LogUtil.d("ret", "pass_url=" + url);
        WebSettings settings = wv_content.getSettings();
        // JavaScript must be on for the page scripts and the zsgou bridge. Caching is off so each
        // load goes to the network, and the user agent gains a suffix that lets pages tell they
        // run inside this app.
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUserAgentString(settings.getUserAgentString() + " zsgou_android");

        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles that contain http, such as a bare address, are neither shown nor pushed,
                // so titles only holds readable page names.
                if (!title.contains("http")) {
                    titles.add(title);
                    tv_title.setText(title);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            // Both console callbacks only log the message with its source and line, then fall back
            // to the default handling.
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                LogUtil.d("webViewConsole", message + "(" + sourceID + ":" + lineNumber + ")");
                super.onConsoleMessage(message, lineNumber, sourceID);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LogUtil.i("maibeimall:webConsole", "[" + consoleMessage.messageLevel() + "] " + consoleMessage.message() + "(" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
                return super.onConsoleMessage(consoleMessage);
            }
        };

        wv_content.setWebChromeClient(wvcc);
        // Registered under the name zsgou, so page scripts call these methods as zsgou.name(...).
        // The WebView calls them on a background thread, which is why most of them post their work
        // to the main thread.
        wv_content.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void refreshHome() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // refreshHome and refreshMy only post an EventBus message named after the
                        // refresh; this activity's own subscriber reacts to neither.
                        BaseEventBusBean baseEventBusBean = new BaseEventBusBean("refresh_bill_action");
                        EventBus.getDefault().post(baseEventBusBean);
                    }
                });
            }

            @JavascriptInterface
            public void refreshMy() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseEventBusBean baseEventBusBean = new BaseEventBusBean("refresh_my_page_action");
                        EventBus.getDefault().post(baseEventBusBean);
                    }
                });
            }

            @JavascriptInterface
            public void sendIdToClient(final String id) {
                // The id is stored only when the current page passes isOwnPage; otherwise the call
                // is dropped without notice. isOwnPage blocks this bridge thread until the main
                // thread reports the URL.
                if (!isOwnPage()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UserUtil.setId(mContext, id);
                    }
                });
            }

            @JavascriptInterface
            public void sendTokenToClient(final String token) {
                // Same guard as sendIdToClient: a token from a page outside the app's server is
                // ignored.
                if (!isOwnPage()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UserUtil.setToken(token);
                    }
                });
            }

            @JavascriptInterface
            public void resultFunction() {
                runOnUiThread(new Runnable() {//对于返回这个功能，有两个功能，
                    // 一个是js里的页面跳转功能，另外一个是页面关闭功能
                    @Override
                    public void run() {
                        //如果有上一页，就先返回上一页，如果没有上一页，就关闭页面
                        if (wv_content.canGoBack()) {
                            wv_content.goBack();
                        } else {
                            backActivity();
                        }
                    }
                });
            }

            @JavascriptInterface
            public void closeWeb() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        backActivity();
                    }
                });
            }

            // Shares its JavaScript name with the no-argument resultFunction; the bridge picks the
            // overload by argument count, and this one only shows the text as a toast.
            @JavascriptInterface
            public void resultFunction(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(mContext, result);
                    }
                });
            }

            // Three showDialog overloads exist: no argument shows a fixed waiting text, one
            // argument shows the given text, and two arguments also choose whether the dialog can
            // be cancelled. The first two always pass false.
            @JavascriptInterface
            public void showDialog(final String loadText) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtil.createLoadingDialog(WebActivity.this, loadText, false);
                    }
                });
            }

            @JavascriptInterface
            public void dismissDialog() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cancelling is skipped once the activity is finishing or destroyed, when
                        // there may be no window left to dismiss the dialog from.
                        if (!mContext.isFinishing() &&
                                !mContext.isDestroyed())
                            ViewUtil.cancelLoadingDialog(mContext);
                    }
                });
            }

            @JavascriptInterface
            public void showDialog() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtil.createLoadingDialog(WebActivity.this, "请稍后", false);
                    }
                });
            }

            @JavascriptInterface
            public void showDialog(final String loadText, final boolean isCanCancel) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtil.createLoadingDialog(WebActivity.this, loadText, isCanCancel);
                    }
                });
            }

            //还款成功
            @JavascriptInterface
            public void repaySuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The event carries repay_success and refresh_bill_action. This activity's
                        // own subscriber reacts to neither, so only the back stack clearing that
                        // follows acts on the app's screens.
                        BaseEventBusBean baseEventBusBean =
                                new BaseEventBusBean("repay_success");
                        baseEventBusBean.addMsg("refresh_bill_action");
                        EventBus.getDefault().post(baseEventBusBean);
                        //清空后台的所有缓存页面
                        ((MyApplication) getApplication())
                                .clearTempActivityInBackStack(MainActivity.class);
                    }
                });
            }

            /**
             * 还款成功前往首页按钮
             */
            @JavascriptInterface
            public void gotoHome() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same steps as repaySuccess: the same event, the same messages and the
                        // same back stack clearing.
                        BaseEventBusBean baseEventBusBean =
                                new BaseEventBusBean("repay_success");
                        baseEventBusBean.addMsg("refresh_bill_action");
                        EventBus.getDefault().post(baseEventBusBean);
                        //清空后台的所有缓存页面
                        ((MyApplication) getApplication())
                                .clearTempActivityInBackStack(MainActivity.class);

                    }
                });
            }

            /**
             * 设置Cookie
             */
            @JavascriptInterface
            public void setCookiesToJs() {
                LogUtil.d(TAG, "setCookiesToJs");
                try{
                    // The try only guards posting the Runnable; an exception inside
                    // CookieUtils.setCookies is thrown later on the main thread and is not caught
                    // here.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CookieUtils.setCookies();
                        }
                    });
                }catch (Exception e){
                    LogUtil.e(TAG, e.toString());
                }
            }

            /**
             * 设置单个Cookie
             */
            @JavascriptInterface
            public void setCookie(final String key, final String mobile) {
                // The key and value are logged before the isOwnPage check, so calls from any page
                // show up in the log.
                LogUtil.d(TAG, "key = " + key + ", mobile = " + mobile);
                if (!isOwnPage()) {
                    return;
                }
                try{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CookieUtils.setCookie(key, mobile);
                        }
                    });
                }catch (Exception e){
                    LogUtil.e(TAG, e.toString());
                }
            }

            /**
             * 网页登录结果
             */
            @JavascriptInterface
            public void login(String result) {
                // Only pages that pass isOwnPage may log in. loginHandle then runs on this bridge
                // thread and posts to the main thread only for its failure toast.
                LogUtil.d(TAG, "login");
                if (!isOwnPage()) {
                    return;
                }
                loginHandle(result);
            }

            /**
             * 获取deviceId
             */
            @JavascriptInterface
            public String getDeviceId() {
                if (!isOwnPage()) {
                    return "";
                }
                // Pages that fail isOwnPage get an empty string instead of the value from
                // TelephoneUtils.getDeiceIdMd5.
                return TelephoneUtils.getDeiceIdMd5(mContext);
            }

            /**
             * 跳转到历史记录中包含该url的页面
             */
            @JavascriptInterface
            public void goBackForward(final String url) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Steps are relative: with five history entries, the current one at index
                        // 4 and the newest match at index 1, goBackOrForward(-3) reaches it. With
                        // no match the page stays where it is.
                        Integer backi = getBackIndex(url);
                        if (backi == null) {
                            return;
                        }
                        WebBackForwardList list = wv_content.copyBackForwardList();
                        wv_content.goBackOrForward(backi - list.getCurrentIndex());
                    }
                });
            }

            /**
             * 统计事件
             */
            @JavascriptInterface
            public void TCAgentOnEvent(final String eventType) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every event is forwarded to TCAgent. op_auth_ok also drives a counter:
                        // the auth_ok event is sent only when getAuthCounter already reports 4,
                        // and otherwise addAuthCounter is called instead.
                        TCAgent.onEvent(mContext, eventType);
                        if ("op_auth_ok".equals(eventType)) {
                            if (GlobalProperty.getAuthCounter() == 4) {
                                TCAgent.onEvent(mContext, getString(R.string.auth_ok));
                            } else {
                                GlobalProperty.addAuthCounter();
                            }
                        }
                    }
                });
            }

            /**
             * 前往首页订单列表
             */
            @JavascriptInterface
            public void gotoOrderTab() {
                LogUtil.d(TAG, "gotoOrderTab()");
                // Runs directly on the bridge thread, with no runOnUiThread. It closes the page
                // first and then posts go_to_bill with refresh_bill_action.
                backActivity();
                BaseEventBusBean baseEventBusBean = new BaseEventBusBean("go_to_bill");
                baseEventBusBean.addMsg("refresh_bill_action");
                EventBus.getDefault().post(baseEventBusBean);
            }

            @JavascriptInterface
            public void isHasBack(String msg) {
                // Only logs the message it receives.
                LogUtil.d(TAG, "isHasBack() - " + msg);
            }


        }, "zsgou");
        wv_content.loadUrl(url);
        wv_content.setWebViewClient(new MyWebviewClient());
        wv_content.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // A download goes to UpdateManager's download dialog only when its host contains
                // the expected download host and its URL mentions apk. Any other download is
                // handed to whichever app handles the URL.
                if (Uri.parse(url).getAuthority().contains("mall-downloads.example") && url.contains("apk")) {
                    UpdateManager updateManager = new UpdateManager(WebActivity.this, url, "", "0");
                    updateManager.showDownloadDialog();
                } else {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Parses the JSON login result into LoginBean. The login is reported to TCAgent before the
     * token test, so it is reported even when the token is empty. Only a non-empty token stores
     * the session and profile fields, refreshes cookies, clears the SFZ front value and posts the
     * refresh event.
     */
    private void loginHandle(String result) {
        try {
            LoginBean bean = GsonUtil.json2bean(result, LoginBean.class);
            String token = bean.getData().getToken();
            TCAgent.onLogin(bean.getData().getCustomer_id(), TDAccount.AccountType.REGISTERED, bean.getData().getCustomer_id());
            if (!StringUtils.isEmpty(token)) {
                UserUtil.setToken(token);
                UserUtil.setId(mContext, bean.getData().getCustomer_id());
                UserUtil.setRealName(mContext, bean.getData().getUser_name());
                UserUtil.setIdCardNum(mContext, bean.getData().getId_card_num());
                UserUtil.setMobile(mContext, bean.getData().getUser_mobile());
                UserUtil.setFacePassScore(mContext, bean.getData().getFace_pass_score());
                CookieUtils.setCookies();
                TCAgent.onEvent(mContext, getString(R.string.login_ok));
                UserUtil.setSFZfront("");
                // refresh_web is among the messages, so after a successful login onEventMainThread
                // closes this page and any other registered WebActivity.
                BaseEventBusBean eventBean = new BaseEventBusBean("refresh_mall_action");
                eventBean.addMsg("refresh_my_page_action");
                eventBean.addMsg("refresh_confirm_order");
                eventBean.addMsg("refresh_confirm_order_status");
                eventBean.addMsg("refresh_web");
                EventBus.getDefault().post(eventBean);
            }
        } catch (Exception e) {
            // Any failure lands here, such as malformed JSON or a missing data object. The toast
            // is posted to the main thread because, when called from login, this method runs on
            // the bridge thread.
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(mContext, "登录失败，请重试");
                }
            });
        }
    }

    //返回事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If the WebView has history, back steps through it and consumes the key. Otherwise the
        // page is closed and the key still goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (wv_content.canGoBack()) {
                goBack();
                return true;
            }
            backActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean isOnKeyDown() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                // The header back button mirrors the hardware back key, while ll_quit closes the
                // page no matter how much history there is.
                if (wv_content.canGoBack()) {
                    goBack();
                } else {
                    backActivity();
                }
                break;
            case R.id.ll_quit:
                backActivity();
                break;
            default:
                break;
        }
    }

    /**
     * With no threadMode given, EventBus delivers this on the posting thread. Every message in the
     * event is checked, so refresh_web anywhere in the list closes the page; all other messages
     * are ignored.
     */
    @Subscribe
    public void onEventMainThread(BaseEventBusBean eventBean) {
        List<String> msgs = eventBean.getMsgs();
        for (String msg : msgs) {
            switch (msg) {
                case "refresh_web":
                    backActivity();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no events reach the activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    //返回事件
    private void goBack() {
        // Steps back and pops the title stack to match: with titles A, B, C it leaves A, B and
        // shows B. When only one title is left, it is removed and the header text stays as it was.
        wv_content.goBack();
        if (titles.size() > 0) {
            titles.remove(titles.size() - 1);
        }
        if (titles.size() > 0) {
            tv_title.setText(titles.get(titles.size() - 1));
        }
    }


    /**
     * Routes navigation for the WebView. http(s) loads stay inside it; talkingdata, alipays and
     * zsgoumall links are handled natively; any other scheme goes to an external app.
     */
    class MyWebviewClient extends WebViewClient {

        /**
         * Minimum gap in milliseconds between two handled zsgoumall links; mLastClickTime holds
         * the time the last one was accepted.
         */
        public static final int TIME_INTERVAL = 1000; // # milliseconds, desired time passed between two consecutive events.

        // 上次处理zsgoumall链接的时间
        private long mLastClickTime = 0;

        @Override
        public void onPageFinished(WebView view, String url) {
            // After each page load, calls TalkingDataOpt.setWebViewFlag in the page and reports
            // the URL to TCAgent as a page start.
            view.loadUrl("javascript:TalkingDataOpt.setWebViewFlag()");
            //此方法在页面load完后调用。
            if (url != null) {
                TCAgent.onPageStart(mContext, url);
            }
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // true tells the WebView not to load the URL itself. It stays true on every branch
            // except http(s), where the default WebViewClient decision is returned.
            boolean ishandle = true;
            if (url.contains("chm_auth")) {
                TCAgent.onEvent(mContext, getString(R.string.op_auth_page));
            }
            try {
                // talkingdata links are URL-decoded and passed to TalkingDataHTML. If decoding or
                // that call throws, the link falls through to the scheme routing below.
                if (url.startsWith("talkingdata")) {
                    url = URLDecoder.decode(url, "utf-8");
                    TalkingDataHTML.GetInstance().execute(WebActivity.this, url, view);
                    return ishandle;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Uri uri = Uri.parse(url);
            // Scheme tests use contains, so https also matches http here.
            if (uri.getScheme().contains("http")) {

                ishandle = super.shouldOverrideUrlLoading(view, url);

            } else if (uri.getScheme().contains("alipays")) {
                // alipays links are opened only when checkAliPayInstalled finds an activity for
                // that scheme; otherwise a toast asks the user to install the app.
                if (checkAliPayInstalled()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(mContext, "请先安装支付宝");
                }
            } else {
                if (uri.getScheme().contains("zsgoumall")) {
                    // Preventing multiple clicks, using threshold of 1 second
                    if (System.currentTimeMillis() - mLastClickTime < TIME_INTERVAL) {
                        return ishandle;
                    }
                    mLastClickTime = System.currentTimeMillis();
                    // Each zsgoumall route does nothing while an activity whose name contains
                    // LoginActivity is on top. The login path opens the add-phone page through
                    // gotoLogin.
                    if (uri.getPath().contains("user/login.html")) {
                        String activityName = com.obdalin.mall.utils.Utils.getTopActivityName(mContext);
                        if (!activityName.contains("LoginActivity")) {
                            gotoLogin();
                        }
                        return ishandle;
                    }
                    if (uri.getAuthority().contains("detail.html")) {
                        String activityName = com.obdalin.mall.utils.Utils.getTopActivityName(mContext);
                        if (!activityName.contains("LoginActivity")) {
                        } else {
                        }
                        return ishandle;
                    }
                    if (uri.getPath().contains("user/login.html")) {
                        String activityName = com.obdalin.mall.utils.Utils.getTopActivityName(mContext);
                        if (!activityName.contains("LoginActivity")) {
                            gotoLogin();
                        }
                        return ishandle;
                    }
                    // selfInfo, contactInfo and bindBank are matched on the authority, not the
                    // path. contactInfo and bindBank open their screens with this activity's own
                    // extras bundle.
                    if (uri.getAuthority().contains("selfInfo")) {
                        String activityName = com.obdalin.mall.utils.Utils.getTopActivityName(mContext);
                        if (!activityName.contains("LoginActivity")) {
                            getSelfInfo();
                        }
                        return ishandle;
                    }
                    if (uri.getAuthority().contains("contactInfo")) {
                        String activityName = com.obdalin.mall.utils.Utils.getTopActivityName(mContext);
                        if (!activityName.contains("LoginActivity")) {
                            WebActivity.this.gotoActivity(mContext, ContactsInfoActivity.class, bundle);
                        }
                        return ishandle;
                    }
                    if (uri.getAuthority().contains("bindBank")) {
                        String activityName = com.obdalin.mall.utils.Utils.getTopActivityName(mContext);
                        if (!activityName.contains("LoginActivity")) {
                            WebActivity.this.gotoActivity(mContext, AddBankCardActivity.class, bundle);
                        }
                        return ishandle;
                    }
                    // facePlus starts liveness only after the camera permission check in
                    // permissionHandle.
                    if (uri.getAuthority().contains("facePlus")) {
                        String activityName = com.obdalin.mall.utils.Utils.getTopActivityName(mContext);
                        if (!activityName.contains("LoginActivity")) {
                            permissionHandle();
                        }
                        return ishandle;
                    }
                }
                // Unmatched zsgoumall links and any other scheme are offered to an external app
                // through ACTION_VIEW. If no app can open the link, a toast says so.
                Intent marketIntent = new Intent("android.intent.action.VIEW");
                marketIntent.setData(Uri.parse(url));
                try {
                    startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    ToastUtil.showToast(mContext, "未找到可以打开此链接的应用");
                }
            }
            return ishandle;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling makes any page with a certificate error fail to load instead of
            // continuing.
            handler.cancel();
        }

    }


    /**
     * Probes with a fixed alipays URI. resolveActivity returns null when no installed activity
     * handles it, so the result only says whether such a handler exists.
     */
    public boolean checkAliPayInstalled() {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = it.resolveActivity(mContext.getPackageManager());
        return componentName != null;
    }

    /**
     * 网页当前地址是否为本应用服务器（NetConstantValue.COMMONURI）的页面；桥接口写入登录信息、Cookie
     * 和读取设备号只对这些页面生效。WebView 只能在主线程读取，桥接口在其它线程调用，所以在主线程取地址并等待
     */
    private boolean isOwnPage() {
        FutureTask<String> current = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() {
                return wv_content.getUrl();
            }
        });
        runOnUiThread(current);
        try {
            String pageUrl = current.get();
            // A null URL, as before any page has loaded, counts as not the app's own, and so does
            // an interrupted or failed wait. The test is a plain prefix match against COMMONURI.
            return pageUrl != null && pageUrl.startsWith(NetConstantValue.COMMONURI);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Scans history from newest to oldest and returns the index of the first entry whose URL
     * contains the given text, so the most recent match wins; null when nothing matches. Entries
     * ahead of the current page are scanned too, so the result can lie forward.
     */
    public Integer getBackIndex(String url) {
        WebBackForwardList list = wv_content.copyBackForwardList();
        Integer backi = null;
        for (int i = list.getSize() - 1; i >= 0; i--) {
            String currentUrl = list.getItemAtIndex(i).getUrl();
            if (currentUrl.contains(url)) {
                backi = i;
                break;
            }
        }
        return backi;
    }
    //BASE64 String to Bitmap
    public static Bitmap base64ToBitmap(String base64Data) {
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes are not a decodable image.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void permissionHandle() {
        // Starts liveness at once if the camera permission is already held. Otherwise it asks for
        // the permission and starts only on success; a refusal leads to nothing.
        mPermissionDelegate = new PermissionDelegate(mContext);
        if (!mPermissionDelegate.lackPermissions(new String[]{Manifest.permission.CAMERA})) {
            startLiveness();
        } else {
            mPermissionDelegate.requestPermissions(new String[]{
                            Manifest.permission.CAMERA}, new PermissionDelegate.Callback() {
                @Override
                public void onPermissionsSuccess() {
                    startLiveness();
                }

                @Override
                public void onPermissionsFailed() {
                }
            });
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the system's permission answer to the delegate created in permissionHandle.
        mPermissionDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void startIflyLiveness() {//科大讯飞活体检测
        // Sets up LivenessActivity1 with a blink then mouth motion sequence and spoken prompts.
        // The result folder is created if missing and emptied first, so only this run's output
        // ends up there. It launches with request code 1000 and then reloads the page.
        Intent intent = new Intent();
        // Intent的设置，包括跳转Activity及传入参数
        intent.setClass(this, LivenessActivity1.class);
        intent.putExtra("com.iflytek.liveness.motionSequence", "BLINK MOUTH");
        intent.putExtra("soundNotice", true);
        File file = new File(Utils.storageFolder);
        if (!file.exists()) {
            file.mkdirs();
        }
        Utils.deleteFiles(Utils.storageFolder);
        intent.putExtra(LivenessActivity1.EXTRA_RESULT_PATH, Utils.storageFolder);
        startActivityForResult(intent, 1000);
        wv_content.reload();
    }

    private void startLiveness() {//活体检测
        // Gives the LivenessController singleton callbacks into this activity: it can launch the
        // liveness screen through gotoLiveness, close this page, or show and hide the loading
        // dialog. Its result comes back through onActivityResult.
        LivenessController.getInstance(mContext).setCallback(new LivenessController.Callback() {
            @Override
            public void goToLiveness() {
                gotoLiveness();
            }

            @Override
            public void backActivity() {
                WebActivity.this.backActivity();
            }

            @Override
            public void onLoading(String message) {
                ViewUtil.createLoadingDialog(mContext, message, false);
            }

            @Override
            public void cancelLoading() {
                ViewUtil.cancelLoadingDialog(mContext);
            }
        }).startLiveness();
    }

    private void gotoLogin(){
        // Opens a fresh WebActivity on the add-phone page built from COMMONURI, MALL_PREFIX and
        // getUrlPath. The local bundle shadows the field, so the current extras are not passed
        // along.
        Bundle bundle = new Bundle();
        bundle.putString("url", NetConstantValue.COMMONURI +
                GlobalParams.MALL_PREFIX + "/"
                + GlobalParams.getUrlPath() + "/user/add_phone.html?code=null");
        gotoActivity(mContext, WebActivity.class, bundle);
    }

    private void getSelfInfo() {
        // Requests self info for the stored customer id. An id_status of 0 leads to
        // IdCardVerificationActivity and any other status to SelfInfoAddressActivity; a network
        // failure only shows a toast.
        GetSelfInfo getSelfInfo = new GetSelfInfo(mContext);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("customer_id", UserUtil.getId(mContext));
            getSelfInfo.getSelfInfo(jsonObject, true, new BaseNetCallBack<SelfInfoBean>() {

                @Override
                public void onSuccess(SelfInfoBean bean) {
                    String id_status = bean.getData().getId_status();
                    String alert_msg = bean.getData().getAlert_msg();
                    if (id_status.equals("0")) {
                        gotoActivity(mContext,
                                IdCardVerificationActivity.class, bundle);
                    } else {
                        Intent intent = new Intent();
                        // The bean goes into the field bundle, which holds the extras this
                        // activity was started with, so later routes that pass bundle, such as
                        // contactInfo, also carry selfInfo.
                        bundle.putSerializable("selfInfo", bean);
                        intent.putExtras(bundle);
                        gotoActivity(mContext, SelfInfoAddressActivity.class, bundle);
                    }
                }

                @Override
                public void onFailure(String result, int errorType, int errorCode) {
                    ToastUtil.showToast(mContext, "联网验证失败，请检查网络");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void gotoLiveness() {
        // Records the face-detect page event and launches LivenessActivity with the controller's
        // request code, so the controller can recognise the result.
        TCAgent.onEvent(mContext, getString(R.string.facedetect_page));
        startActivityForResult(new Intent(mContext, LivenessActivity.class), LivenessController.REQUEST_CODE_LIVENESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the base handling, every result, whatever its request code, is passed on to
        // LivenessController.
        LivenessController.getInstance(mContext).onResult(requestCode, resultCode, data);
    }

}
