/*
 * Drives a bill repayment screen: it reads the selected bill items and totals from the launching
 * Intent, then loads the bound bank card and the per-channel on/off switches from the server. The
 * user picks a channel, held as an int code in repayType, by tapping a row. The confirm button
 * turns the checked items into a consume_data JSON request. WeChat app payment first fetches a
 * server order and then hands a PayReq to the WeChat SDK; every other channel posts a repayment
 * confirmation and opens either the result screen or a web page. The WeChat API object is created
 * during the install check and is reused later when the payment request is sent.
 */
package com.obdalin.mall.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.constant.GlobalParams;
import com.obdalin.mall.model.ConsumeDataBean;
import com.obdalin.mall.model.GetBankListBean;
import com.obdalin.mall.model.GetBankListItemBean;
import com.obdalin.mall.model.InstallmentHistoryBean;
import com.obdalin.mall.model.PayChannelSwitchBean;
import com.obdalin.mall.model.PayConfirmBean;
import com.obdalin.mall.model.WXPayDataBean;
import com.obdalin.mall.model.WeChatOrder;
import com.obdalin.mall.model.WithdralwalsSmallDataBean;
import com.obdalin.mall.model.WithdrawalsBillSmallItemBean;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.net.api.GetBindBankList;
import com.obdalin.mall.net.api.GetWeChatOrder;
import com.obdalin.mall.net.api.PayChannelSwitch;
import com.obdalin.mall.net.api.PayConfirm;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.LogUtil;
import com.obdalin.mall.utils.ToastUtil;
import com.obdalin.mall.utils.UserUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhichunlu.zheshanggou.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that both shows the repayment options and submits the payment; it also handles clicks
 * on its own rows and on the confirm button.
 */
public class RePayActivity extends BaseActivity implements View.OnClickListener {
    private Bundle mBundle;
    private ImageView iv_repay_by_bank_card, iv_repay_by_wechat, iv_repay_by_ali, iv_repay_by_wechat_web;
    private TextView tv_total_money, tv_bank_name, tv_bank_card_title, tv_reminder;
    private LinearLayout ll_repay_bank_card, ll_repay_wechat, ll_repay_wechat_web;
    private Button bt_confirm;
    /**
     * Channel code used throughout: 1 bank card, 13 Alipay, 14 WeChat web, 15 WeChat app. It stays
     * 1 until the channel-switch response or a row tap changes it.
     */
    private int repayType = 1;
    private LinearLayout ll_repay_ali;
    private WithdralwalsSmallDataBean smallWithdralwalsDataBean;//向明细列表传递的底部数据
    private String totalMoney = "";
    /**
     * Assigned only in isWXAppInstalledAndSupported; payByWeChat calls sendReq on it, so that
     * check must run before any WeChat payment.
     */
    private IWXAPI api;
    /**
     * Holds the last order returned by the WeChat order request so that payByWeChat can read its
     * signing fields.
     */
    private WeChatOrder mWeChatOrder;
    /**
     * 账单明细集合
     */
    private List<WithdrawalsBillSmallItemBean> mDetailList = new ArrayList<>();
    /**
     * 调试用
     */
    private final String TAG = "RepayActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras may be null, in which case initData leaves the field defaults in place.
        mBundle = getIntent().getExtras();
        initData();
        // initData must run before initView, because initView writes totalMoney into
        // tv_total_money; both steps also rely on findViews having already bound the views.
        initView();
    }

    private void initData() {
        if (mBundle != null) {
            // Unchecked casts of the serialized extras; the list's isChecked flags decide which
            // items are paid.
            mDetailList = (List<WithdrawalsBillSmallItemBean>) mBundle.getSerializable("repay_bean_key");
            smallWithdralwalsDataBean = (WithdralwalsSmallDataBean) mBundle.getSerializable("repay_bean_total_data_key");
            totalMoney = mBundle.getString("totalAmount");
        }
    }

    private void initView() {
        tv_total_money.setText(totalMoney);
        // The two requests run asynchronously and their responses may arrive in either order; both
        // change tv_reminder's visibility.
        getBankInfo();
        getPayType();
    }

    private void getPayType() {
        try {
            PayChannelSwitch payChannelSwitch = new PayChannelSwitch(mContext);
            // Sends an empty JSON body. Failures and exceptions are swallowed, which leaves the
            // rows as the layout defines them and keeps repayType at its current value.
            payChannelSwitch.payChannelSwitch(new JSONObject(), null, false, new BaseNetCallBack<PayChannelSwitchBean>() {
                @Override
                public void onSuccess(PayChannelSwitchBean response) {
                    PayChannelSwitchBean.Data.RepayType repayTypeData;
                    // A partial repayment reads the seg switches; any other value of the extra, or
                    // no value, reads the all switches.
                    if ("repay_type_part".equals(mBundle.getString("repay_part_type_key"))) {
                        repayTypeData = response.getData().getSeg();
                    } else {
                        repayTypeData = response.getData().getAll();
                    }
                    // Only the exact string "off" hides a row, so any other value, including null,
                    // shows it.
                    if ("off".equals(repayTypeData.getBank())) {
                        ll_repay_bank_card.setVisibility(View.GONE);
                    } else {
                        ll_repay_bank_card.setVisibility(View.VISIBLE);
                    }
                    if ("off".equals(repayTypeData.getWeixin())) {
                        ll_repay_wechat.setVisibility(View.GONE);
                        // The reminder is hidden together with the WeChat row. getBankInfo can
                        // also hide or fill it, so whichever response arrives last decides what is
                        // shown.
                        tv_reminder.setVisibility(View.GONE);
                    } else {
                        ll_repay_wechat.setVisibility(View.VISIBLE);
                        tv_reminder.setVisibility(View.VISIBLE);
                    }

                    if ("off".equals(repayTypeData.getAlipay())) {
                        ll_repay_ali.setVisibility(View.GONE);
                    } else {
                        ll_repay_ali.setVisibility(View.VISIBLE);
                    }
                    // Maps the server default to a code. A weixin default selects the app channel
                    // 15, never 14, and an unrecognized string keeps the current repayType.
                    switch (repayTypeData.getPayDefault()) {
                        case "bank":
                            repayType = 1;
                            break;

                        case "weixin":
                            repayType = 15;
                            break;

                        case "alipay":
                            repayType = 13;
                            break;
                    }
                    // Repaints the check icons so they match the default chosen above.
                    initCheck();
                }

                @Override
                public void onFailure(String url, int errorType, int errorCode) {

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Marks exactly one of the four icons with lift_ok for the known codes; any other repayType
     * value leaves the icons as they are.
     */
    private void initCheck() {
        switch (repayType) {
            case 1:
                iv_repay_by_wechat.setImageResource(R.mipmap.unrouted);
                iv_repay_by_bank_card.setImageResource(R.mipmap.lift_ok);
                iv_repay_by_ali.setImageResource(R.mipmap.unrouted);
                iv_repay_by_wechat_web.setImageResource(R.mipmap.unrouted);
                break;

            case 13:
                iv_repay_by_wechat.setImageResource(R.mipmap.unrouted);
                iv_repay_by_bank_card.setImageResource(R.mipmap.unrouted);
                iv_repay_by_ali.setImageResource(R.mipmap.lift_ok);
                iv_repay_by_wechat_web.setImageResource(R.mipmap.unrouted);
                break;
            case 14:
                iv_repay_by_wechat.setImageResource(R.mipmap.unrouted);
                iv_repay_by_bank_card.setImageResource(R.mipmap.unrouted);
                iv_repay_by_ali.setImageResource(R.mipmap.unrouted);
                iv_repay_by_wechat_web.setImageResource(R.mipmap.lift_ok);
                break;
            case 15:
                iv_repay_by_wechat.setImageResource(R.mipmap.lift_ok);
                iv_repay_by_bank_card.setImageResource(R.mipmap.unrouted);
                iv_repay_by_ali.setImageResource(R.mipmap.unrouted);
                iv_repay_by_wechat_web.setImageResource(R.mipmap.unrouted);
                break;

        }
    }

    private void getBankInfo() {
        GetBindBankList getBindBankList = new GetBindBankList(mContext);
        JSONObject jsonObject = new JSONObject();
        try {
            // The bound-card lookup is keyed by the logged-in customer id.
            jsonObject.put("customer_id", UserUtil.getId(mContext));
            getBindBankList.getBindBankList(jsonObject, null, true, new BaseNetCallBack<GetBankListBean>() {
                @Override
                public void onSuccess(GetBankListBean response) {
                    String reminder = response.getReminder();
                    // A null or empty reminder hides the text view; otherwise the server text
                    // replaces it, and visibility is left unchanged.
                    if (reminder == null || "".equals(reminder)) {
                        tv_reminder.setVisibility(View.GONE);
                    } else {
                        tv_reminder.setText(reminder);
                    }
                    // Only the first card in the list is shown. An empty list switches the row to
                    // the unbound wording.
                    if (response.getData().size() > 0) {
                        String bankCardNum = response.getData().get(0).getCard_num();
                        String bankName = response.getData().get(0).getBank_name();
                        // Shows the bank name followed by the last four digits; for example, a
                        // name "Bank" with card "1234567890123456" becomes "Bank(3456)".
                        tv_bank_name.setText(bankName + "(" + bankCardNum.substring(bankCardNum.length() - 4, bankCardNum.length()) + ")");
                        tv_bank_card_title.setText("已绑定银行卡");
                    } else {
                        tv_bank_name.setText("银行卡支付");
                        tv_bank_card_title.setText("需要绑定银行卡");
                    }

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
     * 银行还款请求网络，参数从传入的Bundle获取
     */
    private void repayCash(int repayType) {
        // Any exception while building or sending is caught and shown as a toast.
        try {
            // Any exception while building the request, including a NumberFormatException from
            // getRealAmount, ends at the toast in the catch block.
            JSONObject mJson = new JSONObject();
            mJson.put("customer_id", UserUtil.getId(mContext));
            // The later put of "paytype" replaces this string value with the int channel code.
            mJson.put("paytype", "1");
            mJson.put("check_pass", "no");
            // The list and totals are reloaded from the bundle here, instead of reusing the copies
            // read in initData.
            mDetailList = (List<WithdrawalsBillSmallItemBean>) mBundle.getSerializable("repay_bean_key");
            smallWithdralwalsDataBean = (WithdralwalsSmallDataBean) mBundle.getSerializable("repay_bean_total_data_key");
            mJson.put("type", "1");
            mJson.put("paytype", repayType);
            //消费列表
            mJson.put("repay_date", "");
            // The top-level date and amount fields are sent empty; the real amount travels inside
            // consume_data.
            mJson.put("amount", "");
            mJson.put("overdue_amount", "");
            //分期历史列表
            List<ConsumeDataBean> consumeDataBeenList4 = new ArrayList<>();
            List<InstallmentHistoryBean> installmentHistoryBeanList4 = new ArrayList<>();
            InstallmentHistoryBean installmentHistoryBean4;
            // Each checked item becomes one InstallmentHistoryBean, and unchecked items are
            // skipped. An empty or null principal or late fee becomes "0", and a null repay date
            // becomes "".
            for (int i = 0; i < mDetailList.size(); i++) {
                if (mDetailList.get(i).isChecked()) {
                    installmentHistoryBean4 = new InstallmentHistoryBean();
                    installmentHistoryBean4.setId(mDetailList.get(i).getId());

                    String principal = mDetailList.get(i).getPrincipal();
                    if ("".equals(principal) || principal == null) {
                        principal = "0";
                    }

                    String lateFee = mDetailList.get(i).getLate_fee();
                    if ("".equals(lateFee) || lateFee == null) {
                        lateFee = "0";
                    }

                    String repayData = mDetailList.get(i).getRepay_date();
                    if (repayData == null) {
                        repayData = "";
                    }
                    installmentHistoryBean4.setAmount(principal);
                    installmentHistoryBean4.setRepay_date(repayData);
                    if ("".equals(lateFee)) {
                        lateFee = "0";
                    }
                    installmentHistoryBean4.setOverdue_amount(lateFee);
                    installmentHistoryBeanList4.add(installmentHistoryBean4);
                }
            }
            // All the items are wrapped in a single ConsumeDataBean of type "5", carrying the
            // consume id from the totals bean.
            ConsumeDataBean consumeDataBean4 = new ConsumeDataBean();
            consumeDataBean4.setInstallment_history(installmentHistoryBeanList4);
            consumeDataBean4.setConsume_id(smallWithdralwalsDataBean.getConsume_id());
            consumeDataBean4.setRepay_date("");

            // The amount comes from getRealAmount, which sums the checked items.
            consumeDataBean4.setAmount(getRealAmount());
            consumeDataBean4.setOverdue_amount("");
            consumeDataBean4.setType("5");

            consumeDataBeenList4.add(consumeDataBean4);
            // Gson writes the list as a JSON string, which is parsed back into a JSONArray so that
            // it nests inside mJson as an array rather than as a string.
            mJson.put("consume_data", new JSONArray(GsonUtil.bean2json(consumeDataBeenList4)));

            // The consume id is passed along so that the bank-card success branch can forward it
            // to the result screen.
            repayConfirm(mJson, smallWithdralwalsDataBean.getConsume_id());
        } catch (Exception e) {
            ToastUtil.showToast(mContext, "还款信息有误，请返回重试");
        }
    }

    private void repayConfirm(JSONObject mJson, final String consume_id) {
        PayConfirm payConfirm = new PayConfirm(mContext);
        payConfirm.repayment(mJson, bt_confirm, true, 5, new BaseNetCallBack<PayConfirmBean>() {
            @Override
            public void onSuccess(final PayConfirmBean mResponseBean) {
                // Branches on the field repayType at response time. Code 15 never reaches this
                // point, because repayConsole sends it to the WeChat order flow; any other code
                // does nothing here.
                switch (repayType) {
                    case 1:
                        Bundle bundle2 = new Bundle();
                        // The result screen shows the bundle's totalAmount, not the recomputed
                        // getRealAmount value.
                        bundle2.putString("amount", mBundle.getString("totalAmount"));
                        bundle2.putString("merchant", GlobalParams.getAppName(mContext));
                        bundle2.putString("repay_type", "银行还款");
                        bundle2.putString("time", "12:00");
                        bundle2.putString("orderNum", "00000000");
                        bundle2.putString("order_id", mResponseBean.getData().getOrder_id());
                        bundle2.putString("consume_id", consume_id);
                        gotoActivity(mContext, RepayResultActivity.class, bundle2);
                        break;
                    case 13:
                    case 14:
                        // Tells EventBus subscribers to refresh the bill before the payment page
                        // opens.
                        BaseEventBusBean eventBusBean = new BaseEventBusBean("refresh_bill_action");
                        EventBus.getDefault().post(eventBusBean);
                        Bundle bundle = new Bundle();
                        String alipayUrl = mResponseBean.getData().getAlipay_url();
                        // The web page URL is the server-provided alipay_url with the session
                        // token appended; codes 13 and 14 both open it.
                        String url = alipayUrl + "&token=" + UserUtil.getToken();
                        bundle.putString("url", url);
                        // 日志中不输出token
                        Log.d("obdalin_ali_url", alipayUrl);
                        LogUtil.d("maibeialipay_url", alipayUrl);
                        bundle.putString("title_type", "no");
                        gotoActivity(mContext, WebActivity.class, bundle);
                        break;

                }


            }

            @Override
            public void onFailure(String url, int errorType, int errorCode) {

            }
        });

    }

    /**
     * 立即还款
     */
    private void repayConsole() {
        // The checks run in order: Alipay must be installed for 13, and WeChat must be installed
        // for 14 and 15. Code 15 then goes to the WeChat order flow, while 1, 13 and 14 go to
        // repayCash.
        if (13 == repayType && !checkAliPayInstalled(mContext)) {
            ToastUtil.showToast(mContext, "请先安装支付宝");
        } else if ((14 == repayType || 15 == repayType) && !isWXAppInstalledAndSupported()) {
            ToastUtil.showToast(mContext, "请先安装微信客户端");
        } else {
            if (15 == repayType) {
                getWeChatOrder();
            } else {
                repayCash(repayType);
            }
        }

    }

    /**
     * 重新选择之后，获取重新选择需要还款的总额
     *
     * @return .
     */
    public String getRealAmount() {
        String realAmount;
        // For a partial repayment the amount string is passed through unchanged from the bundle;
        // otherwise it is summed from the checked items.
        if ("repay_type_part".equals(mBundle.getString("repay_part_type_key"))) {
            realAmount = mBundle.getString("repay_part_amount_key");
        } else {
            // BigDecimal keeps the decimal sums exact. A non-numeric principal or late fee throws
            // NumberFormatException from the BigDecimal constructor.
            BigDecimal mamount = BigDecimal.ZERO;
            String temp_repay_amount;
            for (int i = 0; i < mDetailList.size(); i++) {
                if (!mDetailList.get(i).isChecked()) {
                    continue;
                }
                temp_repay_amount = mDetailList.get(i).getPrincipal();
                if (temp_repay_amount == null || "".equals(temp_repay_amount)) {
                    temp_repay_amount = "0";
                }
                String temp_repay_lateFee = mDetailList.get(i).getLate_fee();
                if (temp_repay_lateFee == null || "".equals(temp_repay_lateFee)) {
                    temp_repay_lateFee = "0";
                }
                // Sums the checked items as decimals, e.g. items ("100","") and ("50","5.5") give
                // "155.5".
                mamount = mamount.add(new BigDecimal(temp_repay_amount)).add(new BigDecimal(temp_repay_lateFee));
            }
            // toPlainString avoids exponent notation, so a total of 100 is always written as "100"
            // and never as "1E+2".
            realAmount = mamount.toPlainString();
        }
        return realAmount;
    }

    @Override
    protected int setContentView() {
        // Returns the layout resource id that the base class inflates for this screen.
        return R.layout.activity_re_pay;
    }

    @Override
    protected void findViews() {
        // Binds every view that initView, initCheck and the network callbacks write to.
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
        tv_bank_card_title = (TextView) findViewById(R.id.tv_bank_card_title);
        ll_repay_bank_card = (LinearLayout) findViewById(R.id.ll_repay_bank_card);
        ll_repay_wechat = (LinearLayout) findViewById(R.id.ll_repay_wechat);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
        iv_repay_by_bank_card = (ImageView) findViewById(R.id.iv_repay_by_bank_card);
        iv_repay_by_wechat = (ImageView) findViewById(R.id.iv_repay_by_wechat);
        iv_repay_by_ali = (ImageView) findViewById(R.id.iv_repay_by_ali);
        ll_repay_ali = (LinearLayout) findViewById(R.id.ll_repay_ali);
        tv_reminder = (TextView) findViewById(R.id.tv_reminder);
        ll_repay_wechat_web = (LinearLayout) findViewById(R.id.ll_repay_wechat_web);
        iv_repay_by_wechat_web = (ImageView) findViewById(R.id.iv_repay_by_wechat_web);

    }

    @Override
    protected void setListensers() {
        // The four option rows and the confirm button all route to onClick below.
        ll_repay_bank_card.setOnClickListener(this);
        ll_repay_wechat.setOnClickListener(this);
        ll_repay_ali.setOnClickListener(this);
        bt_confirm.setOnClickListener(this);
        ll_repay_wechat_web.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A row tap only changes repayType and repaints the icons; nothing is sent until
        // bt_confirm is pressed.
        switch (v.getId()) {
            case R.id.ll_repay_bank_card:
                repayType = 1;
                initCheck();
                break;
            case R.id.ll_repay_wechat:
                repayType = 15;
                initCheck();
                break;
            case R.id.ll_repay_ali:
                repayType = 13;
                initCheck();
                break;
            case R.id.bt_confirm:
                repayConsole();
                break;
            case R.id.ll_repay_wechat_web:
                repayType = 14;
                initCheck();
                break;
        }
    }

    /**
     * 判断微信是否可用
     *
     * @return .
     */
    private boolean isWXAppInstalledAndSupported() {
        // Creates and registers a new API object on every call. The result depends only on whether
        // the WeChat app is installed.
        api = WXAPIFactory.createWXAPI(mContext, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        return api.isWXAppInstalled();
    }

    /**
     * 微信支付
     */
    private void getWeChatOrder() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("customer_id", UserUtil.getId(mContext));
            // This request always sends paytype "2", unlike repayCash, which sends the channel
            // code.
            jsonObject.put("paytype", "2");
            jsonObject.put("type", "1");
            List<ConsumeDataBean> consumeDataBeenList = new ArrayList<>();
            List<InstallmentHistoryBean> installmentHistoryBeanList2 = new ArrayList<>();
            InstallmentHistoryBean installmentHistoryBean;
            // Maps the checked items the same way repayCash does, but uses the mDetailList read in
            // initData rather than reloading it from the bundle.
            for (int i = 0; i < mDetailList.size(); i++) {
                if (mDetailList.get(i).isChecked()) {
                    installmentHistoryBean = new InstallmentHistoryBean();
                    installmentHistoryBean.setId(mDetailList.get(i).getId());
                    String principal = mDetailList.get(i).getPrincipal();
                    if ("".equals(principal) || principal == null) {
                        principal = "0";
                    }

                    String lateFee = mDetailList.get(i).getLate_fee();
                    if ("".equals(lateFee) || lateFee == null) {
                        lateFee = "0";
                    }

                    String repayData = mDetailList.get(i).getRepay_date();
                    if (repayData == null) {
                        repayData = "";
                    }
                    installmentHistoryBean.setAmount(principal);
                    installmentHistoryBean.setRepay_date(repayData);
                    installmentHistoryBean.setOverdue_amount(lateFee);
                    installmentHistoryBeanList2.add(installmentHistoryBean);
                }
            }
            ConsumeDataBean consumeDataBean = new ConsumeDataBean();
            consumeDataBean.setInstallment_history(installmentHistoryBeanList2);
            consumeDataBean.setConsume_id(smallWithdralwalsDataBean.getConsume_id());
            consumeDataBean.setRepay_date("");

            consumeDataBean.setAmount(getRealAmount());
            consumeDataBean.setOverdue_amount("");
            consumeDataBean.setType("5");

            consumeDataBeenList.add(consumeDataBean);
            jsonObject.put("consume_data", new JSONArray(GsonUtil.bean2json(consumeDataBeenList)));
            // Passes the built request to the order call; a JSONException during building only
            // prints a stack trace, so no order is requested.
            getWechatOrder(jsonObject, 5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getWechatOrder(JSONObject jsonObject, final int type) {
        GetWeChatOrder mGetWeChatOrder = new GetWeChatOrder(mContext);
        mGetWeChatOrder.getWeChatOrder(jsonObject, bt_confirm, true, type, new BaseNetCallBack<WeChatOrder>() {
            @Override
            public void onSuccess(WeChatOrder response) {
                // Stores the order before payByWeChat runs, because payByWeChat reads it from the
                // field and not from a parameter.
                mWeChatOrder = response;
                payByWeChat();
            }

            @Override
            public void onFailure(String url, int errorType, int errorCode) {

            }
        });
    }

    private void payByWeChat() {
        // Copies the server-signed order fields into the SDK request, with the app id set directly
        // in the code.
        PayReq request = new PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = mWeChatOrder.getData().getPartnerid();
        request.prepayId = mWeChatOrder.getData().getPrepayid();
        request.packageValue = mWeChatOrder.getData().getPackagevalue();
        request.nonceStr = mWeChatOrder.getData().getNoncestr();
        request.timeStamp = mWeChatOrder.getData().getTimestamp();
        request.sign = mWeChatOrder.getData().getSign();
        // extData carries a JSON object with the amount, the repayment label and the merchant name
        // alongside the payment request.
        WXPayDataBean wxPayDataBean = new WXPayDataBean();
        wxPayDataBean.setAmount(mBundle.getString("totalAmount"));
        wxPayDataBean.setRepay_type("微信还款");
        wxPayDataBean.setMerchant(GlobalParams.getAppName(mContext));
        request.extData = GsonUtil.bean2json(wxPayDataBean);
        // Uses the api object created by the install check in repayConsole; without that check
        // first, api would still be null here.
        api.sendReq(request);
    }

    @Override
    protected void onDestroy() {
        // Only delegates to the base class; nothing else is released here.
        super.onDestroy();
    }


    /**
     * 检测支付宝是否安装
     *
     * @param context .
     * @return .
     */
    public static boolean checkAliPayInstalled(Context context) {
        // The check is true when any installed activity can handle the alipays scheme URI; it does
        // not launch anything.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }
}
