/*
 * Drives the identity screens as a user would and checks their toasts, started activities, results
 * and the server log. register() creates and logs in a fresh mobile through the GetVerifyCode and
 * ResetPassword calls. Each test then launches a screen with WebActivityTest.launch and works it
 * with the click, type and text helpers. Activity results are handed back by hand with
 * receiveResult, so a test plays both sides of startActivityForResult; pick() does this for
 * SelectAddressActivity. The static serial is shared by every register() call in the run.
 */
package com.obdalin.mall;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdalin.mall.activity.IdCardVerificationActivity;
import com.obdalin.mall.activity.InputIdCardInfoActivity;
import com.obdalin.mall.activity.SelectAddressActivity;
import com.obdalin.mall.activity.SelfInfoAddressActivity;
import com.obdalin.mall.global.GlobalProperty;
import com.obdalin.mall.model.CityListBean;
import com.obdalin.mall.model.ProvinceBean;
import com.obdalin.mall.model.SelfInfoBean;
import com.obdalin.mall.idcardlibrary.activity.IDCardScanActivity;
import com.obdalin.mall.net.api.GetVerifyCode;
import com.obdalin.mall.net.api.ResetPassword;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.utils.UserUtil;
import com.obdalin.mall.view.MyEditText;
import com.zhichunlu.zheshanggou.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class IdentityTest extends MallTestBase {

    /**
     * Counts register() calls and fills the last four digits of the mobile. With microseconds mod
     * 10000 at 4821 and serial 3, the mobile is 13748210003.
     */
    private static int serial;

    /**
     * Hands teardown to WebActivityTest, whose launch helper starts every screen opened here.
     */
    @After
    public void destroyLaunched() {
        new WebActivityTest().destroyLaunched();
    }

    /** A callback that puts the answer in box[0]. */
    static <T> BaseNetCallBack<T> into(Object[] box) {
        // The box is an array so the anonymous callback can write into a local. A refused request
        // fails the test with its URL instead of leaving box[0] null.
        return new BaseNetCallBack<T>() {
            public void onSuccess(T t) {
                box[0] = t;
            }

            public void onFailure(String url, int type, int code) {
                fail("request refused: " + url);
            }
        };
    }

    /** Registers a new 137 mobile through the app's APIs (code read from the SMS stand-in) and logs it in. */
    static String register() throws Exception {
        String mobile = String.format("137%04d%04d", (System.nanoTime() / 1000) % 10000, ++serial);
        Object[] ok = {null};
        // Type "1" is sent both with the code request and with the password call. The code is read
        // by mobile only after the send has answered.
        new GetVerifyCode(context()).getVerifyCode(new JSONObject().put("mobile", mobile).put("type", "1"),
                null, false, into(ok));
        waitFor(() -> ok[0] != null);
        String code = code(mobile);
        // Cleared so the next wait cannot pass on the code request's answer.
        ok[0] = null;
        new ResetPassword(context()).resetPassword(new JSONObject().put("mobile", mobile).put("password", "pw123456")
                .put("verify_code", code).put("type", "1"), null, false, into(ok));
        waitFor(() -> ok[0] != null);
        // Logs in with the password just set, so later screens run for this new user.
        login(mobile, "pw123456");
        return mobile;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String t) {
        View v = a.findViewById(id);
        // MyEditText is tested first and set through its own setText; any other field is cast to
        // EditText.
        if (v instanceof MyEditText) {
            ((MyEditText) v).setText(t);
        } else {
            ((EditText) v).setText(t);
        }
    }

    private static String text(Activity a, int id) {
        View v = a.findViewById(id);
        // Reads MyEditText through getEditTextString and any other view as a TextView, so one
        // helper serves both kinds of field.
        return v instanceof MyEditText ? ((MyEditText) v).getEditTextString() : ((TextView) v).getText().toString();
    }

    // licence refused behind 正在联网授权; back/next before a front result; camera permission; scanner 202 -> manual input
    @Test
    public void licenceRefusalAndScanFailureGoToManualInput() {
        IdCardVerificationActivity a = WebActivityTest.launch(IdCardVerificationActivity.class, null);
        // Right after launch, the latest dialog is the licence dialog, and its text is read from
        // its decor view.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains("正在联网授权"));
        // The licence is refused, which shows this toast and dismisses the dialog checked next.
        waitFor(() -> "联网授权失败，请重新认证".equals(lastToast()));
        assertFalse(d.isShowing());
        // Back side before any front result is refused, and so is next.
        click(a, R.id.iv_id_card_back);
        assertEquals("请先拍摄身份证正面", lastToast());
        click(a, R.id.btn_next);
        assertEquals("请拍摄身份证", lastToast());
        // The front tap asks for CAMERA before any scanner is started.
        click(a, R.id.iv_id_card_font);
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, r.requestedPermissions);
        // The permission request also shows up as a result request with the same code. It is
        // drained here, and the plain started queue is cleared next, so the scanner launch comes
        // out as the next result request.
        assertEquals(r.requestCode, shadowOf(a).getNextStartedActivityForResult().requestCode);
        shadowOf(a).getNextStartedActivity();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        // Packs class, request code 50 and side extra 0 into one string, so one assert shows all
        // three.
        assertEquals(IDCardScanActivity.class.getName() + " 50 0", scan.intent.getComponent().getClassName()
                + " " + scan.requestCode + " " + scan.intent.getIntExtra("side", -1));
        // Launched with that intent, the scanner finishes at once with result 202.
        IDCardScanActivity s = WebActivityTest.launch(IDCardScanActivity.class, scan.intent);
        assertTrue(s.isFinishing());
        assertEquals(202, shadowOf(s).getResultCode());
        // Feeding 202 back gives the failure toast, then a start of manual input, and closes this
        // screen.
        shadowOf(a).receiveResult(scan.intent, 202, null);
        assertEquals("扫描失败,请手动输入吧", lastToast());
        assertEquals(InputIdCardInfoActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    // manual input: both fields required; a wrong check digit refused with the reason; a valid number accepted
    @Test
    public void manualInputRefusedAndAccepted() throws Exception {
        register();
        InputIdCardInfoActivity a = WebActivityTest.launch(InputIdCardInfoActivity.class, null);
        click(a, R.id.btn_next);
        assertEquals("请输入真实姓名", lastToast());
        type(a, R.id.et_real_name, "李思");
        click(a, R.id.btn_next);
        assertEquals("请输入身份证号", lastToast());
        // Under the national check-digit rule, the first 17 digits weigh to 190. 190 mod 11 is 3,
        // which gives 9, so this number ending in 8 is refused.
        type(a, R.id.et_id_num, "110105199003071238");
        click(a, R.id.btn_next);
        // The screen closes even on refusal. The refusal shows only as the toast, no started
        // activity and an empty real name.
        waitFor(a::isFinishing);
        assertEquals("身份证号码校验失败，请核对", lastToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("", UserUtil.getRealName(context()));

        InputIdCardInfoActivity b = WebActivityTest.launch(InputIdCardInfoActivity.class, null);
        type(b, R.id.et_real_name, "李思");
        // Same digits ending in 9, so the check passes and the name is stored.
        type(b, R.id.et_id_num, "110105199003071239");
        click(b, R.id.btn_next);
        waitFor(b::isFinishing);
        assertEquals(SelfInfoAddressActivity.class.getName(),
                shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertEquals("李思", UserUtil.getRealName(context()));
        // The server logs one qualified check for the logged-in customer.
        assertTrue(server.log().stream().anyMatch(l -> l.matches("ID check for customer \\d+: qualified")));
    }

    /**
     * Taps the row, takes its SelectAddressActivity request and opens the picker with it. It then
     * clicks list items in order: province, city, district. The picker's result code 1 and result
     * intent are fed back to the row's screen.
     */
    private static void pick(SelfInfoAddressActivity a, int row, int... items) {
        click(a, row);
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SelectAddressActivity.class.getName(), req.intent.getComponent().getClassName());
        SelectAddressActivity p = WebActivityTest.launch(SelectAddressActivity.class, req.intent);
        ListView lv = p.findViewById(R.id.lv_address);
        for (int i : items) {
            lv.performItemClick(null, i, i);
        }
        assertTrue(p.isFinishing());
        assertEquals(1, shadowOf(p).getResultCode());
        shadowOf(a).receiveResult(req.intent, 1, shadowOf(p).getResultIntent());
    }

    // required fields, a region picked for each row (taps within a second ignored), the save and its reload
    @Test
    public void selfInfoRegionsAndSave() throws Exception {
        register();
        SelfInfoAddressActivity a = WebActivityTest.launch(SelfInfoAddressActivity.class, null);
        // Lets the profile load finish before the first tap.
        settle();
        click(a, R.id.bt_confirm);
        assertEquals("请填写完整", lastToast());
        click(a, R.id.rl_self_address);
        // This tap comes within a second of the confirm tap, so it starts nothing. Each later tap
        // therefore waits 1.1 s first.
        assertNull(shadowOf(a).getNextStartedActivity());
        Thread.sleep(1100);
        // Items 2, 0, 0 give the asserted 浙江省-杭州市-上城区, and the label turns black once a region is
        // set.
        pick(a, R.id.rl_self_address, 2, 0, 0);
        assertEquals("浙江省-杭州市-上城区", text(a, R.id.tv_self_big_address));
        int black = ContextCompat.getColor(a, R.color.black);
        assertEquals(black, ((TextView) a.findViewById(R.id.tv_self_big_address)).getCurrentTextColor());
        Thread.sleep(1100);
        pick(a, R.id.rl_company_address, 0, 0, 3);
        assertEquals("北京市-北京市-海淀区", text(a, R.id.tv_company_big_address));
        type(a, R.id.et_detail_address, "文一路1号");
        type(a, R.id.et_company_name, "示例公司");
        type(a, R.id.et_company_phone, "01088886666");
        type(a, R.id.et_company_detail_address, "中关村2号");
        // The subscriber collects the messages posted during the save. It is unregistered in
        // finally, so a failed assert does not leave it subscribed.
        WebActivityTest.Events events = new WebActivityTest.Events();
        EventBus.getDefault().register(events);
        try {
            // Reset before the save so that one save is seen to add exactly 1 to the counter.
            GlobalProperty.resetAuthCounter();
            Thread.sleep(1100);
            click(a, R.id.bt_confirm);
            waitFor(a::isFinishing);
            assertEquals("个人信息保存成功", lastToast());
            assertTrue(events.msgs.contains("refresh_verify_center"));
            assertEquals(1, GlobalProperty.getAuthCounter());
        } finally {
            EventBus.getDefault().unregister(events);
        }

        // A new screen reloads the saved profile. The company label is set when that answer
        // arrives, so the test waits on its text.
        SelfInfoAddressActivity b = WebActivityTest.launch(SelfInfoAddressActivity.class, null);
        TextView company = b.findViewById(R.id.tv_company_big_address);
        waitFor(() -> "北京市-北京市-海淀区".equals(company.getText().toString()));
        assertEquals(black, company.getCurrentTextColor());
        assertEquals("浙江省-杭州市-上城区 文一路1号 示例公司 01088886666", text(b, R.id.tv_self_big_address) + " "
                + text(b, R.id.et_detail_address) + " " + text(b, R.id.et_company_name) + " " + text(b, R.id.et_company_phone));
    }

    // a profile answer without big addresses (null) is not complete; a region picked without a county is shown
    @Test
    public void selfInfoNullRegionAndNoCounty() throws Exception {
        register();
        SelfInfoAddressActivity a = WebActivityTest.launch(SelfInfoAddressActivity.class, null);
        settle();
        // Data left empty gives null big addresses. The private refreshRealnameView is invoked by
        // reflection to feed this answer as if loaded.
        SelfInfoBean info = new SelfInfoBean();
        info.setData(new SelfInfoBean.Data());
        Method refresh = SelfInfoAddressActivity.class.getDeclaredMethod("refreshRealnameView", SelfInfoBean.class);
        refresh.setAccessible(true);
        refresh.invoke(a, info);
        type(a, R.id.et_detail_address, "文一路1号");
        type(a, R.id.et_company_name, "示例公司");
        type(a, R.id.et_company_phone, "01088886666");
        type(a, R.id.et_company_detail_address, "中关村2号");
        // With both regions null, confirm is refused even though every typed field is filled.
        click(a, R.id.bt_confirm);
        settle();
        assertEquals("请填写完整", lastToast());
        Thread.sleep(1100);
        click(a, R.id.rl_self_address);
        ProvinceBean p = new ProvinceBean();
        p.setProvince_name("浙江省");
        CityListBean.CityListItemBean c = new CityListBean.CityListItemBean();
        c.setCity_name("杭州市");
        // The result carries a province and a city but no county key. The label ends with a bare
        // dash.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 1,
                new Intent().putExtra("province_key", p).putExtra("city_key", c));
        assertEquals("浙江省-杭州市-", text(a, R.id.tv_self_big_address));
    }
}
