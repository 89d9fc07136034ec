package com.obdalin.mall;

import android.app.Dialog;
import android.os.Looper;

import com.obdalin.mall.activity.AddressActivity;
import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.BillData;
import com.obdalin.mall.net.api.GetBillData;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.zhichunlu.zheshanggou.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The request rules every screen rests on (NetBase): view and waiting dialog, errors, the main thread. */
public class NetBaseTest extends MallTestBase {

    /** While a request runs its view is disabled and the loading dialog shows; a network error toasts and restores both; a refusal toasts the server's msg. */
    @Test
    public void requestStateAndErrors() throws Exception {
        String server = NetConstantValue.COMMONURI;
        ServerSocket silent = new ServerSocket(0); // takes the connection, never answers
        NetConstantValue.COMMONURI = "http://localhost:" + silent.getLocalPort() + "/";
        try {
            AddressActivity a = Robolectric.buildActivity(AddressActivity.class).setup().get();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            assertFalse(view(a, R.id.bt_update).isEnabled());
            silent.close();
            waitFor(() -> "网络异常，请检查网络".equals(lastToast()));
            assertTrue(view(a, R.id.bt_update).isEnabled());
            assertFalse(loading.isShowing());
        } finally {
            silent.close();
            NetConstantValue.COMMONURI = server;
        }
        Robolectric.buildActivity(AddressActivity.class).setup();
        waitFor(() -> "请先登录".equals(lastToast()));
    }

    /** A request started off the main thread (the bill poll's timer) still calls back on the main thread. */
    @Test
    public void callbackOnMainThread() throws Exception {
        Looper[] on = new Looper[1];
        Thread t = new Thread(() -> {
            try {
                new GetBillData(context()).getBillData(new JSONObject().put("customer_id", ""), null, false,
                        new BaseNetCallBack<BillData>() {
                            @Override
                            public void onSuccess(BillData paramT) {
                                on[0] = Looper.myLooper();
                            }

                            @Override
                            public void onFailure(String url, int errorType, int errorCode) {
                                on[0] = Looper.myLooper();
                            }
                        });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        t.start();
        t.join();
        waitFor(() -> on[0] != null);
        assertSame(Looper.getMainLooper(), on[0]);
    }
}
