package com.obdalin.mall;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdalin.mall.model.LoginBean;
import com.obdalin.mall.net.api.Login;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.server.MallServer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in mall server once on a free port and points the app's server setting at it, before
 * Robolectric creates the application; helpers to wait for the app's requests and read its screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MallTestBase {

    public static final String DEMO_MOBILE = "13800005678";
    public static final String DEMO_PASSWORD = "zsf123456";

    protected static MallServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = MallServer.start(0);
            System.setProperty("mall.server", server.baseUrl());
        }
    }

    /** Screens a test leaves open stay subscribed to EventBus: end that, so they don't react in later tests. */
    @After
    public void unsubscribeLeftovers() throws Exception {
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object s : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(s);
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (requests run on other threads), at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        fail("timed out waiting");
    }

    /** Lets requests in flight finish and their callbacks run. */
    public static void settle() {
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The last verification code the server's SMS stand-in sent to the mobile, or null. */
    static String code(String mobile) {
        String code = null;
        Pattern p = Pattern.compile("SMS to " + mobile + ".*验证码是 (\\d{6})");
        for (String line : server.log()) {
            Matcher m = p.matcher(line);
            if (m.find()) {
                code = m.group(1);
            }
        }
        return code;
    }

    /** Logs in through the app's Login API, which stores the session. */
    protected static void login(String mobile, String password) throws Exception {
        final boolean[] done = {false};
        JSONObject json = new JSONObject();
        json.put("mobile", mobile);
        json.put("password", password);
        json.put("push_id", "test");
        new Login(context()).Login(json, new BaseNetCallBack<LoginBean>() {
            @Override
            public void onSuccess(LoginBean response) {
                done[0] = true;
            }

            @Override
            public void onFailure(String url, int errorType, int errorCode) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the shown TextViews under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    protected static <T extends View> T view(Activity a, int id) {
        return a.findViewById(id);
    }
}
