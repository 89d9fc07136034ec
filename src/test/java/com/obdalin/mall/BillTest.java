package com.obdalin.mall;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdalin.mall.activity.MainActivity;
import com.obdalin.mall.adapter.MallHomeOrderAdapter;
import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.fragment.BillFragment;
import com.obdalin.mall.model.BillData;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.server.MallServer;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.UserUtil;
import com.zhichunlu.zheshanggou.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BillTest extends MallScreensBase {

    private static int shown(View bill, int id) {
        return bill.findViewById(id).getVisibility();
    }

    /** A new account has no bill: only iv_no_bill shows and the 5 s poll stops. */
    @Test
    public void noBillStopsPoll() throws Exception {
        newAccount();
        Activity main = main();
        View bill = tab(main, BillFragment.class);
        main.findViewById(R.id.rb_bill).performClick();
        waitFor(() -> shown(bill, R.id.iv_no_bill) == View.VISIBLE);
        assertEquals(View.GONE, shown(bill, R.id.srl_order));
        assertEquals(View.GONE, shown(bill, R.id.rv_order));
        assertEquals(View.GONE, shown(bill, R.id.repayment_layout));
        int loads = count("getBillData");
        Thread.sleep(6500);
        assertEquals(loads, count("getBillData"));
    }

    /** The demo bill (order_status 3): the repayment card from order_data, its button opens bill_pay; a refused load shows iv_no_bill. */
    @Test
    public void repaymentCard() throws Exception {
        login(DEMO_MOBILE, DEMO_PASSWORD);
        Activity main = main();
        View bill = tab(main, BillFragment.class);
        main.findViewById(R.id.rb_bill).performClick();
        waitFor(() -> shown(bill, R.id.repayment_layout) == View.VISIBLE);
        assertEquals(View.GONE, shown(bill, R.id.iv_no_bill));
        assertEquals(View.GONE, shown(bill, R.id.srl_order));
        assertEquals("399.00", ((TextView) bill.findViewById(R.id.repayment_tv_amount)).getText().toString());
        assertEquals("12天", ((TextView) bill.findViewById(R.id.repayment_tv_days)).getText().toString());
        assertEquals("0.00", ((TextView) bill.findViewById(R.id.repayment_tv_overdue_fees)).getText().toString());
        bill.findViewById(R.id.repayment_bt_repay).performClick();
        assertEquals(NetConstantValue.COMMONURI + "mall/html/pay/bill_pay.html?consume_id=88", nextUrl(main));

        UserUtil.setToken("stale");
        main.findViewById(R.id.rb_mall).performClick();
        main.findViewById(R.id.rb_bill).performClick();
        waitFor(() -> shown(bill, R.id.iv_no_bill) == View.VISIBLE);
        main.findViewById(R.id.rb_mall).performClick(); // a failure leaves the poll running; leaving the tab stops it
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void layOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
    }

    /** The count-down row's day, hour, minute and second in seconds, one tick on. */
    private static long seconds(View count) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ((Long.parseLong(text(count, R.id.tv_count_day)) * 24 + Long.parseLong(text(count, R.id.tv_count_hour))) * 60
                + Long.parseLong(text(count, R.id.tv_count_min))) * 60 + Long.parseLong(text(count, R.id.tv_count_second));
    }

    /** The shown dialogs that are the Bill tab's prompt. */
    private static List<Dialog> prompts() {
        List<Dialog> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.tv_subhead) != null) {
                out.add(d);
            }
        }
        return out;
    }

    /**
     * An order in delivery (status 2), its count-down a few seconds on a server of its own: its prompt once a
     * login, closed by its button; the good, the status rows (big dot first, lines as set); the count-down goes
     * on across polls, and at zero the bill reloads as the repayment card.
     */
    @Test
    public void orderTimelineCountsDown() throws Exception {
        Activity main = main();
        View bill = tab(main, BillFragment.class);
        RecyclerView rv = bill.findViewById(R.id.rv_order);
        // this test's server starts once the app is up, so the app's start takes nothing off its count-down
        File copy = File.createTempFile("mall-data", ".json");
        copy.deleteOnExit();
        String data = new String(Files.readAllBytes(Paths.get(MallServer.DATA_FILE)), StandardCharsets.UTF_8);
        Files.write(copy.toPath(), data.replace("\"90061\"", "\"12\"").getBytes(StandardCharsets.UTF_8));
        System.setProperty("mall.data", copy.getPath());
        MallServer own = MallServer.start(0);
        System.clearProperty("mall.data");
        NetConstantValue.COMMONURI = own.baseUrl();
        Callable<Long> loads = () -> own.log().stream().filter(line -> line.contains("getBillData")).count();
        login("13800002222", "ls123456");
        main.findViewById(R.id.rb_bill).performClick();
        waitFor(() -> rv.getAdapter() != null && !prompts().isEmpty());
        Dialog prompt = prompts().get(0);
        assertEquals("订单审核中", text(prompt.getWindow().getDecorView(), R.id.tv_subhead));
        prompt.findViewById(R.id.tv_button).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(View.GONE, shown(bill, R.id.repayment_layout));
        assertEquals(5, rv.getAdapter().getItemCount());
        layOut(rv);
        assertEquals(Arrays.asList("无线蓝牙耳机", "¥ 199.00"), Arrays.asList(text(rv.getChildAt(0), R.id.tv_commodity_name),
                text(rv.getChildAt(0), R.id.tv_price)));
        View first = rv.getChildAt(1), last = rv.getChildAt(3);
        assertEquals("订单已提交", text(first, R.id.tv_order_status_title));
        assertEquals(R.mipmap.point_big, shadowOf(((ImageView) first.findViewById(R.id.iv_order_status)).getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.v_order_status_line_top).getVisibility());
        assertEquals("待发货", text(last, R.id.tv_order_status_title));
        assertEquals(View.INVISIBLE, last.findViewById(R.id.v_order_status_line_bottom).getVisibility());

        RecyclerView.Adapter<?> firstAnswer = rv.getAdapter();
        layOut(rv);
        View firstCount = rv.getChildAt(4);
        long before = seconds(firstCount);
        waitFor(() -> rv.getAdapter() != firstAnswer); // the next poll, 5 s on
        main.findViewById(R.id.rb_mall).performClick(); // stops the poll, which would replace the adapter
        assertEquals(1, prompts().size());
        layOut(rv);
        View count = rv.getChildAt(4);
        String dropped = text(firstCount, R.id.tv_count_second);
        long after = seconds(count);
        assertEquals(dropped, text(firstCount, R.id.tv_count_second)); // the replaced adapter ticks no more
        assertTrue(before + " then " + after, after > 0 && after <= before - 4);
        Thread.sleep((after + 2) * 1000); // the server's count-down runs on this clock, the app's on the device's
        long loaded = loads.call();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(after - 1));
        settle();
        assertEquals(loaded, (long) loads.call());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00", text(count, R.id.tv_count_second));
        waitFor(() -> shown(bill, R.id.repayment_layout) == View.VISIBLE);
        assertEquals(loaded + 1, (long) loads.call());
        assertEquals(View.GONE, shown(bill, R.id.rv_order));
        assertEquals("199.00", text(bill, R.id.repayment_tv_amount));
        assertEquals("30天", text(bill, R.id.repayment_tv_days));
        own.stop();
    }

    /** A prompt in a bills answer while the last one is still open opens no second one; the count-down and the poll end with the screen. */
    @Test
    public void promptNotStackedCountDownEndsWithScreen() throws Exception {
        login("13800002222", "ls123456");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                context().getPackageManager().getLaunchIntentForPackage(context().getPackageName())).setup();
        Activity main = screen.get();
        RecyclerView rv = tab(main, BillFragment.class).findViewById(R.id.rv_order);
        main.findViewById(R.id.rb_bill).performClick();
        waitFor(() -> rv.getAdapter() != null && !prompts().isEmpty());
        RecyclerView.Adapter<?> first = rv.getAdapter();
        login("13800002222", "ls123456"); // the next answer carries the prompt again
        waitFor(() -> rv.getAdapter() != first);
        assertEquals(1, prompts().size());
        layOut(rv);
        View count = rv.getChildAt(4);
        seconds(count);
        String shown = text(count, R.id.tv_count_second);
        screen.destroy(); // on the Bill tab
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(shown, text(count, R.id.tv_count_second));
        int loads = count("getBillData");
        Thread.sleep(5500);
        assertEquals(loads, count("getBillData"));
    }

    /** The count-down row alone: a rebind keeps one tick a second; a count already at zero stays at 00; an unknown status shows an empty row. */
    @Test
    public void countDownRow() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(host);
        rv.setLayoutManager(new LinearLayoutManager(host));
        host.setContentView(rv);
        BillData.Data.OrderData order = null;
        for (String time : new String[]{"3", "0"}) {
            order = GsonUtil.json2bean("{\"data\":{\"order_data\":{\"commodity\":{\"price\":\"100\"},"
                    + "\"contents\":[],\"count_time\":\"" + time + "\"}}}", BillData.class).getData().getOrder_data();
            rv.setAdapter(new MallHomeOrderAdapter(host, order, "2", null));
            layOut(rv);
            rv.getAdapter().notifyDataSetChanged();
            layOut(rv);
            assertEquals(Math.max(Integer.parseInt(time) - 1, 0), seconds(rv.getChildAt(1)));
        }
        rv.setAdapter(new MallHomeOrderAdapter(host, order, "4", null));
        layOut(rv);
        assertEquals(1, rv.getChildCount());
    }

    /** An order refused in audit with daichao_info: the audit-fail dialog once, again after refresh_bill_action; btn_go opens the url. */
    @Test
    public void auditFailDialogOnce() throws Exception {
        login("13800003333", "ww123456");
        Activity main = main();
        main.findViewById(R.id.rb_bill).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_go) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        BillFragment fragment = null;
        for (Object f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            fragment = f instanceof BillFragment ? (BillFragment) f : fragment;
        }
        RecyclerView rv = tab(main, BillFragment.class).findViewById(R.id.rv_order);
        RecyclerView.Adapter<?> shown = rv.getAdapter();
        fragment.getBillData(false);
        waitFor(() -> rv.getAdapter() != shown); // each answer binds a new adapter
        assertSame(dialog, ShadowDialog.getLatestDialog());
        dialog.findViewById(R.id.btn_go).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(server.baseUrl() + "partner/loan-a.html", nextUrl(main));

        EventBus.getDefault().post(new BaseEventBusBean("refresh_bill_action"));
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        again.findViewById(R.id.iv_close).performClick();
        assertFalse(again.isShowing());
    }
}
