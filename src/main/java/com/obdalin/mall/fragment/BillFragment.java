/*
 * Shows the customer's bill screen. It posts the current customer id to GetBillData and, from the
 * reply's order status, shows one of three views: an empty-bill image for status "0", a repayment
 * panel for status "3", or a refreshable order list for any other status. Replies come from a
 * pull-to-refresh or from a 5-second Timer poll started by startGetBillTask. Statuses "0" and "3",
 * and the first audit-failure link, stop the poll through cancelGetBillTask. Each successful reply
 * may also raise a prompt dialog, and a one-time audit-failure dialog guarded by isAuditFailedPop,
 * which clearAuditFailedSignal resets.
 */
package com.obdalin.mall.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.maibai.user.callback.MyItemClick;
import com.obdalin.mall.activity.WebActivity;
import com.obdalin.mall.adapter.MallHomeOrderAdapter;
import com.obdalin.mall.base.BaseFragment;
import com.obdalin.mall.constant.GlobalParams;
import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.BillData;
import com.obdalin.mall.model.WithdrawalsBillBigBean;
import com.obdalin.mall.net.api.GetBillData;
import com.obdalin.mall.net.api.GetWithdrawalsBill;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.utils.LogUtil;
import com.obdalin.mall.utils.TelephoneUtils;
import com.obdalin.mall.utils.UserUtil;
import com.obdalin.mall.view.RepaymentLayout;
import com.obdalin.mall.view.TitleBar;
import com.zhichunlu.zheshanggou.R;

import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class BillFragment extends BaseFragment {

    private RecyclerView rv_order;
    private SwipeRefreshLayout srl_order;
    private TitleBar tb_title;
    private String TAG = "BillFragment";
    private RepaymentLayout repaymentLayout;
    /**
     * Starts as an empty BillData and is replaced by each successful reply; showPromtPop reads it
     * rather than the callback argument.
     */
    private BillData billData = new BillData();
    /**
     * Once true, startGetBillTask and cancelGetBillTask both do nothing until
     * clearAuditFailedSignal sets it back to false.
     */
    private boolean isAuditFailedPop = false; //是否弹过审核未通过窗口
    /**
     * Created lazily by startGetBillTask and set back to null by cancelGetBillTask, because a
     * cancelled Timer or TimerTask cannot be scheduled again.
     */
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    private Dialog promtDialog = null; //提示弹窗，开着时不再弹新的
    ImageView iv_no_bill;

    @Override
    protected void initVariable() {
        // rv_order must already be assigned by findViews, or this throws a NullPointerException;
        // the vertical linear manager lists orders top to bottom.
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        rv_order.setLayoutManager(manager);
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_bill;
    }

    @Override
    protected void findViews(View rootView) {
        rv_order = rootView.findViewById(R.id.rv_order);
        tb_title = rootView.findViewById(R.id.tb_title);
        iv_no_bill = rootView.findViewById(R.id.iv_no_bill);
        srl_order = rootView.findViewById(R.id.srl_order);
        repaymentLayout = rootView.findViewById(R.id.repayment_layout);
    }

    @Override
    protected void setListensers() {
        srl_order.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual pull passes true, while timer polls pass false.
                getBillData(true);
            }
        });
    }

    /**
     * Sends {"customer_id": id}, passing isShowDialog straight through to GetBillData. If put
     * throws a JSONException, it is only printed and no request is sent.
     */
    public void getBillData( boolean  isShowDialog) {
        try {
            GetBillData getBillData = new GetBillData(mContext);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("customer_id", UserUtil.getId(mContext));
            getBillData.getBillData(jsonObject, null, isShowDialog, new BaseNetCallBack<BillData>() {
                @Override
                public void onSuccess(final BillData bill) {
                    // The spinner is stopped first, for pulls and polls alike.
                    srl_order.setRefreshing(false);
                    billData = bill;
                    // The prompt is checked before the status branch, so it can appear whatever
                    // the order status is.
                    showPromtPop();
                    // With no data in the reply, every view keeps its previous visibility.
                    if (null != billData.getData()) {
                        // Status "0" leaves only the empty-bill image visible and stops polling.
                        if (bill.getData().getOrder_status().equals("0")) {
                            iv_no_bill.setVisibility(View.VISIBLE);
                            srl_order.setVisibility(View.GONE);
                            rv_order.setVisibility(View.GONE);
                            repaymentLayout.setVisibility(View.GONE);
                            cancelGetBillTask();
                        } else if ("3".equals(bill.getData().getOrder_status())) {
                            iv_no_bill.setVisibility(View.GONE);
                            srl_order.setVisibility(View.GONE);
                            rv_order.setVisibility(View.GONE);
                            repaymentLayout.setVisibility(View.VISIBLE);
                            repaymentLayout.load(bill.getData().getOrder_data());
                            // The callback is set again on every "3" reply, replacing the previous
                            // one; a repay tap starts the withdrawal-bill lookup.
                            repaymentLayout.setCallback(new RepaymentLayout.Callback() {
                                @Override
                                public void onRepayButtonClick() {
                                    gotoWithdrawalsActivity();
                                }
                            });
                            cancelGetBillTask();
                        } else {
                            iv_no_bill.setVisibility(View.GONE);
                            repaymentLayout.setVisibility(View.GONE);
                            srl_order.setVisibility(View.VISIBLE);
                            rv_order.setVisibility(View.VISIBLE);
                            BillData.DaiChaoInfo daichao = bill.getData().getDaichao_info();
                            // The audit-failure dialog appears at most once while the flag stays
                            // set, and only when the reply carries a non-empty link.
                            if (!isAuditFailedPop && null != daichao && !TextUtils.isEmpty(daichao.getUrl())) {
                                // Cancel must run before the flag is set, because
                                // cancelGetBillTask does nothing once isAuditFailedPop is true; in
                                // the reverse order the poll would keep running.
                                cancelGetBillTask();
                                showAuditFailDialog(daichao.getUrl());
                                isAuditFailedPop = true;
                            }
                            // A new adapter is built on every reply, and both click hooks are
                            // empty, so taps on rows and banners do nothing here.
                            MallHomeOrderAdapter adapter = new MallHomeOrderAdapter(mContext,
                                    bill.getData().getOrder_data(),
                                    bill.getData().getOrder_status(), new MyItemClick() {
                                @Override
                                public void onItemClick(@NotNull View view, int position) {

                                }

                                @Override
                                public void onClickBanner(@NotNull View view, int position) {

                                }
                            });

                            rv_order.setAdapter(adapter);
                        }
                    }

                }

                @Override
                public void onFailure(String url, int errorType, int errorCode) {
                    // On failure the empty-bill image is shown, but the list and repayment panel
                    // keep their current visibility.
                    srl_order.setRefreshing(false);
                    iv_no_bill.setVisibility(View.VISIBLE);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the customer's withdrawal bills with offset "0" and length "1000", then opens a
     * WebActivity whose page depends on the reply type.
     */
    private void gotoWithdrawalsActivity() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("customer_id", UserUtil.getId(mContext));
            jsonObject.put("offset", "0");
            jsonObject.put("length", "1000");
            GetWithdrawalsBill getWithdrawalsBill = new GetWithdrawalsBill(mContext);
            getWithdrawalsBill.getWithdrawalsBill(jsonObject, null, true, new BaseNetCallBack<WithdrawalsBillBigBean>() {
                @Override
                public void onSuccess(WithdrawalsBillBigBean bigBean) {
                    try {
                        // For type "2" the page is COMMONURI + MALL_PREFIX + "/" + urlPath +
                        // "/pay/bill_pay.html?consume_id=" + id; for example, id 42 ends the link
                        // with "bill_pay.html?consume_id=42". Any other type opens
                        // tools/no_bills.html.
                        if ("2".equals(bigBean.getType())) {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", NetConstantValue.COMMONURI + GlobalParams.MALL_PREFIX + "/" + GlobalParams.getUrlPath()
                                    + "/pay" + "/bill_pay.html?consume_id=" + bigBean.getData_small().getConsume_id());
                            gotoActivity(mContext, WebActivity.class, bundle);

                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", NetConstantValue.COMMONURI + GlobalParams.MALL_PREFIX + "/"
                                    + GlobalParams.getUrlPath() + "/tools/no_bills.html");
                            gotoActivity(mContext, WebActivity.class, bundle);
                        }
                    } catch (Exception e) {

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
     * 设置一个定时器,用来获取账单状态
     */
    public void startGetBillTask() {
        // While the audit-failure flag is set, polling is not started.
        if (!isAuditFailedPop) {
            LogUtil.d(TAG, "startGetBillTask()");
            if (null == mTimer) {
                mTimer = new Timer();
            }
            if (null == mTimerTask) {
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        getBillData(false);
                    }
                };
            }

            // With a delay of 0 and a period of 5000 ms, the first request goes out at once and
            // later ones follow at 5, 10, 15 seconds and so on, until the task is cancelled.
            if (mTimer != null && mTimerTask != null) {
                mTimer.schedule(mTimerTask, 0, 5000);
            }
        }

    }

    /**
     * 取消获取账单状态的定时任务
     */
    public void cancelGetBillTask() {
        // While the audit-failure flag is set, this call leaves the timer running.
        if (!isAuditFailedPop) {
            LogUtil.d(TAG, "cancelGetBillTask()");
            if (null != mTimer) {
                // Timer.cancel discards every scheduled task, so the field is cleared and
                // startGetBillTask will build a fresh Timer.
                mTimer.cancel();
                mTimer = null;
            }

            if (null != mTimerTask) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
        }
    }

    /**
     * 清除审核未通过标记，以便下次进来时，也可显示弹窗
     */
    public void clearAuditFailedSignal() {
        // Resetting the flag lets the audit dialog show again and lets start and cancel take
        // effect once more.
        isAuditFailedPop = false;
    }

    /**
     * Shows a dialog with two controls: "go" dismisses it and opens the given link in a
     * WebActivity, while the close icon only dismisses it.
     */
    private void showAuditFailDialog(final String url) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_style);
        // The view is inflated without a parent, so the window size is set explicitly further
        // down.
        View view = getActivity().getLayoutInflater().inflate(R.layout.audit_fail_layout, null);
        Button btn_go = (Button) view.findViewById(R.id.btn_go);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        btn_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                gotoActivity(mContext,WebActivity.class,bundle);
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        // Sizes the dialog window to its content in both directions.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The poll ends with the screen, and dropping the order list's adapter stops its
        // count-down ticks.
        cancelGetBillTask();
        rv_order.setAdapter(null);
    }

    /**
     * Shows at most one prompt dialog at a time, using the ShowFrame data from the latest reply.
     */
    private void showPromtPop() {
        if (null != billData) {
            BillData.Data data = billData.getData();
            if (null != data) {
                BillData.ShowFrame showFrame = data.getShowFrame();
                // A show value of 0 means no dialog, nor does a prompt that is still open. 1 uses
                // promt_pop1_view, and any other value uses promt_pop2_view.
                if (null != showFrame && 0 != showFrame.getShow() && (null == promtDialog || !promtDialog.isShowing())) {
                    // Keeping the dialog in promtDialog lets the isShowing check above block a
                    // second prompt when a 5-second poll returns while this one is still open.
                    final Dialog dialog = promtDialog = new Dialog(mContext, R.style.dialog_style);
                    View view = null;
                    if (1 == showFrame.getShow()) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.promt_pop1_view, null);
                    } else {
                        view = LayoutInflater.from(mContext).inflate(R.layout.promt_pop2_view, null);
                    }
                    dialog.setContentView(view);
                    TextView tv_subhead = view.findViewById(R.id.tv_subhead);
                    TextView tv_desc = view.findViewById(R.id.tv_desc);
                    TextView tv_button = view.findViewById(R.id.tv_button);
                    tv_subhead.setText(showFrame.getSubhead());
                    tv_desc.setText(showFrame.getDesc());
                    tv_button.setText(showFrame.getButton());
                    // The dialog cannot be cancelled, so the back key and outside taps do not
                    // close it; only tv_button does.
                    dialog.setCancelable(false);
                    tv_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Calls TelephoneUtils.changeLight on every dismissal, pairing with
                            // the changeDark call made right after show.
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
