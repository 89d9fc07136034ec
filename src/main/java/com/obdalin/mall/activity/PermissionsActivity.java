package com.obdalin.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.utils.PermissionsChecker;
import com.zhichunlu.zheshanggou.R;

/**
 * 权限申请
 * <p>
 * Started through startActivityForResult(activity, requestCode, permissions, tip). It asks for the
 * permissions that are still missing. All granted: it returns RESULT_OK and closes. Any refused: it
 * shows the tip and returns RESULT_CANCELED when it is closed (its button, the back key or the title
 * bar).
 */
public class PermissionsActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_TIP = "tip";
    private static final int PERMISSION_REQUEST_CODE = 0;

    private TextView tv_tip;
    private TextView bt_close;

    private String[] permissions;

    /**
     * Opens this screen for the caller's requestCode; the caller gets RESULT_OK when every permission
     * is granted and RESULT_CANCELED otherwise.
     */
    public static void startActivityForResult(Activity activity, int requestCode, String[] permissions, String tip) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_TIP, tip);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        tv_tip.setText(getIntent().getStringExtra(EXTRA_TIP));
        if (permissions == null || !new PermissionsChecker(mContext).lacksPermissions(permissions)) {
            allPermissionsGranted();
        } else {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_permissions;
    }

    @Override
    protected void findViews() {
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        bt_close = (TextView) findViewById(R.id.bt_close);
    }

    @Override
    protected void setListensers() {
        bt_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_close:
                backActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        if (hasAllPermissionsGranted(grantResults)) {
            allPermissionsGranted();
        } else {
            showMissingPermissionTip();
        }
    }

    /**
     * An empty result (the request was interrupted) counts as refused.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void allPermissionsGranted() {
        setResult(RESULT_OK);
        backActivity();
    }

    /**
     * Any way of closing the screen from here returns the refusal.
     */
    private void showMissingPermissionTip() {
        setResult(RESULT_CANCELED);
        tv_tip.setVisibility(View.VISIBLE);
        bt_close.setVisibility(View.VISIBLE);
    }
}
