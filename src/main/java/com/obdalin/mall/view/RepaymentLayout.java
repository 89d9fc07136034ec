/*
 * Repayment card: the constructor inflates the card and wires its button to an optional Callback,
 * and load fills the three texts from one order. The host calls setCallback to hear about clicks
 * and calls load whenever new order data arrives; clicks before setCallback do nothing.
 */
package com.obdalin.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdalin.mall.model.BillData;
import com.obdalin.mall.utils.BigDecimalUtil;
import com.zhichunlu.zheshanggou.R;

/**
 * 待还款：应还金额、还款天数、逾期费用和还款按钮
 */
public class RepaymentLayout extends LinearLayout {

    private TextView tv_amount;
    private TextView tv_days;
    private TextView tv_overdue_fees;
    private Button bt_repay;
    private Callback mCallback;

    public RepaymentLayout(Context context) {
        this(context, null);
    }

    public RepaymentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RepaymentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_repayment_layout, this, true);
        tv_amount = (TextView) findViewById(R.id.repayment_tv_amount);
        tv_days = (TextView) findViewById(R.id.repayment_tv_days);
        tv_overdue_fees = (TextView) findViewById(R.id.repayment_tv_overdue_fees);
        bt_repay = (Button) findViewById(R.id.repayment_bt_repay);
        // The listener reads mCallback at click time, so setCallback can come at any point, and a
        // later call replaces the receiver.
        bt_repay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onRepayButtonClick();
                }
            }
        });
    }

    /**
     * 显示订单的还款信息。金额以分为单位，显示为元
     */
    public void load(BillData.Data.OrderData orderData) {
        // A null order leaves the previous texts on screen.
        if (orderData == null) {
            return;
        }
        // Both money fields go through BigDecimalUtil.transferAmountToBigDecimal with 2 as the
        // second argument, so they are formatted the same way.
        tv_amount.setText(BigDecimalUtil.transferAmountToBigDecimal(orderData.getRepay_amount(), 2));
        String repayDays = orderData.getRepay_days();
        // The day count gets the "天" suffix only when it is present; for example, "12" shows
        // "12天", and null or "" shows an empty text rather than a lone "天".
        tv_days.setText(TextUtils.isEmpty(repayDays) ? "" : repayDays + "天");
        tv_overdue_fees.setText(BigDecimalUtil.transferAmountToBigDecimal(orderData.getOverdue_fees(), 2));
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * 还款按钮的回调
     */
    public interface Callback {
        void onRepayButtonClick();
    }
}
