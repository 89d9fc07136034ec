/*
 * The six string extras are read once in onCreate and each is copied into its own TextView.
 * Nothing is formatted, checked or sent back, and no views react to taps.
 */
package com.obdalin.mall.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.obdalin.mall.base.BaseActivity;
import com.zhichunlu.zheshanggou.R;

/**
 * 还款结果
 * <p>
 * Opened by RePayActivity after a bank-card repayment; it shows the extras it is handed: "amount",
 * "merchant", "repay_type", "time", "orderNum" and "order_id", as they are.
 */
public class RepayResultActivity extends BaseActivity {

    private TextView tv_amount;
    private TextView tv_merchant;
    private TextView tv_repay_type;
    private TextView tv_time;
    private TextView tv_order_num;
    private TextView tv_order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The TextViews are used right after super.onCreate, so this relies on BaseActivity having
        // inflated the layout and run findViews inside that call.
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // With no extras at all, every view keeps its layout text. A single missing key gives null
        // from getString, and TextView shows null as empty text.
        if (bundle != null) {
            tv_amount.setText(bundle.getString("amount"));
            tv_merchant.setText(bundle.getString("merchant"));
            tv_repay_type.setText(bundle.getString("repay_type"));
            tv_time.setText(bundle.getString("time"));
            tv_order_num.setText(bundle.getString("orderNum"));
            tv_order_id.setText(bundle.getString("order_id"));
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_repay_result;
    }

    @Override
    protected void findViews() {
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_merchant = (TextView) findViewById(R.id.tv_merchant);
        tv_repay_type = (TextView) findViewById(R.id.tv_repay_type);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);
        tv_order_id = (TextView) findViewById(R.id.tv_order_id);
    }

    @Override
    protected void setListensers() {
    }
}
