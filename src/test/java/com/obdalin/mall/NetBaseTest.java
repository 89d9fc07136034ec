/*
 * Checks the shared request behaviour through concrete API classes by pointing the static
 * NetConstantValue.COMMONURI at local endpoints: a socket that accepts but never answers, and a
 * JDK HttpServer with fixed answers. Every later request reads COMMONURI, so each test saves it
 * and restores it in finally. The first test watches the loading state, the network error and a
 * server refusal; the second issues a request from a plain thread and records the looper its
 * callback runs on; the third checks which answers count as success or as a data error.
 */
package com.obdalin.mall;

import android.app.Dialog;
import android.os.Looper;

import com.obdalin.mall.activity.AddressActivity;
import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.BillData;
import com.obdalin.mall.net.api.GetBillData;
import com.obdalin.mall.net.api.GetSelfInfo;
import com.obdalin.mall.net.api.GetWithdrawalsBill;
import com.obdalin.mall.net.api.RegisterVerification;
import com.obdalin.mall.net.api.SaveIdCardInformation;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.sun.net.httpserver.HttpServer;
import com.zhichunlu.zheshanggou.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The request rules every screen rests on (NetBase): view and waiting dialog, errors, the main thread. */
public class NetBaseTest extends MallTestBase {

    /** While a request runs its view is disabled and the loading dialog shows; a network error toasts and restores both; a refusal toasts the server's msg. */
    @Test
    public void requestStateAndErrors() throws Exception {
        // Saved so the finally block can restore the address for later requests.
        String server = NetConstantValue.COMMONURI;
        // Port 0 picks a free port; the OS accepts the connection into the backlog, so the request
        // stays pending and its loading state can be observed.
        ServerSocket silent = new ServerSocket(0); // takes the connection, never answers
        NetConstantValue.COMMONURI = "http://localhost:" + silent.getLocalPort() + "/";
        try {
            // AddressActivity starts a request during setup, which disables bt_update and opens
            // the dialog.
            AddressActivity a = Robolectric.buildActivity(AddressActivity.class).setup().get();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            assertFalse(view(a, R.id.bt_update).isEnabled());
            // Closing the socket makes the pending request fail, which drives the network-error
            // path.
            silent.close();
            waitFor(() -> "网络异常，请检查网络".equals(lastToast()));
            assertTrue(view(a, R.id.bt_update).isEnabled());
            assertFalse(loading.isShowing());
        } finally {
            // Closing an already closed ServerSocket has no effect, so this second close is
            // harmless when the try block finished.
            silent.close();
            NetConstantValue.COMMONURI = server;
        }
        // With the real server restored and no session, the server refuses the request and its msg
        // becomes the toast.
        Robolectric.buildActivity(AddressActivity.class).setup();
        waitFor(() -> "请先登录".equals(lastToast()));
    }

    /** A request started off the main thread (the bill poll's timer) still calls back on the main thread. */
    @Test
    public void callbackOnMainThread() throws Exception {
        // A one-element array lets the callback lambdas write a result the test thread can read.
        Looper[] on = new Looper[1];
        Thread t = new Thread(() -> {
            try {
                // The request is issued from this plain thread, which has no Looper of its own.
                new GetBillData(context()).getBillData(new JSONObject().put("customer_id", ""), null, false,
                        new BaseNetCallBack<BillData>() {
                            @Override
                            public void onSuccess(BillData response) {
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
        // join only waits until the request is issued; the callback comes later, hence waitFor.
        t.join();
        waitFor(() -> on[0] != null);
        // Both callbacks record the looper, so the check holds whichever one runs.
        assertSame(Looper.getMainLooper(), on[0]);
    }

    /**
     * An answer of code 0 an API can't parse calls onFailure (ERROR_TYPE_DATA), once; an ID save
     * answered without data, or sent without a name, calls onSuccess.
     */
    @Test
    public void unparsableAnswerFails() throws Exception {
        // Port 0 picks a free port; backlog 0 leaves the backlog to the system default.
        HttpServer fake = HttpServer.create(new InetSocketAddress(0), 0);
        fake.createContext("/", ex -> {
            // The \A delimiter makes the whole body one token; next throws NoSuchElementException
            // on an empty body.
            String req = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            // Paths without "IdCard" get code 0 with a string where data is expected; IdCard
            // requests whose body holds real_name get a bare code 0; other IdCard requests get
            // code 0 with qualified data.
            byte[] b = (!ex.getRequestURI().getPath().contains("IdCard") ? "{\"code\":0,\"data\":\"x\",\"data_small\":\"x\"}"
                    : req.contains("real_name") ? "{\"code\":0}" : "{\"code\":0,\"data\":{\"qualified\":\"1\"}}").getBytes("UTF-8");
            // The header carries the exact byte length, since the Chinese-free answers are still
            // sent as UTF-8 bytes.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        fake.start();
        String server = NetConstantValue.COMMONURI;
        NetConstantValue.COMMONURI = "http://localhost:" + fake.getAddress().getPort() + "/";
        List<String> got = new ArrayList<>();
        try {
            // Five requests, each with its own label, so the sorted list shows which callback each
            // got.
            new GetSelfInfo(context()).getSelfInfo(new JSONObject(), false, record(got, "self"));
            new GetWithdrawalsBill(context()).getWithdrawalsBill(new JSONObject(), null, false, record(got, "bill"));
            new RegisterVerification(context()).verify(new JSONObject(), record(got, "register"));
            new SaveIdCardInformation(context()).saveIdCardInformation(new JSONObject().put("real_name", "李思"), record(got, "no data"));
            new SaveIdCardInformation(context()).saveIdCardInformation(new JSONObject().put("id_num", "1"), record(got, "no name"));
            // Five entries means one callback each; settle afterwards gives any second callback
            // the chance to add a sixth.
            waitFor(() -> got.size() == 5);
            settle();
        } finally {
            fake.stop(0);
            NetConstantValue.COMMONURI = server;
        }
        // Answers arrive in any order, so the list is sorted before comparing.
        Collections.sort(got);
        // The three parsing failures carry errorType 3 and both ID saves reach onSuccess; because
        // record's onSuccess throws, an extra entry would show if that exception were turned into
        // a failure callback.
        assertEquals("[bill 3, no data ok, no name ok, register 3, self 3]", got.toString());
    }

    /** Records each answer; onSuccess then throws, as a caller's own code may. */
    private static <T> BaseNetCallBack<T> record(List<String> got, String name) {
        // Each call appends its label plus ok or the errorType to the shared list.
        return new BaseNetCallBack<T>() {
            public void onSuccess(T t) {
                got.add(name + " ok");
                throw new IllegalStateException("caller");
            }

            public void onFailure(String url, int errorType, int errorCode) {
                got.add(name + " " + errorType);
            }
        };
    }
}
