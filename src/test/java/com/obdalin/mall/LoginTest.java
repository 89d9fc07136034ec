/*
 * Drives the login, registration, password reset and permission screens, checking toasts,
 * visibility, started intents and the stored session. click runs the main looper after each tap,
 * so handlers posted by the tap run before the asserts. open builds and sets up an activity,
 * stepTwo submits a mobile and waits for the password step, and register walks RegisteActivity
 * through code and password. Started intents are read from the shadows in queue order, so a test
 * drains what it does not check before looking for the one it wants.
 */
package com.obdalin.mall;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obdalin.mall.activity.ChangePwdActivity;
import com.obdalin.mall.activity.ConfirmPwdActivity;
import com.obdalin.mall.activity.LoginActivity;
import com.obdalin.mall.activity.PermissionsActivity;
import com.obdalin.mall.activity.RegisteActivity;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.utils.UserUtil;
import com.zhichunlu.zheshanggou.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends MallTestBase {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Without this idle, work the click posts to the main thread would not have run when the
        // next assert reads the screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views and listeners are ready.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static LoginActivity openLogin() {
        LoginActivity login = open(LoginActivity.class, new Intent(context(), LoginActivity.class));
        settle();
        return login;
    }

    /** Registers the mobile through RegisteActivity (code from the server's log), which also logs it in. */
    static RegisteActivity register(String mobile, String password) {
        RegisteActivity r = open(RegisteActivity.class,
                new Intent(context(), RegisteActivity.class).putExtra("mobile", mobile));
        // The code can be read only after the success toast. Until then no code exists for this
        // mobile.
        click(r, R.id.tv_get_vertical);
        waitFor(() -> "验证码发送成功".equals(lastToast()));
        type(r, R.id.et_get_verification, code(mobile));
        type(r, R.id.et_user_password, password);
        click(r, R.id.btn_register);
        waitFor(r::isFinishing);
        return r;
    }

    static SharedPreferences session() {
        // Mode 0 is MODE_PRIVATE. This is the store where login writes id_card_num,
        // face_pass_score and the rest of the session.
        return context().getSharedPreferences("user_info", 0);
    }

    private LoginActivity stepTwo(String mobile) {
        LoginActivity login = openLogin();
        type(login, R.id.et_mobile, mobile);
        click(login, R.id.btn_next);
        // Step two is the password panel, shown only once the server says the mobile is
        // registered.
        waitFor(() -> login.findViewById(R.id.rl_user_next_step).getVisibility() == View.VISIBLE);
        return login;
    }

    /** A registered mobile: step two, a wrong password keeps the screen, the right one stores the session and closes. */
    @Test
    public void registeredUserLogsIn() {
        // With READ_PHONE_STATE granted, bt_login logs in directly instead of starting
        // PermissionsActivity, as inputChecks shows happening without it.
        shadowOf(application()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = stepTwo(DEMO_MOBILE);
        assertEquals("登录", text(login, R.id.title_bar_title));
        assertEquals(DEMO_MOBILE, text(login, R.id.tv_phone));
        assertEquals(View.GONE, login.findViewById(R.id.rl_user_first_step).getVisibility());

        // The wrong password adds exactly two toasts: the please-wait toast checked below and the
        // error.
        int toasts = ShadowToast.shownToastCount();
        type(login, R.id.et_user_password, "wrong-pass");
        click(login, R.id.bt_login);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the push id polls
        waitFor(() -> "手机号或密码错误".equals(lastToast()));
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast(login.getString(R.string.initialization_please_wait)));
        assertFalse(login.isFinishing());
        // A refused login stores no token.
        assertEquals("", UserUtil.getToken());

        type(login, R.id.et_user_password, DEMO_PASSWORD);
        click(login, R.id.bt_login);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(login::isFinishing);
        SharedPreferences s = session();
        assertFalse(UserUtil.getToken().isEmpty());
        // The demo account's id, name, ID number, mobile and face score all land in the session
        // once login succeeds.
        assertEquals("10001", UserUtil.getId(login));
        assertEquals("张三丰", UserUtil.getRealName(login));
        assertEquals("330106198503152812", s.getString("id_card_num", ""));
        assertEquals(DEMO_MOBILE, UserUtil.getMobile(login));
        assertEquals("70", s.getString("face_pass_score", ""));
    }

    /** An unregistered mobile opens RegisteActivity, which registers, logs in and closes LoginActivity. */
    @Test
    public void unregisteredMobileRegisters() {
        String mobile = "13975310011";
        LoginActivity login = openLogin();
        type(login, R.id.et_mobile, mobile);
        click(login, R.id.btn_next);
        // peek does not consume the intent, so getNextStartedActivity still returns it next.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mobile, next.getStringExtra("mobile"));

        RegisteActivity r = open(RegisteActivity.class, next);
        assertEquals(mobile, text(r, R.id.tv_phone));
        click(r, R.id.tv_get_vertical);
        waitFor(() -> "验证码发送成功".equals(lastToast()));
        // Registration asks for an SMS of type 1; the reset flow below asks for type 5.
        assertTrue(server.log().toString().contains("SMS to " + mobile + " (type 1)"));
        // The send button is disabled while its countdown runs.
        assertFalse(r.findViewById(R.id.tv_get_vertical).isEnabled());
        type(r, R.id.et_get_verification, code(mobile));
        type(r, R.id.et_user_password, "newpass123");
        click(r, R.id.btn_register);
        // Registering logs in and also closes the login screen that started it.
        waitFor(() -> r.isFinishing() && login.isFinishing());
        assertEquals(mobile, UserUtil.getMobile(r));
        assertFalse(UserUtil.getToken().isEmpty());
    }

    /** Reset: code of type 5 with its 60 s countdown, new password set; the old one fails, the new one logs in. */
    @Test
    public void passwordResetChangesPassword() {
        String mobile = "13975310012";
        register(mobile, "oldpass123");
        LoginActivity login = stepTwo(mobile);
        click(login, R.id.tv_forget);
        Intent forget = shadowOf(login).getNextStartedActivity();
        assertEquals(ChangePwdActivity.class.getName(), forget.getComponent().getClassName());

        ChangePwdActivity change = open(ChangePwdActivity.class, forget);
        type(change, R.id.et_mobile, mobile);
        click(change, R.id.tv_get_vertical);
        waitFor(() -> "验证码发送成功".equals(lastToast()));
        assertTrue(server.log().toString().contains("SMS to " + mobile + " (type 5)"));
        // After 2 s the button shows a countdown ending in "s" and stays disabled. After 62 s in
        // all it reads 重新获取 and is enabled again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(text(change, R.id.tv_get_vertical).endsWith("s"));
        assertFalse(change.findViewById(R.id.tv_get_vertical).isEnabled());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取", text(change, R.id.tv_get_vertical));
        assertTrue(change.findViewById(R.id.tv_get_vertical).isEnabled());

        type(change, R.id.et_get_verification, code(mobile));
        click(change, R.id.btn_next);
        Intent confirm = shadowOf(change).getNextStartedActivity();
        assertEquals(ConfirmPwdActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(mobile, confirm.getStringExtra("mobile"));
        // The code moves on as the "verityCode" extra, and ConfirmPwdActivity sends it with the
        // new password.
        assertEquals(code(mobile), confirm.getStringExtra("verityCode"));
        ConfirmPwdActivity c = open(ConfirmPwdActivity.class, confirm);
        type(c, R.id.et_user_password, "newpass456");
        type(c, R.id.et_confirm_password, "newpass456");
        click(c, R.id.btn_finish);
        // Finishing the confirm step also closes the code screen.
        waitFor(() -> c.isFinishing() && change.isFinishing());
        assertEquals("密码设置成功", lastToast());

        // Clearing the session makes the token empty, so the failed old-password login shows as an
        // empty token.
        session().edit().clear().commit();
        try {
            login(mobile, "oldpass123");
            assertEquals("", UserUtil.getToken());
            login(mobile, "newpass456");
            assertFalse(UserUtil.getToken().isEmpty());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A closed login screen is no longer subscribed to EventBus. */
    @Test
    public void closedLoginUnsubscribes() {
        org.robolectric.android.controller.ActivityController<LoginActivity> c =
                Robolectric.buildActivity(LoginActivity.class, new Intent(context(), LoginActivity.class)).setup();
        assertTrue(EventBus.getDefault().isRegistered(c.get()));
        c.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(c.get()));
    }

    /** The input checks of LoginActivity, PermissionsActivity, RegisteActivity, ChangePwdActivity and ConfirmPwdActivity. */
    @Test
    public void inputChecks() {
        LoginActivity login = openLogin();
        // Eleven digits starting with 12 are refused, and step one stays shown.
        type(login, R.id.et_mobile, "12345678901");
        click(login, R.id.btn_next);
        assertEquals("请输入正确的手机号码", lastToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_user_first_step).getVisibility());

        // without READ_PHONE_STATE: PermissionsActivity with the tip; refused shows it and returns RESULT_CANCELED
        login = stepTwo(DEMO_MOBILE);
        click(login, R.id.bt_login);
        Intent perm = shadowOf(login).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), perm.getComponent().getClassName());
        PermissionsActivity p = open(PermissionsActivity.class, perm);
        String[] asked = shadowOf(p).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        // A denied answer shows the tip naming the needed permission.
        p.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, p.findViewById(R.id.tv_tip).getVisibility());
        assertTrue(text(p, R.id.tv_tip).endsWith("需要允许以下权限\n获取手机信息"));
        click(p, R.id.bt_close);
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
        shadowOf(application()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the permission now held, the same intent makes PermissionsActivity finish at once
        // with RESULT_OK.
        PermissionsActivity granted = open(PermissionsActivity.class, perm);
        assertTrue(granted.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(granted).getResultCode());

        // Five characters fall below the 6 to 18 range.
        type(login, R.id.et_user_password, "12345");
        click(login, R.id.bt_login);
        assertEquals("请输入6~18位登录密码", lastToast());
        // Back on step two returns to step one, clears the phone and title, and does not close the
        // screen.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_user_first_step).getVisibility());
        assertEquals("登录或注册", text(login, R.id.title_bar_title));
        assertEquals("", text(login, R.id.tv_phone));
        assertFalse(login.isFinishing());
        // This EventBus message closes the login screen.
        EventBus.getDefault().post(new BaseEventBusBean("close_login_activity"));
        assertTrue(login.isFinishing());

        RegisteActivity r = open(RegisteActivity.class,
                new Intent(context(), RegisteActivity.class).putExtra("mobile", "13975310013"));
        // Each triple is code, password and expected toast. An empty code, a 3-digit code, an
        // empty password and a 5-character password are refused in that order.
        checks(r, R.id.btn_register, R.id.et_get_verification, R.id.et_user_password,
                "", "", "请输入验证码", "123", "", "请输入正确的验证码",
                "1234", "", "请输入密码", "123456", "abc12", "请输入6～18位密码");

        ChangePwdActivity change = open(ChangePwdActivity.class, new Intent(context(), ChangePwdActivity.class));
        // Empties the queue so the final null check sees only starts made by these checks.
        while (shadowOf(change).getNextStartedActivity() != null) {
            // the started activities are recorded app-wide: clear them
        }
        // Ten digits are refused before any code is sent.
        type(change, R.id.et_mobile, "1380000567");
        click(change, R.id.tv_get_vertical);
        assertEquals("请输入正确的手机号码", lastToast());
        checks(change, R.id.btn_next, R.id.et_mobile, R.id.et_get_verification,
                "", "", "请输入手机号", "1380000567", "", "请输入正确的手机号",
                DEMO_MOBILE, "", "请输入验证码", DEMO_MOBILE, "123", "请输入正确的验证码");
        assertEquals(null, shadowOf(change).getNextStartedActivity());

        // Counts resetPassword posts by splitting the log on them; two posts split into three
        // pieces. An unchanged count after the checks shows no reset was sent.
        int resets = server.log().toString().split("POST Home/User/resetPassword").length;
        ConfirmPwdActivity c = open(ConfirmPwdActivity.class, new Intent(context(), ConfirmPwdActivity.class)
                .putExtra("mobile", DEMO_MOBILE).putExtra("verityCode", "123456"));
        checks(c, R.id.btn_finish, R.id.et_user_password, R.id.et_confirm_password,
                "abc123", "", "请输入密码", "abc123", "abc124", "两次输入密码不一致",
                "abc12", "abc12", "请输入6～18位密码");
        // Refused input leaves the screen open.
        assertFalse(c.isFinishing());
        settle();
        assertEquals(resets, server.log().toString().split("POST Home/User/resetPassword").length);
    }

    /** Types each pair into the two fields, clicks the button and expects the toast; nothing is sent. */
    private static void checks(Activity a, int button, int first, int second, String... cases) {
        // cases holds triples of first field, second field and expected toast. Toasts are reset
        // before each click, so lastToast is this click's toast. A failure message names the pair.
        for (int i = 0; i < cases.length; i += 3) {
            type(a, first, cases[i]);
            type(a, second, cases[i + 1]);
            ShadowToast.reset();
            click(a, button);
            assertEquals(cases[i] + "/" + cases[i + 1], cases[i + 2], lastToast());
        }
    }

    private static android.app.Application application() {
        // Cast so shadowOf gives the application shadow that can grant permissions.
        return (android.app.Application) context();
    }
}
