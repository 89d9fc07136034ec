/*
 * Drives the My tab of MainActivity under Robolectric against the MallTestBase server, checking
 * what it shows when logged out, when logged in with a verified account and when logged in without
 * a real name, and which screen or web page each entry starts. myTab launches the app, finds the
 * MyFragment and waits until UserUtil.getOnVerify reports "0" before the tests read rows. tap
 * clears the fragment's click guard and drains earlier started intents, so the intent it returns
 * belongs to the click it just made. Tests that need a session call login or LoginTest.register
 * before myTab, so the session exists before the fragment is built. The last test follows the
 * address edit screen back into AddressActivity.
 */
package com.obdalin.mall;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.obdalin.mall.activity.AboutObdalinMallActivity;
import com.obdalin.mall.activity.AddressActivity;
import com.obdalin.mall.activity.HelpCenterNewActivity;
import com.obdalin.mall.activity.MainActivity;
import com.obdalin.mall.activity.SettingActivity;
import com.obdalin.mall.activity.UpdateAddressActivity;
import com.obdalin.mall.activity.WebActivity;
import com.obdalin.mall.base.BaseFragment;
import com.obdalin.mall.fragment.MyFragment;
import com.obdalin.mall.utils.SharedPreferencesUtil;
import com.obdalin.mall.utils.UserUtil;
import com.zhichunlu.zheshanggou.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import static com.obdalin.mall.LoginTest.click;
import static com.obdalin.mall.LoginTest.open;
import static com.obdalin.mall.LoginTest.text;
import static com.obdalin.mall.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyTabTest extends MallTestBase {

    /**
     * Set by myTab and read by tap for its started-activity queue, so myTab must run before any
     * tap.
     */
    private FragmentActivity main;
    /**
     * Stays null if no MyFragment is in the fragment manager, and then every later use of it
     * throws.
     */
    private MyFragment my;

    /** Launches the app as the launcher does, opens the My tab and waits for its GetConfig. */
    private View myTab() {
        // Clearing face_key means the later check on its value can only pass if the config answer
        // fetched while the tab loads writes it again.
        SharedPreferencesUtil.getInstance(context()).putString("face_key", "");
        // The package's launcher intent starts MainActivity with the same action and category it
        // gets from the home screen.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Clicking rb_my is what brings MyFragment into the fragment manager; without it the loop
        // below may find nothing.
        main.findViewById(R.id.rb_my).performClick();
        // If several MyFragment instances were listed, the last one wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                my = (MyFragment) f;
            }
        }
        // waitFor polls until the config answer has set on_verify to "0"; the row checks after
        // this depend on that answer having arrived.
        waitFor(() -> "0".equals(UserUtil.getOnVerify()));
        // Lets main-thread work queued by the answer run before the view is returned.
        settle();
        return my.getView();
    }

    /**
     * Throws ClassCastException if id is not a TextView and NullPointerException if root has no
     * such view.
     */
    private static String tv(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the entry as a user does after the 1 s guard has passed; returns the intent it started. */
    private Intent tap(int id) throws Exception {
        // Writing 0 into BaseFragment's private mLastClickTime makes the guard see the previous
        // click as long past, so this click goes through; getDeclaredField throws if the field
        // name ever differs.
        Field last = BaseFragment.class.getDeclaredField("mLastClickTime");
        last.setAccessible(true);
        last.setLong(my, 0);
        // getNextStartedActivity removes one intent per call, so the loop empties the queue and an
        // older intent can't be mistaken for this click's.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what was started before
        }
        my.getView().findViewById(id).performClick();
        // peekNextStartedActivity leaves the intent queued, so the get below returns that same
        // intent.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * For page "/user/bank_list.html" the expected url extra is baseUrl +
     * "mall/html/user/bank_list.html"; getComponent is null for an implicit intent and the first
     * line then throws.
     */
    private static void assertWeb(Intent i, String page) {
        assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(server.baseUrl() + "mall/html" + page, i.getStringExtra("url"));
    }

    /** Logged out: 点击登录, no name row, config entries shown, face key and on_verify stored; entries go to login; 1 s tap guard. */
    @Test
    public void loggedOutViewAndEntries() throws Exception {
        View v = myTab();
        assertEquals("点击登录", tv(v, R.id.tv_phone));
        assertEquals(View.GONE, v.findViewById(R.id.ll_name).getVisibility());
        for (int id : new int[]{R.id.rl_wait_repayment, R.id.rl_my_order, R.id.rl_auth_info, R.id.rl_bank_card, R.id.rl_help,
                R.id.rl_setting, R.id.rl_address}) {
            assertEquals(View.VISIBLE, v.findViewById(id).getVisibility());
        }
        // Both values are written to preferences by the config request that myTab waited for.
        assertEquals("stand-in-face-key", SharedPreferencesUtil.getInstance(context()).getString("face_key", ""));
        assertEquals("stand-in-face-secret", SharedPreferencesUtil.getInstance(context()).getString("face_secret", ""));

        // Logged out, these four entries all open the add_phone page with code=null instead of
        // their own targets.
        for (int id : new int[]{R.id.ll_login, R.id.rl_wait_repayment, R.id.rl_bank_card, R.id.rl_setting}) {
            assertWeb(tap(id), "/user/add_phone.html?code=null");
        }
        // The address entry opens AddressActivity even without a session.
        assertEquals(AddressActivity.class.getName(), tap(R.id.rl_address).getComponent().getClassName());
        // A plain performClick without resetting mLastClickTime, right after the rl_address tap,
        // falls inside the 1 s guard, so no activity is started.
        v.findViewById(R.id.rl_help).performClick();
        settle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** tv_wechat_name copies 示例商城 to the clipboard and toasts. */
    @Test
    public void wechatNameCopied() {
        myTab().findViewById(R.id.tv_wechat_name).performClick();
        ClipboardManager cm = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("示例商城", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制公众号到剪切板", lastToast());
    }

    /** Logged in with a verified account: both masks; 待还款 opens the unpaid bill; each entry opens its target. */
    @Test
    public void loggedInViewAndEntries() throws Exception {
        // The session must exist before myTab builds the fragment.
        login(DEMO_MOBILE, DEMO_PASSWORD);
        View v = myTab();
        // The masked phone keeps the first three and last four digits; the masked name replaces
        // only the first character.
        assertEquals("138***5678", tv(v, R.id.tv_phone));
        assertEquals("*三丰", tv(v, R.id.tv_name));
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_name).getVisibility());

        // consume_id=88 is the demo account's unpaid bill on the test server.
        assertWeb(tap(R.id.rl_wait_repayment), "/pay/bill_detail.html?consume_id=88");
        assertWeb(tap(R.id.rl_my_order), "/user/mine_orders.html");
        Intent auth = tap(R.id.rl_auth_info);
        assertWeb(auth, "/pay/authList.html?request=verify");
        assertEquals("verify_for_normal", auth.getStringExtra("goto_verify_center_key"));
        assertWeb(tap(R.id.rl_bank_card), "/user/bank_list.html");
        // screens and ids are paired by index, so both arrays must keep the same length and order.
        Class<?>[] screens = {HelpCenterNewActivity.class, AboutObdalinMallActivity.class, SettingActivity.class,
                AddressActivity.class};
        int[] ids = {R.id.rl_help, R.id.rl_about, R.id.rl_setting, R.id.rl_address};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(screens[i].getName(), tap(ids[i]).getComponent().getClassName());
        }
    }

    /** Logged in without a real name: 未认证 and the plain phone; 待还款 without a bill. */
    @Test
    public void unverifiedAccountWithoutBill() throws Exception {
        // A freshly registered account has no real name and no bill, which drives both the 未认证
        // label and the no_bills page.
        String mobile = "13975310001";
        LoginTest.register(mobile, "pass123456");
        View v = myTab();
        assertEquals("未认证", tv(v, R.id.tv_name));
        assertEquals(mobile, tv(v, R.id.tv_phone));
        assertWeb(tap(R.id.rl_wait_repayment), "/tools/no_bills.html");
    }

    /** UpdateAddressActivity: required fields toast; a save posts refresh_address and AddressActivity shows it. */
    @Test
    public void addressUpdateShownAfterRefresh() {
        LoginTest.register("13975310002", "pass123456");
        // register has already stored a session, so the address screen loads that account's empty
        // address.
        AddressActivity address = open(AddressActivity.class, new Intent(context(), AddressActivity.class));
        settle();
        click(address, R.id.bt_update);
        // The update button starts UpdateAddressActivity from AddressActivity, whose queue holds
        // the intent.
        Intent i = shadowOf(address).getNextStartedActivity();
        assertEquals(UpdateAddressActivity.class.getName(), i.getComponent().getClassName());
        UpdateAddressActivity u = open(UpdateAddressActivity.class, i);
        // Each row is name, mobile, address and the expected toast, with exactly one field wrong
        // per row; the third row's mobile has ten digits.
        String[][] cases = {{"", "13975310002", "西湖路1号", "请输入收货人姓名"},
                {"李四", "", "西湖路1号", "请输入手机号"}, {"李四", "1397531000", "西湖路1号", "请输入正确的手机号"},
                {"李四", "13975310002", "", "请输入收货地址"}};
        // All three fields are retyped for every row, so no row inherits the previous row's
        // values.
        for (String[] c : cases) {
            type(u, R.id.et_name, c[0]);
            type(u, R.id.et_mobile, c[1]);
            type(u, R.id.et_address, c[2]);
            click(u, R.id.bt_save);
            assertEquals(c[3], lastToast());
        }
        // No rejected save may have reached AddressActivity.
        assertEquals("", text(address, R.id.tv_address));
        // After the last row the name and mobile still hold valid values, so filling the address
        // alone makes the form valid.
        type(u, R.id.et_address, "西湖路1号");
        click(u, R.id.bt_save);
        // Waits because the save request answers asynchronously before the screen finishes.
        waitFor(u::isFinishing);
        // AddressActivity refreshes on its own after the save, so the check polls until the new
        // address text appears.
        waitFor(() -> "西湖路1号".equals(text(address, R.id.tv_address)));
        assertEquals("李四", text(address, R.id.tv_name));
        assertEquals("13975310002", text(address, R.id.tv_mobile));
    }
}
