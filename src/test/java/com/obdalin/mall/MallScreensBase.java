package com.obdalin.mall;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obdalin.mall.activity.MainActivity;
import com.obdalin.mall.net.api.GetVerifyCode;
import com.obdalin.mall.net.api.ResetPassword;
import com.obdalin.mall.net.base.BaseNetCallBack;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Random;

import static org.robolectric.Shadows.shadowOf;

/** Launches MainActivity as the launcher does; registers and logs in a new account through the app's APIs. */
public abstract class MallScreensBase extends MallTestBase {

    private static ActivityController<MainActivity> launched;

    protected static Activity main() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        launched = Robolectric.buildActivity(MainActivity.class, launch).setup();
        return launched.get();
    }

    /** Ends the test's MainActivity, so its EventBus registration does not outlive the test. */
    @After
    public void closeMain() {
        if (launched != null) {
            launched.get().findViewById(com.zhichunlu.zheshanggou.R.id.rb_mall).performClick(); // ends the bill poll
            launched.destroy();
            launched = null;
        }
    }

    /** The root view of the tab fragment of class cls. */
    protected static View tab(Activity main, Class<?> cls) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    /** The url extra of the next activity a started, waiting for it. */
    protected static String nextUrl(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity().getStringExtra("url");
    }

    /** A new account (no ID record, no card, no bill), registered with the code of the SMS log, logged in. */
    protected static String newAccount() throws Exception {
        String mobile = "137" + (10000000 + new Random().nextInt(90000000));
        boolean[] done = {false, false};
        new GetVerifyCode(context()).getVerifyCode(new JSONObject().put("mobile", mobile).put("type", "1"),
                null, false, callback(done, 0));
        waitFor(() -> done[0]);
        String code = code(mobile);
        new ResetPassword(context()).resetPassword(new JSONObject().put("mobile", mobile).put("type", "1")
                .put("password", "pw123456").put("verify_code", code), null, false, callback(done, 1));
        waitFor(() -> done[1]);
        login(mobile, "pw123456");
        return mobile;
    }

    private static <T> BaseNetCallBack<T> callback(boolean[] done, int i) {
        return new BaseNetCallBack<T>() {
            @Override
            public void onSuccess(T t) {
                done[i] = true;
            }

            @Override
            public void onFailure(String url, int errorType, int errorCode) {
                done[i] = true;
            }
        };
    }

    protected static int count(String logPart) {
        int n = 0;
        for (String line : server.log()) {
            n += line.contains(logPart) ? 1 : 0;
        }
        return n;
    }
}
