package com.obdalin.mall.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zhichunlu.zheshanggou.R;

/**
 * 加载中对话框
 */
public class ViewUtil {

    /**
     * 当前显示的加载对话框
     */
    private static Dialog sLoadingDialog;

    /**
     * Shows a loading dialog with msg (no text when msg is empty) and returns it. context must be an
     * Activity. Only one loading dialog is kept: one still showing is closed first.
     */
    public static Dialog createLoadingDialog(Context context, String msg, boolean cancelable) {
        cancelLoadingDialog(context);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        TextView tv_loading_msg = (TextView) dialog.findViewById(R.id.tv_loading_msg);
        if (TextUtils.isEmpty(msg)) {
            tv_loading_msg.setVisibility(View.GONE);
        } else {
            tv_loading_msg.setText(msg);
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (sLoadingDialog == dialog) {
                    sLoadingDialog = null;
                }
            }
        });
        sLoadingDialog = dialog;
        dialog.show();
        return dialog;
    }

    /**
     * Closes the loading dialog createLoadingDialog showed last, if it is still showing.
     */
    public static void cancelLoadingDialog(Context context) {
        Dialog dialog = sLoadingDialog;
        sLoadingDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
