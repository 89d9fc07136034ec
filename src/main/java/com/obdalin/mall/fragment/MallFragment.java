/*
 * Drives the mall home screen. On setup it reports a root check to the server, then loads home
 * data for the current customer and rebuilds the mall list from it; both pull-to-refresh layouts
 * repeat that load. Each successful load stores the response in homeData, may show a blocking
 * prompt dialog, configures the floating button and swaps in a new adapter whose callbacks read
 * homeData when tapped. A commodity tap passes a login check, then a credit check in hundredths,
 * then an authentication-list check before a web page is opened. Banners and the floating button
 * open web pages directly.
 */
package com.obdalin.mall.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.maibai.user.callback.MyItemClick;
import com.obdalin.mall.activity.WebActivity;
import com.obdalin.mall.adapter.MallHomeInitAdapter;
import com.obdalin.mall.base.BaseFragment;
import com.obdalin.mall.constant.GlobalParams;
import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.AuthListBean;
import com.obdalin.mall.model.Commodity;
import com.obdalin.mall.model.HomeData;
import com.obdalin.mall.model.ResponseBean;
import com.obdalin.mall.net.api.AppInit;
import com.obdalin.mall.net.api.GetAuthListApi;
import com.obdalin.mall.net.api.GetHomeData;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.utils.TelephoneUtils;
import com.obdalin.mall.utils.ToastUtil;
import com.obdalin.mall.utils.UserUtil;
import com.obdalin.mall.view.RepaymentLayout;
import com.obdalin.mall.view.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ta.utdid2.android.utils.StringUtils;
import com.tendcloud.tenddata.TCAgent;
import com.zhichunlu.zheshanggou.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class MallFragment extends BaseFragment {
    private RecyclerView rv_mall;
    private RecyclerView rv_order;
    private TitleBar tb_title;
    private ImageView miniFab01;
    private String TAG = "MallFragment";
    /**
     * Starts as an empty HomeData so the prompt and click handlers have an object before the first
     * load. Each successful load replaces it, and the adapter callbacks read whichever response is
     * current at tap time.
     */
    private HomeData homeData = new HomeData();
    /**
     * Two refresh layouts wrap the two lists. Both trigger the same home-data load, and both
     * spinners are stopped on success and on failure, whichever one was pulled.
     */
    private SwipeRefreshLayout srl_mall, srl_order;
    private RepaymentLayout repaymentLayout;

    /**
     * Needs findViews to have bound the views first, since it dereferences rv_mall and rv_order.
     * appInit is fired first, without a dialog and with its answer ignored, so it neither waits on
     * nor affects the home load started at the end.
     */
    @Override
    protected void initVariable() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        appInit();
        rv_mall.setLayoutManager(linearLayoutManager);
        rv_mall.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));

        rv_order.setBackgroundColor(ContextCompat.getColor(mContext, R.color.global_back_ground));
        // The one-argument LinearLayoutManager is vertical and not reversed, the same orientation
        // as the explicit one on rv_mall.
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(mContext);
        rv_order.setLayoutManager(linearLayoutManager1);

        // Passing true shows the request's progress dialog on the first load.
        getHomeData(true);
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_mall;
    }

    /**
     * Fields stay null until this binds them. Every other method here dereferences them, so this
     * must run before initVariable, setListensers and any load callback.
     */
    @Override
    protected void findViews(View mainView) {
        rv_mall = (RecyclerView) mainView.findViewById(R.id.rv_mall);
        rv_order = (RecyclerView) mainView.findViewById(R.id.rv_order);
        tb_title = (TitleBar) mainView.findViewById(R.id.tb_title);
        miniFab01 = (ImageView) mainView.findViewById(R.id.miniFab01);
        srl_mall = (SwipeRefreshLayout) mainView.findViewById(R.id.srl_mall);
        srl_order = (SwipeRefreshLayout) mainView.findViewById(R.id.srl_order);
        repaymentLayout = (RepaymentLayout)mainView.findViewById(R.id.repayment_layout);
    }

    @Override
    protected void setListensers() {
        srl_mall.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHomeData(true);
            }
        });
        srl_order.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHomeData(true);
            }
        });
    }

    /**
     * Posts customer_id to the home-data API, and showDialog is passed to the request to control
     * its progress dialog. Success and failure both stop the refresh spinners; on failure nothing
     * else changes, so the previously shown list stays. A JSONException while building params is
     * only printed, and no request is sent.
     */
    public void getHomeData(boolean showDialog) {
        try {
            GetHomeData getHomeData = new GetHomeData(mContext);
            JSONObject params = new JSONObject();
            params.put("customer_id", UserUtil.getId(mContext));
            getHomeData.getHomeData(params, null, showDialog, new BaseNetCallBack<HomeData>() {

                @Override
                public void onSuccess(HomeData response) {
                    srl_mall.setRefreshing(false);
                    srl_order.setRefreshing(false);
                    homeData = response;
                    // Called before the data null check on every successful load, so each refresh
                    // whose show frame is non-zero opens a new prompt. showPromtPop does its own
                    // null checks.
                    showPromtPop();
                    if (null != homeData.getData()) {
                        if (response.getData().getFb_data() != null) {
                            // An empty or missing URL hides the floating button even when an image
                            // is given. Otherwise the image is loaded into it and the click
                            // handler is set.
                            if (TextUtils.isEmpty(response.getData().getFb_data().getUrl())) {
                                miniFab01.setVisibility(View.GONE);
                            } else {
                                miniFab01.setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().displayImage(response.getData().getFb_data().getImg(), miniFab01);
                                miniFab01.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The URL is the one of the answer that showed the button; a
                                        // later answer with a button sets its own listener.
                                        String url = response.getData().getFb_data().getUrl();
                                        if (!TextUtils.isEmpty(url)) {
                                            // A URL containing neither "http" nor the common base
                                            // is treated as relative and prefixed, e.g.
                                            // "/act/a.html" becomes COMMONURI + "/act/a.html".
                                            // Absolute URLs are used as they are.
                                            if (!url.contains("http") && !url.contains(NetConstantValue.COMMONURI)) {
                                                url = NetConstantValue.COMMONURI + url;
                                            }
                                            Bundle bundle = new Bundle();
                                            bundle.putString("url", url);
                                            gotoActivity(mContext, WebActivity.class, bundle);
                                        }
                                    }
                                });
                            }
                        } else {
                            miniFab01.setVisibility(View.GONE);
                        }
                        // A home answer with data always switches to the mall view: the mall list
                        // and title are shown, and the order list and repayment layout are hidden.
                        srl_mall.setVisibility(View.VISIBLE);
                        rv_mall.setVisibility(View.VISIBLE);
                        srl_order.setVisibility(View.GONE);
                        rv_order.setVisibility(View.GONE);
                        repaymentLayout.setVisibility(View.GONE);
                        tb_title.setVisibility(View.VISIBLE);
                        // A fresh adapter is built on every successful load and replaces the
                        // previous one on rv_mall.
                        MallHomeInitAdapter mallHomeInitAdapter = new MallHomeInitAdapter(mContext, homeData.getData().getInit_data(), new MyItemClick() {

                            @Override
                            public void onItemClick(@NotNull View v, int pos) {
                                // Commodity taps require login. A logged-out user is sent to the
                                // phone-binding web page instead.
                                if (!UserUtil.isLogin(mContext)) {
                                    gotoLogin();
                                } else {
                                    HomeData.Data data = homeData.getData();
                                    if (data != null) {
                                        HomeData.Data.InitData initData = data.getInit_data();
                                        if (initData != null) {
                                            Commodity goodsItem = null;
                                            // Both row layouts map the same way: the adapter
                                            // position is one ahead of the commodity list, so pos
                                            // 1 picks the first commodity and position 0 holds
                                            // none. Taps on any other view id leave goodsItem null
                                            // and do nothing.
                                            if (v.getId() == R.id.ll_linear_layout) {
                                                goodsItem = initData.getCommodity().get(pos - 1);
                                            } else if (v.getId() == R.id.ll_linear_layout_other) {
                                                goodsItem = initData.getCommodity().get(pos - 1);
                                            }
                                            if (goodsItem != null) {

                                                // Price and credit arrive as decimal strings in
                                                // hundredths. Missing values count as zero, and any
                                                // non-empty value must parse as a BigDecimal.
                                                String realMoney = goodsItem.getPrice();
                                                if (StringUtils.isEmpty(realMoney)) {
                                                    realMoney = "0";
                                                }
                                                //可用额度
                                                String ava_amount = initData.getAva_amount();
                                                if (StringUtils.isEmpty(ava_amount)) {
                                                    ava_amount = "0";
                                                }
                                                if (goodsItem != null) {
                                                    // Dividing by 100 always gives an exact result, e.g.
                                                    // price "12999" becomes 129.99. With credit "10000"
                                                    // (100.0), that item is over the limit and the toast
                                                    // names 100.0 as the ceiling.
                                                    double money = new BigDecimal(realMoney).divide(new BigDecimal(100)).doubleValue();
                                                    double amount = new BigDecimal(ava_amount).divide(new BigDecimal(100)).doubleValue();
                                                    if (money > amount) {
                                                        // Zero credit gets its own message instead of asking
                                                        // for items under 0.
                                                        if (amount == 0) {
                                                            ToastUtil.showToast(mContext, "您暂无可用白条，请过段时间再试试吧~");
                                                        } else {
                                                            ToastUtil.showToast(mContext, "您白条可用额度为" + amount + "，请选择" + amount + "以内商品~");
                                                        }
                                                    } else {
                                                        Bundle bundle = new Bundle();
                                                        String commodityId = goodsItem.getCommodity_id();
                                                        bundle.putString("commodity_id", commodityId);
                                                        // The order-detail page carries commodity_id both as
                                                        // a bundle extra and as a query parameter.
                                                        // getAuthList opens it only after every basic
                                                        // verification is complete.
                                                        bundle.putString("url", NetConstantValue.COMMONURI + GlobalParams.MALL_PREFIX + "/" + GlobalParams.getUrlPath()
                                                                + "/pay/order_detail.html?commodity_id=" + commodityId);
                                                        TCAgent.onEvent(mContext, getString(R.string.product));
                                                        // The authentication check, and with it any page
                                                        // opening, happens only when the verify flag is not
                                                        // "1".
                                                        if (!"1".equals(UserUtil.getOnVerify())) {
                                                            getAuthList(bundle);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onClickBanner(@NotNull View view, int i) {
                                // Banner taps also require login, then return silently when the
                                // data, the banner entry at i, or its URL is missing; the size
                                // check guards the get(i). The banner URL is opened without the
                                // base prefix used for the floating button.
                                if (!UserUtil.isLogin(mContext)) {
                                    gotoLogin();
                                } else {
                                    if (null == homeData.getData() || null == homeData.getData().getInit_data() || homeData.getData().getInit_data().getBanner().size() <= i) {
                                        return;
                                    }
                                    HomeData.Data.InitData.Banner banner = homeData.getData().getInit_data().getBanner().get(i);
                                    if (null == banner) {
                                        return;
                                    }
                                    String url = banner.getUrl();
                                    if (TextUtils.isEmpty(url)) {
                                        return;
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", url);
                                    gotoActivity(mContext, WebActivity.class, bundle);
                                }
                            }
                        });
                        rv_mall.setAdapter(mallHomeInitAdapter);
                    }
                }

                @Override
                public void onFailure(String url, int errorType, int errorCode) {
                    // Only the spinners are reset. The lists, the button and homeData keep their
                    // last successful state.
                    srl_mall.setRefreshing(false);
                    srl_order.setRefreshing(false);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the phone-binding web page under the mall path. The query sends the literal text
     * "null" as the code.
     */
    private void gotoLogin() {
        Bundle bundle = new Bundle();
        bundle.putString("url", NetConstantValue.COMMONURI + GlobalParams.MALL_PREFIX + "/" + GlobalParams.getUrlPath()
                + "/user/add_phone.html?code=null");
        gotoActivity(mContext, WebActivity.class, bundle);
    }

    /**
     * Fetches the customer's basic verification items with a progress dialog and routes on the
     * result. It opens the order page in bundle when all items are done, and the verification list
     * page otherwise. Routing happens in the callback, so nothing opens until the answer arrives.
     */
    private void getAuthList(final Bundle bundle) {
        JSONObject params = new JSONObject();
        try {
            params.put("customer_id", UserUtil.getId(mContext));
            GetAuthListApi getAuthListApi = new GetAuthListApi(mContext);
            getAuthListApi.getAuthList(params, null, true, new BaseNetCallBack<AuthListBean>() {
                @Override
                public void onSuccess(AuthListBean bean) {
                    List<AuthListBean.AuthListData> datas = bean.getBasics_datas();
                    // Starts true, so an empty item list counts as fully verified. Any single
                    // status other than "1" clears it; e.g. statuses "1","0","1" send the user to
                    // the verification page.
                    boolean verifyFinish = true;
                    for (AuthListBean.AuthListData authListData : datas) {
                        if (!authListData.getStatus().equals("1")) {
                            verifyFinish = false;
                        }
                    }
                    if (verifyFinish) {
                        gotoActivity(mContext, WebActivity.class, bundle);
                    } else {
                        Bundle bu = new Bundle();
                        bu.putString("url", NetConstantValue.COMMONURI + GlobalParams.MALL_PREFIX + "/" + GlobalParams.getUrlPath()
                                + "/pay/authList.html?request=verify");
                        // This key and value travel with the verification page, and the order
                        // bundle passed in is not used on this path.
                        bu.putString("goto_verify_center_key", "verify_for_normal");
                        gotoActivity(mContext, WebActivity.class, bu);
                        TCAgent.onEvent(mContext, getString(R.string.auth_page));
                    }
                }

                @Override
                public void onFailure(String url, int errorType, int errorCode) {
                    // A network failure only shows a toast. No page is opened, and the order
                    // bundle is not used.
                    ToastUtil.showToast(mContext, "认证失败，请检查网络");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports whether the device looks rooted as is_break "1" or "0". The request shows no dialog
     * and both callbacks are empty, so the result does not affect this screen.
     */
    private void appInit() {
        AppInit appInit = new AppInit(mContext);
        JSONObject jsonObject = new JSONObject();
        try {
            String isBreak;
            if (isRoot()) {
                isBreak = "1";
            } else {
                isBreak = "0";
            }
            jsonObject.put("is_break", isBreak);
            appInit.getData(jsonObject, null, false, new BaseNetCallBack<ResponseBean>() {

                @Override
                public void onSuccess(ResponseBean response) {

                }

                @Override
                public void onFailure(String url, int errorType, int errorCode) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds vertical spacing by layout position. Position 0 gets no offset, positions 1 and 2 get a
     * full space above and half below, and later ones get half on each side. With space 20 that is
     * 20/10 for the first two and 10/10 after; an odd space rounds the halves down, so 15 gives 7.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);
            if (position == 1 || position == 2) {
                outRect.top = space;
                outRect.bottom = space / 2;
            }
            if (position > 2) {
                outRect.top = space / 2;
                outRect.bottom = space / 2;
            }
        }
    }

    /**
     * Treats the device as rooted when an su binary exists at either system path and its listing
     * shows it as executable by the owner. The bin path is checked before xbin, and either one is
     * enough.
     */
    public static boolean isRoot() {
        String binPath = "/system/bin/su";
        String xBinPath = "/system/xbin/su";
        if (new File(binPath).exists() && isCanExecute(binPath))
            return true;
        if (new File(xBinPath).exists() && isCanExecute(xBinPath))
            return true;
        return false;
    }

    /**
     * Runs ls -l on the path and reads only the first output line. Index 3 of a listing such as
     * "-rwsr-xr-x" is the owner execute slot, where 'x' means executable and 's' means executable
     * with setuid. A line shorter than four characters, no output, or an IOException gives false.
     */
    private static boolean isCanExecute(String filePath) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("ls -l " + filePath);
            // 获取返回结果
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String str = in.readLine();
            if (str != null && str.length() >= 4) {
                char flag = str.charAt(3);
                if (flag == 's' || flag == 'x')
                    return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block destroys the ls process on every path, including the early return.
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

    /**
     * Shows a modal prompt from the show frame in the current homeData. A missing frame or show 0
     * shows nothing, 1 uses the first layout and any other value the second, and the subhead,
     * description and button text are filled in.
     */
    private void showPromtPop() {
        if (homeData != null) {
            HomeData.Data data = homeData.getData();
            if (data != null) {
                HomeData.ShowFrame showFrame = data.getShowFrame();
                if (showFrame != null) {
                    if (showFrame.getShow() == 0) {
                        return;
                    }
                    View mView = null;
                    final Dialog dialog = new Dialog(mContext, R.style.dialog_style);
                    if (1 == showFrame.getShow()) {
                        mView = LayoutInflater.from(mContext).inflate(R.layout.promt_pop1_view, null);
                    } else {
                        mView = LayoutInflater.from(mContext).inflate(R.layout.promt_pop2_view, null);
                    }
                    dialog.setContentView(mView);
                    TextView tv_subhead = (TextView) mView.findViewById(R.id.tv_subhead);
                    TextView tv_desc = (TextView) mView.findViewById(R.id.tv_desc);
                    TextView tv_button = (TextView) mView.findViewById(R.id.tv_button);

                    tv_subhead.setText(showFrame.getSubhead());
                    tv_desc.setText(showFrame.getDesc());
                    tv_button.setText(showFrame.getButton());

                    // Not cancelable, so back presses and outside taps leave it open; only the
                    // button dismisses it.
                    dialog.setCancelable(false);

                    tv_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // The screen is darkened right after show and restored in this dismiss
                    // listener, so every darkening made here is paired with one restore when the
                    // dialog closes.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            TelephoneUtils.changeLight(mContext);
                        }
                    });
                    dialog.show();
                    TelephoneUtils.changeDark(mContext);
                }
            }
        }
    }

}
