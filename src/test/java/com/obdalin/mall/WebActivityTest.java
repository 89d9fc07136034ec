/*
 * Exercises WebActivity: its WebView settings and title stack, the JavaScript bridge registered as
 * "zsgou", link routing through the WebViewClient's shouldOverrideUrlLoading, and its download
 * listener. launch keeps every ActivityController in a static list so the @After method can pause,
 * stop and destroy them, and events collects EventBus messages while registered. js finds a bridge
 * method by name and argument count through reflection and calls it as page script would; link
 * calls the client directly and returns whether it handled the URL. next polls for a started
 * intent and keeps it in i[0] so a test can launch it.
 */
package com.obdalin.mall;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdalin.mall.activity.AddBankCardActivity;
import com.obdalin.mall.activity.ContactsInfoActivity;
import com.obdalin.mall.activity.IdCardVerificationActivity;
import com.obdalin.mall.activity.SelfInfoAddressActivity;
import com.obdalin.mall.activity.WebActivity;
import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.global.GlobalProperty;
import com.obdalin.mall.model.LoginBean;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.net.api.Login;
import com.obdalin.mall.utils.UserUtil;
import com.tendcloud.tenddata.TCAgent;
import com.zhichunlu.zheshanggou.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WebActivityTest extends MallTestBase {

    /**
     * Collects the msgs of every BaseEventBusBean posted while registered, in arrival order.
     */
    public static class Events {
        public final List<String> msgs = new ArrayList<>();

        @Subscribe
        public void on(BaseEventBusBean b) {
            msgs.addAll(b.getMsgs());
        }
    }

    /**
     * JUnit builds a new test instance per test, so each test starts with an empty list.
     */
    private final Events events = new Events();

    /**
     * Static so launch, a static method, can record controllers; cleared after every test.
     */
    private static final List<ActivityController<?>> launched = new ArrayList<>();

    /** Destroys the screens a test launched, so none stays subscribed to EventBus for later tests. */
    @After
    public void destroyLaunched() {
        // Only tests that registered events need it removed.
        if (EventBus.getDefault().isRegistered(events)) {
            EventBus.getDefault().unregister(events);
        }
        for (ActivityController<?> c : launched) {
            try {
                // A RuntimeException from one controller is swallowed so the remaining screens are
                // still torn down.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        launched.clear();
    }

    static <T extends Activity> T launch(Class<T> cls, Intent i) {
        ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
        launched.add(c);
        return c.get();
    }

    /**
     * titleType "no" hides the title bar; null keeps it.
     */
    static WebActivity start(String url, String titleType) {
        return launch(WebActivity.class, new Intent(context(), WebActivity.class).putExtra("url", url)
                .putExtra("title_type", titleType));
    }

    static ShadowWebView web(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.wv_content));
    }

    /**
     * Takes the first public method with the given name and argument count; getMethods has no
     * fixed order, so same-count overloads would be ambiguous.
     */
    static Object js(Activity a, String name, Object... args) throws Exception {
        Object bridge = web(a).getJavascriptInterface("zsgou");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    static boolean link(Activity a, String url) {
        return web(a).getWebViewClient().shouldOverrideUrlLoading((WebView) a.findViewById(R.id.wv_content), url);
    }

    static String next(Activity a, Intent[] i) {
        // The assignment inside the condition keeps the intent that ended the wait.
        waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0].getComponent().getClassName();
    }

    // url gets http:// in front, settings, title stack popped by rl_back / Back key, close, title_type "no", ll_quit
    @Test
    public void loadsUrlAndKeepsTitleStack() {
        WebActivity a = start(server.baseUrl().substring("http://".length()) + "page.html", null);
        WebView w = view(a, R.id.wv_content);
        assertEquals(server.baseUrl() + "page.html", web(a).getLastLoadedUrl());
        WebSettings s = w.getSettings();
        assertTrue(s.getJavaScriptEnabled());
        assertEquals(WebSettings.LOAD_NO_CACHE, s.getCacheMode());
        assertTrue(s.getUserAgentString().endsWith(" zsgou_android"));
        assertEquals(View.VISIBLE, view(a, R.id.rl_title).getVisibility());
        WebChromeClient c = web(a).getWebChromeClient();
        // The first two titles are stacked; the third is a URL and is not shown, so the title
        // stays on the second.
        c.onReceivedTitle(w, "账单");
        c.onReceivedTitle(w, "还款");
        c.onReceivedTitle(w, server.baseUrl() + "x");
        TextView title = view(a, R.id.tv_title);
        assertEquals("还款", title.getText().toString());
        // With history available, rl_back and the Back key go back in the WebView and pop the
        // title stack.
        web(a).setCanGoBack(true);
        view(a, R.id.rl_back).performClick();
        assertEquals("账单", title.getText().toString());
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // One goBack from rl_back and one from the Back key make two.
        assertEquals(2, web(a).getGoBackInvocations());
        assertFalse(a.isFinishing());
        // Without history, rl_back finishes the activity.
        web(a).setCanGoBack(false);
        view(a, R.id.rl_back).performClick();
        assertTrue(a.isFinishing());

        WebActivity b = start(server.baseUrl(), "no");
        assertEquals(server.baseUrl(), web(b).getLastLoadedUrl());
        assertEquals(View.GONE, view(b, R.id.rl_title).getVisibility());
        view(b, R.id.ll_quit).performClick();
        assertTrue(b.isFinishing());
    }

    // login(result) stores the session of the server's LoginBean, sets cookies, logs in TCAgent, posts the refresh events
    @Test
    public void bridgeLoginStoresSession() throws Exception {
        Object[] box = {null};
        // A real Login request fetches the LoginBean; IdentityTest.into stores the answer in
        // box[0].
        new Login(context()).Login(new JSONObject().put("mobile", DEMO_MOBILE).put("password", DEMO_PASSWORD)
                .put("push_id", ""), IdentityTest.into(box));
        waitFor(() -> box[0] != null);
        LoginBean bean = (LoginBean) box[0];
        // Clearing the session means the values checked after the bridge call can only come from
        // it.
        UserUtil.setToken("");
        UserUtil.setId(context(), "");
        UserUtil.setMobile(context(), "");
        UserUtil.setRealName(context(), "");
        WebActivity a = start(server.baseUrl(), null);
        // Registered after start, so only messages posted from here on are collected.
        EventBus.getDefault().register(events);
        js(a, "login", new Gson().toJson(bean));
        String token = bean.getData().getToken();
        // The four values are joined into one string so a mismatch shows all of them.
        assertEquals(token + " 10001 " + DEMO_MOBILE + " 张三丰", UserUtil.getToken() + " " + UserUtil.getId(context())
                + " " + UserUtil.getMobile(context()) + " " + UserUtil.getRealName(context()));
        String cookies = CookieManager.getInstance().getCookie(NetConstantValue.COMMONURI);
        assertTrue(cookies, cookies.contains("token=" + token) && cookies.contains("customer_id=10001"));
        assertTrue(TCAgent.EVENTS.contains("onLogin:10001:REGISTERED:10001"));
        assertTrue(events.msgs.contains("refresh_my_page_action") && events.msgs.contains("refresh_mall_action"));
        assertTrue(a.isFinishing());
    }

    // the other bridge methods: ids, cookie, toast, dialogs, device id, op_auth_ok counter, posted actions
    @Test
    public void bridgeMethods() throws Exception {
        WebActivity a = start(server.baseUrl(), null);
        EventBus.getDefault().register(events);
        js(a, "sendIdToClient", "42");
        js(a, "sendTokenToClient", "tk42");
        assertEquals("42 tk42", UserUtil.getId(context()) + " " + UserUtil.getToken());
        js(a, "setCookie", "one_key", "v1");
        assertTrue(CookieManager.getInstance().getCookie(NetConstantValue.COMMONURI).contains("one_key=v1"));
        js(a, "resultFunction", "已提交");
        assertEquals("已提交", lastToast());
        js(a, "showDialog", "加载中", true);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing() && texts(d.getWindow().getDecorView()).contains("加载中"));
        js(a, "dismissDialog");
        assertFalse(d.isShowing());
        // The device id is 32 lowercase hex characters.
        assertTrue(((String) js(a, "getDeviceId")).matches("[0-9a-f]{32}"));
        // Reset so the first op_auth_ok takes the counter from 0 to 1.
        GlobalProperty.resetAuthCounter();
        js(a, "TCAgentOnEvent", "op_auth_ok");
        assertEquals(1, GlobalProperty.getAuthCounter());
        // Raises the counter to 4; the next op_auth_ok leaves it at 4 and logs the auth_ok event.
        while (GlobalProperty.getAuthCounter() < 4) {
            GlobalProperty.addAuthCounter();
        }
        js(a, "TCAgentOnEvent", "op_auth_ok");
        assertEquals(4, GlobalProperty.getAuthCounter());
        assertEquals("onEvent:" + a.getString(R.string.auth_ok), TCAgent.EVENTS.get(TCAgent.EVENTS.size() - 1));
        js(a, "refreshHome");
        js(a, "refreshMy");
        assertEquals(asList("refresh_bill_action", "refresh_my_page_action"), events.msgs);
        // Cleared so the next check sees only messages from repaySuccess.
        events.msgs.clear();
        js(a, "repaySuccess");
        assertEquals(asList("repay_success", "refresh_bill_action"), events.msgs);
        assertTrue(a.isFinishing());
        // A second screen is needed because repaySuccess finished the first.
        WebActivity b = start(server.baseUrl(), null);
        events.msgs.clear();
        js(b, "gotoOrderTab");
        assertEquals(asList("go_to_bill", "refresh_bill_action"), events.msgs);
        assertTrue(b.isFinishing());
    }

    // zsgoumall routing (one a second), selfInfo both ways, login page, alipays, talkingdata, other schemes
    @Test
    public void linkRouting() throws Exception {
        login(DEMO_MOBILE, DEMO_PASSWORD);
        WebActivity a = start(server.baseUrl(), null);
        // A zsgoumall link is handled and starts a screen.
        assertTrue(link(a, "zsgoumall://selfInfo"));
        link(a, "zsgoumall://contactInfo"); // within the second: ignored
        Intent[] i = {null};
        assertEquals(SelfInfoAddressActivity.class.getName(), next(a, i));
        // The contactInfo link inside the same second started nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
        // Waiting past one second lets the next zsgoumall link through.
        Thread.sleep(1100);
        link(a, "zsgoumall://contactInfo");
        assertEquals(ContactsInfoActivity.class.getName(), next(a, i));
        Activity s = launch(ContactsInfoActivity.class, i[0]);
        assertTrue(texts(s.getWindow().getDecorView()).contains("联系人信息"));
        Thread.sleep(1100);
        link(a, "zsgoumall://bindBank");
        assertEquals(AddBankCardActivity.class.getName(), next(a, i));
        s = launch(AddBankCardActivity.class, i[0]);
        assertTrue(texts(s.getWindow().getDecorView()).contains("添加银行卡"));
        Thread.sleep(1100);
        // The login page link is turned into a WebActivity on the add_phone page.
        link(a, "zsgoumall://mall/user/login.html");
        assertEquals(WebActivity.class.getName(), next(a, i));
        String url = i[0].getStringExtra("url");
        assertTrue(url.startsWith(server.baseUrl()) && url.endsWith("/user/add_phone.html?code=null"));
        link(a, "alipays://platformapi/startApp?x=1");
        assertEquals("请先安装支付宝", lastToast());
        // An unknown scheme is opened with ACTION_VIEW on the same uri.
        link(a, "tel:10086");
        Intent v = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " tel:10086", v.getAction() + " " + v.getDataString());
        // The URL-encoded JSON names onEvent with argument "e1", which reaches TCAgent without
        // starting any screen.
        link(a, "talkingdata:" + URLEncoder.encode("{\"functionName\":\"onEvent\",\"arguments\":[\"e1\"]}", "utf-8"));
        assertTrue(TCAgent.EVENTS.contains("onEvent:e1"));
        assertNull(shadowOf(a).getNextStartedActivity());
        // After IdentityTest.register, the same selfInfo link leads to IdCardVerificationActivity
        // instead of SelfInfoAddressActivity.
        IdentityTest.register();
        Thread.sleep(1100);
        link(a, "zsgoumall://selfInfo");
        assertEquals(IdCardVerificationActivity.class.getName(), next(a, i));
    }

    // a page of another site (reached by a link) can't set the session or cookies, nor read the device id
    @Test
    public void bridgeIgnoresOtherSites() throws Exception {
        WebActivity a = start(server.baseUrl(), null);
        UserUtil.setToken("tk1");
        UserUtil.setId(context(), "1");
        // Pushing a foreign URL makes it the current page, so the bridge calls below come from
        // another site.
        web(a).pushEntryToHistory("https://other.example/page.html");
        js(a, "sendTokenToClient", "tk2");
        js(a, "sendIdToClient", "2");
        js(a, "setCookie", "token", "tk2");
        js(a, "login", "{\"data\":{\"token\":\"tk2\",\"customer_id\":\"2\"}}");
        assertEquals("tk1 1", UserUtil.getToken() + " " + UserUtil.getId(context()));
        assertFalse(String.valueOf(CookieManager.getInstance().getCookie(NetConstantValue.COMMONURI)).contains("tk2"));
        // The foreign page gets an empty device id.
        assertEquals("", js(a, "getDeviceId"));
    }

    // goBackForward to a url not in the history stays; a link no installed app opens toasts
    @Test
    public void missingHistoryAndUnhandledScheme() throws Exception {
        WebActivity a = start(server.baseUrl(), null);
        // list.html is in the history, none.html is not.
        web(a).pushEntryToHistory(server.baseUrl() + "list.html");
        js(a, "goBackForward", "none.html");
        assertEquals(server.baseUrl() + "list.html", ((WebView) view(a, R.id.wv_content)).getUrl());
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for an intent no
        // activity resolves, which leads to the toast.
        shadowOf(a.getApplication()).checkActivities(true);
        assertTrue(link(a, "nosuchapp://open"));
        assertEquals("未找到可以打开此链接的应用", lastToast());
    }

    // facePlus: camera permission, loading dialog, licence refused by the stand-in, no liveness screen
    @Test
    public void facePlusEndsAtLicenceRefusal() {
        WebActivity a = start(server.baseUrl(), null);
        link(a, "zsgoumall://facePlus");
        // The facePlus link first asks for the camera permission.
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, r.requestedPermissions);
        // Drains any intent started before the permission result.
        shadowOf(a).getNextStartedActivity();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not deliver permission results itself, so the grant is passed in
        // directly.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains("正在联网授权"));
        // The licence request is refused, so the toast appears and the dialog is closed.
        waitFor(() -> "联网授权失败".equals(lastToast()));
        assertFalse(d.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // downloads: an apk elsewhere opens ACTION_VIEW; on mall-downloads.example it goes to UpdateManager's download
    @Test
    public void downloadBranches() {
        WebActivity a = start(server.baseUrl(), null);
        // The authority is host and port, so the URLs below point at the test server.
        String local = Uri.parse(server.baseUrl()).getAuthority();
        // An apk on any other host is handed to ACTION_VIEW.
        web(a).getDownloadListener().onDownloadStart("http://" + local + "/a.apk", "", "", "", 0);
        Intent v = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://" + local + "/a.apk", v.getAction() + " " + v.getDataString());
        // the user info keeps UpdateManager's fetch on the stand-in server (which has no a.apk)
        web(a).getDownloadListener().onDownloadStart("http://mall-downloads.example@" + local + "/a.apk", "", "", "", 0);
        // The download on mall-downloads.example shows a ProgressDialog instead of starting a
        // screen.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ProgressDialog && d.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The fetch fails, giving the download-failed toast and closing the dialog.
        waitFor(() -> "下载失败，请稍后重试".equals(lastToast()));
        assertFalse(d.isShowing());
    }
}
