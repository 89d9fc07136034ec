/*
 * Drives RePayActivity and ConfirmRefundActivity against the MallScreensBase server. repay builds
 * the Bundle RePayActivity reads: a bill item list whose first item has id "1", principal "39900"
 * and is checked, a total with consume_id "88", the amount "399.00", a part type and a part
 * amount. The repay tests check the shown card and channels, then the single pending repayment the
 * server logs, counted with count. The refund tests check the amounts, the agreement checkbox and
 * the partner popup, and use count baselines so only this test's server log lines are counted.
 */
package com.obdalin.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdalin.mall.activity.ConfirmRefundActivity;
import com.obdalin.mall.activity.RePayActivity;
import com.obdalin.mall.activity.RepayResultActivity;
import com.obdalin.mall.model.WithdralwalsSmallDataBean;
import com.obdalin.mall.model.WithdrawalsBillSmallItemBean;
import com.zhichunlu.zheshanggou.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RepayRefundTest extends MallScreensBase {

    /**
     * part is either "all" or "repay_type_part"; extra items are appended after the fixed checked
     * one.
     */
    private static Activity repay(String part, WithdrawalsBillSmallItemBean... more) {
        WithdrawalsBillSmallItemBean item = new WithdrawalsBillSmallItemBean();
        item.setId("1");
        // Given without a decimal point; the server records it as 39900 fen.
        item.setPrincipal("39900");
        item.setChecked(true);
        WithdralwalsSmallDataBean total = new WithdralwalsSmallDataBean();
        total.setConsume_id("88");
        ArrayList<WithdrawalsBillSmallItemBean> items = new ArrayList<>(Arrays.asList(item));
        items.addAll(Arrays.asList(more));
        Bundle b = new Bundle();
        // The keys must match the ones RePayActivity reads or it starts with no items.
        b.putSerializable("repay_bean_key", items);
        b.putSerializable("repay_bean_total_data_key", total);
        b.putString("totalAmount", "399.00");
        b.putString("repay_part_type_key", part);
        b.putString("repay_part_amount_key", "10000");
        Intent i = new Intent(context(), RePayActivity.class).putExtras(b);
        return Robolectric.buildActivity(RePayActivity.class, i).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /**
     * The shadow records the resource id a drawable was created from, so this only detects
     * drawables set from a resource id.
     */
    private static boolean checked(Activity a, int id) {
        return shadowOf(((ImageView) view(a, id)).getDrawable()).getCreatedFromResId() == R.mipmap.lift_ok;
    }

    /** Demo account, whole bill by bank card: the card and reminder shown, bank selected, PayConfirm, the result screen. */
    @Test
    public void repayByBankCard() throws Exception {
        login(DEMO_MOBILE, DEMO_PASSWORD);
        Activity a = repay("all");
        // The bank card comes from a request, so the name is polled rather than read once.
        waitFor(() -> text(a, R.id.tv_bank_name).equals("中国工商银行(5678)"));
        assertEquals("已绑定银行卡", text(a, R.id.tv_bank_card_title));
        assertEquals("399.00", text(a, R.id.tv_total_money));
        assertEquals("银行卡还款单笔限额5万元，请确保卡内余额充足", text(a, R.id.tv_reminder));
        waitFor(() -> checked(a, R.id.iv_repay_by_bank_card));
        assertEquals(View.VISIBLE, view(a, R.id.ll_repay_wechat).getVisibility());
        view(a, R.id.bt_confirm).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(RepayResultActivity.class.getName(), result.getComponent().getClassName());
        String orderId = result.getStringExtra("order_id");
        // Exactly one pending record proves one submission; paytype 1 goes with the bank card
        // channel chosen here.
        assertEquals(1, count("repayment " + orderId + " pending: customer 10001, consume 88, 39900 fen, paytype 1"));
        Activity r = Robolectric.buildActivity(RepayResultActivity.class, result).setup().get();
        // Each field of the result screen is compared in one list so a mismatch shows all six.
        assertEquals(Arrays.asList("399.00", "示例商城", "银行还款", "12:00", "00000000", orderId),
                Arrays.asList(text(r, R.id.tv_amount), text(r, R.id.tv_merchant), text(r, R.id.tv_repay_type),
                        text(r, R.id.tv_time), text(r, R.id.tv_order_num), text(r, R.id.tv_order_id)));
    }

    /** Whole bill with an unchecked item: only checked items are paid; amounts with cents are summed. */
    @Test
    public void repayCheckedItemsWithCents() throws Exception {
        login(DEMO_MOBILE, DEMO_PASSWORD);
        WithdrawalsBillSmallItemBean other = new WithdrawalsBillSmallItemBean();
        other.setId("2");
        other.setPrincipal("100.50");
        other.setLate_fee("0.25");
        // other is left unchecked at this point.
        Activity a = repay("all", other);
        waitFor(() -> checked(a, R.id.iv_repay_by_bank_card));
        view(a, R.id.bt_confirm).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        String orderId = shadowOf(a).getNextStartedActivity().getStringExtra("order_id");
        // The same 39900 fen as with one item shows the unchecked item's 100.50 and 0.25 were not
        // added.
        assertEquals(1, count("repayment " + orderId + " pending: customer 10001, consume 88, 39900 fen, paytype 1"));
        other.setChecked(true);
        // Once both items are checked the sum is 39900 + 100.50 + 0.25 = 40000.75, so principal
        // and late fee of each checked item are added with cents kept.
        assertEquals("40000.75", ((RePayActivity) repay("all", other)).getRealAmount());
    }

    /** New account, part repayment: no card, seg channels (WeChat app off), a tap moves the check, Alipay and WeChat not installed. */
    @Test
    public void partRepayNoCardNoApps() throws Exception {
        // A new account has no bound card.
        newAccount();
        Activity a = repay("repay_type_part");
        waitFor(() -> text(a, R.id.tv_bank_card_title).equals("需要绑定银行卡"));
        assertEquals("银行卡支付", text(a, R.id.tv_bank_name));
        // The row with id ll_repay_wechat is hidden for this account once the channel answer
        // arrives.
        waitFor(() -> view(a, R.id.ll_repay_wechat).getVisibility() == View.GONE);
        view(a, R.id.ll_repay_ali).performClick();
        assertTrue(checked(a, R.id.iv_repay_by_ali));
        assertFalse(checked(a, R.id.iv_repay_by_bank_card));
        view(a, R.id.bt_confirm).performClick();
        // Robolectric has no such app installed, so confirming on this channel toasts.
        assertEquals("请先安装支付宝", lastToast());
        // The web channel row also needs the client app, giving its own toast.
        view(a, R.id.ll_repay_wechat_web).performClick();
        view(a, R.id.bt_confirm).performClick();
        assertEquals("请先安装微信客户端", lastToast());
    }

    /** Refund of Q20240001: amounts and card shown, agreement required, partner popup (item, cancel), confirm refunds and returns to MainActivity. */
    @Test
    public void refund() throws Exception {
        login(DEMO_MOBILE, DEMO_PASSWORD);
        Activity main = main();
        Intent i = new Intent(context(), ConfirmRefundActivity.class).putExtra("order_id", "Q20240001");
        Activity a = Robolectric.buildActivity(ConfirmRefundActivity.class, i).setup().get();
        waitFor(() -> !text(a, R.id.tv_amount).isEmpty());
        // The shown values satisfy 3000.00 − 90.00 = 2910.00 for the amount, fee and arrival
        // amount.
        assertEquals(Arrays.asList("3000.00", "90.00", "2910.00", "中国工商银行(****5678)", "3000.00", "60.00", "1020.00"),
                Arrays.asList(text(a, R.id.tv_amount), text(a, R.id.tv_server_amount), text(a, R.id.tv_arrival_amount),
                        text(a, R.id.tv_bank_name), text(a, R.id.tv_repay_amount), text(a, R.id.tv_interest),
                        text(a, R.id.tv_repay_each)));
        // With the agreement box unchecked, confirm only toasts.
        view(a, R.id.bt_confirm).performClick();
        assertEquals("如需退款，需同意勾选此说明", lastToast());
        view(a, R.id.cb_agree).performClick();
        // popup clicks confirm and waits for a popup window other than null.
        PopupWindow pop = popup(a, null);
        GridView grid = pop.getContentView().findViewById(R.id.gv_pro_list);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("极速借款", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
        assertEquals("信用分期", ((TextView) grid.getAdapter().getView(1, null, grid)).getText().toString());
        // Position 1 opens the second partner link.
        grid.performItemClick(null, 1, 1);
        assertEquals(server.baseUrl() + "partner/loan-b.html", nextUrl(a));
        // Cancel dismisses the popup without refunding.
        pop.getContentView().findViewById(R.id.btn_cancel).performClick();
        assertFalse(pop.isShowing());

        // The baseline lets the last check prove a bill reload happened after the refund.
        int billLoads = count("getBillData");
        // Passing the previous popup makes popup wait for a newly created window.
        popup(a, pop).getContentView().findViewById(R.id.btn_confirm).performClick();
        waitFor(a::isFinishing);
        // Only the refund screen finishes; the main screen stays.
        assertFalse(main.isFinishing());
        assertEquals(1, count("refund of order Q20240001 for customer 10001 accepted"));
        waitFor(() -> count("getBillData") > billLoads);
    }

    /** Refund info refused (unknown order): confirm with the box checked loads it again, no crash. */
    @Test
    public void refundConfirmWithoutInfo() throws Exception {
        login(DEMO_MOBILE, DEMO_PASSWORD);
        // The baseline makes the waits below count only refusals caused by this test.
        int refused = count("getRefundInfo -> 1 订单不存在");
        Intent i = new Intent(context(), ConfirmRefundActivity.class).putExtra("order_id", "Q20249999");
        Activity a = Robolectric.buildActivity(ConfirmRefundActivity.class, i).setup().get();
        waitFor(() -> count("getRefundInfo -> 1 订单不存在") == refused + 1);
        view(a, R.id.cb_agree).performClick();
        view(a, R.id.bt_confirm).performClick();
        // Confirming while the refund info is missing asks for it again, giving a second refusal.
        waitFor(() -> count("getRefundInfo -> 1 订单不存在") == refused + 2);
        assertEquals("订单不存在", lastToast());
    }

    /**
     * Clicks confirm and waits until the latest popup window is a different object than old, then
     * returns it.
     */
    private static PopupWindow popup(Activity a, PopupWindow old) {
        view(a, R.id.bt_confirm).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != old);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
