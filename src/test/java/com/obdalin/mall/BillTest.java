package com.obdalin.mall;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.fragment.BillFragment;
import com.obdalin.mall.utils.UserUtil;
import com.zhichunlu.zheshanggou.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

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
        Thread.sleep(5500);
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
}
