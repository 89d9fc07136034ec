package com.obdalin.mall.idcardlibrary.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.megvii.idcardquality.IDCardQualityLicenseManager;
import com.obdalin.mall.base.BaseActivity;
import com.zhichunlu.zheshanggou.R;

import java.io.ByteArrayOutputStream;

/**
 * 身份证扫描
 * <p>
 * Started for a result by IdCardVerificationActivity (request 50 front, 49 back; extras "side" and
 * "isvertical"). Scanning needs the ID-card quality licence, so that is checked first. Without a
 * licence it finishes at once with result 202, which IdCardVerificationActivity takes as "scan
 * failed, enter by hand". With one it takes a camera picture and returns RESULT_OK with the JPEG in
 * the byte[] extra "idcardImg"; if no picture comes back it also returns 202.
 */
public class IDCardScanActivity extends BaseActivity {

    private static final int RESULT_SCAN_FAILED = 202;
    private static final int REQUEST_TAKE_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IDCardQualityLicenseManager idCardLicenseManager = new IDCardQualityLicenseManager(mContext);
        // As in IdCardVerificationActivity, only a cached licence above 0 counts.
        if (idCardLicenseManager.checkCachedLicense() > 0) {
            takePicture();
        } else {
            scanFailed();
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_idcard_scan;
    }

    @Override
    protected void findViews() {
    }

    @Override
    protected void setListensers() {
    }

    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_TAKE_PICTURE);
        } else {
            scanFailed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TAKE_PICTURE) {
            return;
        }
        Bitmap bitmap = null;
        if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            Object picture = data.getExtras().get("data");
            if (picture instanceof Bitmap) {
                bitmap = (Bitmap) picture;
            }
        }
        if (bitmap == null) {
            scanFailed();
            return;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        Intent result = new Intent();
        result.putExtra("idcardImg", outputStream.toByteArray());
        setResult(RESULT_OK, result);
        finish();
    }

    private void scanFailed() {
        setResult(RESULT_SCAN_FAILED);
        finish();
    }
}
