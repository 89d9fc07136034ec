package com.obdalin.mall.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.maibai.user.callback.MyItemClick;
import com.obdalin.mall.MallTestBase;
import com.obdalin.mall.model.AuthList;
import com.obdalin.mall.model.CommodityDetail;
import com.obdalin.mall.model.HomeData;
import com.obdalin.mall.model.MyOrderBean;
import com.obdalin.mall.model.UserAddressBean;
import com.obdalin.mall.model.UserInfo;
import com.obdalin.mall.utils.GsonUtil;
import com.zhichunlu.zheshanggou.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class AdaptersTest extends MallTestBase {

    private Activity host;
    private final List<String> clicks = new ArrayList<>();
    private final MyItemClick click = new MyItemClick() {
        @Override
        public void onItemClick(View v, int pos) {
            clicks.add((v.getId() == View.NO_ID ? "row" : host.getResources().getResourceEntryName(v.getId())) + "@" + pos);
        }

        @Override
        public void onClickBanner(View v, int pos) {
        }
    };

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView rv = new RecyclerView(host);
        rv.setLayoutManager(new LinearLayoutManager(host));
        rv.setAdapter(adapter);
        host.setContentView(rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 8000);
        return rv;
    }

    private static List<String> row(RecyclerView rv, int i) {
        return texts(rv.getChildAt(i));
    }

    private static AuthList.AuthListData auth(AuthList list, String title, String status) {
        AuthList.AuthListData d = list.new AuthListData();
        d.setTitle(title);
        d.setStatus(status);
        return d;
    }

    private int color(RecyclerView rv, int i) {
        return ((TextView) rv.getChildAt(i).findViewById(R.id.tv_auth_status)).getCurrentTextColor();
    }

    /** AuthAdapter: headers around basic and optional items, status text and colour, clicks report the row; no second header without optional items. */
    @Test
    public void authAdapter() {
        AuthList list = new AuthList();
        List<AuthList.AuthListData> basics = Arrays.asList(auth(list, "身份认证", "1"), auth(list, "个人信息", "2"));
        RecyclerView rv = show(new AuthAdapter(host, basics, Collections.singletonList(auth(list, "芝麻信用", null)), click));
        assertEquals(5, rv.getChildCount());
        assertEquals(Arrays.asList("基础认证", "必填,完成所有基础认证才可提单哦"), row(rv, 0));
        assertEquals(Arrays.asList("身份认证", "认证完成"), row(rv, 1));
        assertEquals(Arrays.asList("个人信息", "已失效"), row(rv, 2));
        assertEquals(Arrays.asList("加分认证", "选填,加分认证有助于提高通过率和提高额度哦"), row(rv, 3));
        assertEquals(Arrays.asList("芝麻信用", "未完成"), row(rv, 4));
        assertEquals(ContextCompat.getColor(host, R.color.green), color(rv, 1));
        assertEquals(ContextCompat.getColor(host, R.color.red), color(rv, 2));
        assertEquals(ContextCompat.getColor(host, R.color.gray), color(rv, 4));
        rv.getChildAt(4).performClick();
        rv.getChildAt(0).performClick();
        assertEquals(Collections.singletonList("row@4"), clicks);

        rv = show(new AuthAdapter(host, basics, new ArrayList<AuthList.AuthListData>(), click));
        assertEquals(3, rv.getChildCount());
        assertEquals(Arrays.asList("个人信息", "已失效"), row(rv, 2));
    }

    private static CommodityDetail.CommodityDetailData goods() {
        CommodityDetail.CommodityDetailData d = new CommodityDetail.CommodityDetailData();
        d.setImg_datas(Arrays.asList("", ""));
        d.setCommodity_desc("智能电饭煲 4L");
        d.setPrice("39900");
        return d;
    }

    /** CommodityDetailAdapter: one row with a banner page per image, "¥ " price, description and the fixed remark. */
    @Test
    public void commodityDetailAdapter() {
        CommodityDetail detail = new CommodityDetail();
        detail.setData(goods());
        RecyclerView rv = show(new CommodityDetailAdapter(host, click, detail));
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(Arrays.asList("¥ 399.00", "智能电饭煲 4L", "备注", "支持货到付款"), row(rv, 0));
        ViewGroup banner = rv.getChildAt(0).findViewById(R.id.convenient_banner);
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        rv = show(new CommodityDetailAdapter(host, click, new CommodityDetail()));
        assertEquals(1, rv.getChildCount());
    }

    /** MallHomeInitAdapter without banners: the hidden banner row, then every good. */
    @Test
    public void mallHomeInitAdapterWithoutBanners() {
        HomeData home = GsonUtil.json2bean("{\"data\":{\"init_data\":{\"banner\":[],\"commodity\":["
                + "{\"commodity_name\":\"运动手环\",\"price\":\"12900\"},{\"commodity_name\":\"智能电饭煲 4L\",\"price\":\"39900\"}]}}}", HomeData.class);
        RecyclerView rv = show(new MallHomeInitAdapter(host, home.getData().getInit_data(), click));
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.convenient_banner).getVisibility());
        List<String> shown = texts(rv);
        assertEquals(Arrays.asList("运动手环", "¥ 129.00", "智能电饭煲 4L", "¥ 399.00"), shown.subList(shown.size() - 4, shown.size()));
    }

    /** ConfirmOrderAdapter: the contact block only with a real name, mobile and address; name, price and total. */
    @Test
    public void confirmOrderAdapter() throws Exception {
        UserInfo info = new UserInfo();
        info.setData(new UserAddressBean.Data());
        info.getData().setUser_address("文三路100号3幢501室");
        RecyclerView rv = show(new ConfirmOrderAdapter(host, info, goods()));
        assertEquals(1, rv.getChildCount());
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.ll_user_info_container).getVisibility());
        assertEquals(Arrays.asList("智能电饭煲 4L", "¥ 399.00", "配送时间", "2小时内", "支付方式", "货到付款", "合计", "¥ 399.00"),
                row(rv, 0));

        login(DEMO_MOBILE, DEMO_PASSWORD);
        rv = show(new ConfirmOrderAdapter(host, info, goods()));
        assertEquals(Arrays.asList("张三丰", DEMO_MOBILE, "文三路100号3幢501室"), row(rv, 0).subList(0, 3));
        info.getData().setUser_address("");
        rv = show(new ConfirmOrderAdapter(host, info, goods()));
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.ll_user_info_container).getVisibility());
    }

    /** MyOrderAdapter: statuses 1-7 set the status text and the buttons shown; button and goods clicks report the row. */
    @Test
    public void myOrderAdapter() {
        List<MyOrderBean.Data> orders = new ArrayList<>();
        for (int s = 1; s <= 7; s++) {
            MyOrderBean.Data d = new MyOrderBean.Data();
            d.setTime("2024-05-0" + s);
            d.setPrice("1990");
            d.setImg_url("");
            d.setStatus(String.valueOf(s));
            orders.add(d);
        }
        RecyclerView rv = show(new MyOrderAdapter(host, orders, click));
        assertEquals(7, rv.getChildCount());
        String[][] shown = {{"购买成功", "取消订单", "申请退款"}, {"待审核"}, {"已取消", "商品详情"}, {"审核成功"},
                {"审核失败", "商品详情"}, {"订单完成", "消费明细", "商品详情"}, {"退款成功", "还款"}};
        for (int i = 0; i < 7; i++) {
            List<String> want = new ArrayList<>(Arrays.asList("2024-05-0" + (i + 1), shown[i][0], "¥ 19.90"));
            want.addAll(Arrays.asList(shown[i]).subList(1, shown[i].length));
            assertEquals(want, row(rv, i));
        }
        assertFalse(rv.getChildAt(1).findViewById(R.id.ll_bt_container).isShown());
        rv.getChildAt(6).findViewById(R.id.tv_repay).performClick();
        rv.getChildAt(0).findViewById(R.id.tv_refund).performClick();
        rv.getChildAt(2).findViewById(R.id.layout_commodity).performClick();
        assertEquals(Arrays.asList("tv_repay@6", "tv_refund@0", "layout_commodity@2"), clicks);
    }
}
