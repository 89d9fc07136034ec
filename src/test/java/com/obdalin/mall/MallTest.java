/*
 * Exercises MainActivity's Mall tab: the home list and banner, the floating button and where taps
 * lead for a logged-out user, the demo account and a new account, as well as pull-to-refresh and
 * the MALL_PREFIX setting. home waits for data and lays the list out large enough to bind every
 * row, buy taps a row's clickable area, and pages reaches the banner's inner ViewPager. Navigation
 * checks read the "url" extra of the next started activity, and request outcomes are counted from
 * fragments of the server log.
 */
package com.obdalin.mall;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obdalin.mall.constant.GlobalParams;
import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.fragment.MallFragment;
import com.obdalin.mall.utils.UserUtil;
import com.zhichunlu.zheshanggou.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MallTest extends MallScreensBase {

    /**
     * Waits for the adapter, which arrives with the data, then lays the list out 480 by 20000 px
     * so that every row is bound; rows that were never laid out would give a null view holder.
     */
    private static RecyclerView home(Activity main) {
        RecyclerView rv = tab(main, MallFragment.class).findViewById(R.id.rv_mall);
        waitFor(() -> rv.getAdapter() != null);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 20000);
        return rv;
    }

    /**
     * row is the adapter position: 0 is the banner row and 1 to 5 are the goods in list order.
     */
    private static void buy(RecyclerView rv, int row) {
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.ll_linear_layout).performClick();
    }

    private static ViewPager pages(RecyclerView rv) {
        // Child 0 of the banner is its ViewPager and child 1 holds the page indicators, one for
        // each page.
        return (ViewPager) ((ViewGroup) rv.findViewById(R.id.convenient_banner)).getChildAt(0);
    }

    /** Logged out: AppInit sent, banner row and goods rows from the stand-in's data, banner turning, floating button, taps lead to login. */
    @Test
    public void homeLoggedOut() {
        // The count before launch, so the wait below only passes on an AppInit sent by this start.
        int inits = count("app init: is_break=0");
        Activity main = main();
        RecyclerView rv = home(main);
        waitFor(() -> count("app init: is_break=0") > inits);
        assertEquals(Arrays.asList("白条额度内商品可分期购买，0首付", "无线蓝牙耳机", "¥ 199.00", "智能电饭煲 4L", "¥ 399.00",
                "运动手环", "¥ 129.00", "全自动洗衣机 10kg", "¥ 1699.00", "轻薄笔记本电脑 14英寸", "¥ 5499.00"), texts(rv));
        ViewPager pager = pages(rv);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) ((ViewGroup) rv.findViewById(R.id.convenient_banner)).getChildAt(1)).getChildCount());
        // Advancing the main looper's clock by 5 s lets the banner turn on its own from page 0 to
        // page 1.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, pager.getCurrentItem());

        View fab = tab(main, MallFragment.class).findViewById(R.id.miniFab01);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        assertEquals(NetConstantValue.COMMONURI + "mall/html/activity/invite.html", nextUrl(main));
        // Logged out, both a good and a banner lead to this login page.
        String login = NetConstantValue.COMMONURI + "mall/html/user/add_phone.html?code=null";
        buy(rv, 1);
        assertEquals(login, nextUrl(main));
        pager.getChildAt(0).performClick();
        assertEquals(login, nextUrl(main));
    }

    /** Demo account (verified): over quota toasts, a good within quota opens its order page, a banner its url, a refused auth list toasts. */
    @Test
    public void buyVerified() throws Exception {
        login(DEMO_MOBILE, DEMO_PASSWORD);
        Activity main = main();
        RecyclerView rv = home(main);
        buy(rv, 5);
        settle();
        // Row 5 is priced at 5499.00, above the 4601.0 available, so it toasts and opens nothing.
        assertEquals("您白条可用额度为4601.0，请选择4601.0以内商品~", lastToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        buy(rv, 1);
        assertEquals(NetConstantValue.COMMONURI + "mall/html/pay/order_detail.html?commodity_id=101", nextUrl(main));
        pages(rv).getChildAt(0).performClick();
        // The banner's url comes from the server's data, so it starts with the server's address
        // rather than COMMONURI.
        assertEquals(server.baseUrl() + "mall/html/activity/new_user.html", nextUrl(main));
        // A token the server rejects makes the auth-list request fail, which gives this toast.
        UserUtil.setToken("stale");
        buy(rv, 1);
        waitFor(() -> "认证失败，请检查网络".equals(lastToast()));
    }

    /** A new account: the prompt dialog (dims, only its button closes it), a good opens the auth list; a pull reloads, its spinner stops on success and failure. */
    @Test
    public void newAccountPromptAndAuthList() throws Exception {
        newAccount();
        Activity main = main();
        RecyclerView rv = home(main);
        Dialog prompt = null;
        // Keeps the last shown dialog that has a tv_subhead, which is the prompt.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            prompt = d.findViewById(R.id.tv_subhead) != null ? d : prompt;
        }
        List<String> t = texts(prompt.getWindow().getDecorView());
        assertEquals(Arrays.asList("完成实名认证", "完成身份认证和个人信息，即可使用白条额度购买商品", "我知道了"), t);
        // The activity window is dimmed to half alpha while the prompt shows and is restored to 1
        // once the prompt closes.
        assertEquals(0.5f, main.getWindow().getAttributes().alpha, 0);
        prompt.onBackPressed();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.tv_button).performClick();
        settle();
        assertFalse(prompt.isShowing());
        assertEquals(1f, main.getWindow().getAttributes().alpha, 0);

        buy(rv, 1);
        assertEquals(NetConstantValue.COMMONURI + "mall/html/pay/authList.html?request=verify", nextUrl(main));

        SwipeRefreshLayout srl = tab(main, MallFragment.class).findViewById(R.id.srl_mall);
        // "-> 0" lines count successful loads and "-> 1002" lines count refused ones; a pull with
        // a stale token must add one refusal.
        int loads = count("getHomeData -> 0"), refused = count("getHomeData -> 1002");
        pull(srl);
        assertEquals(loads + 1, count("getHomeData -> 0"));
        UserUtil.setToken("stale");
        pull(srl);
        assertEquals(refused + 1, count("getHomeData -> 1002"));
    }

    /** A pull on the list: the spinner shows and the listener the fragment set runs (its start animation does not end here). */
    private static void pull(SwipeRefreshLayout srl) throws Exception {
        // The fragment's refresh listener is private to SwipeRefreshLayout, so it is read by
        // reflection and called directly after showing the spinner.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        srl.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(srl)).onRefresh();
        // The fragment must clear the spinner on its own, after a success and after a refusal
        // alike.
        waitFor(() -> !srl.isRefreshing());
    }

    /** MALL_PREFIX is taken from the server's product config at start. */
    @Test
    public void mallPrefixFromServer() {
        // A different value is set first, so the wait only passes once the app writes "mall" from
        // the server's answer.
        GlobalParams.MALL_PREFIX = "old";
        waitFor(() -> "mall".equals(GlobalParams.MALL_PREFIX));
    }
}
