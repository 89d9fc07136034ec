package com.obdalin.mall.livenesslibrary.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.megvii.livenessdetection.LivenessLicenseManager;
import com.obdalin.mall.base.BaseActivity;
import com.zhichunlu.zheshanggou.R;

import java.io.ByteArrayOutputStream;

/**
 * 活体检测
 * <p>
 * Started for a result by WebActivity (request 51); the result goes on to LivenessController.
 * Liveness needs its licence, so that is checked first. Without a licence it finishes at once with
 * RESULT_CANCELED. With one it takes a camera picture and returns RESULT_OK with the JPEG in the
 * byte[] extra "face_image"; if no picture comes back it returns RESULT_CANCELED.
 */
public class LivenessActivity extends BaseActivity {

    private static final String EXTRA_FACE_IMAGE = "face_image";
    private static final int REQUEST_TAKE_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LivenessLicenseManager livenessLicenseManager = new LivenessLicenseManager(mContext);
        if (livenessLicenseManager.checkCachedLicense() > 0) {
            takePicture();
        } else {
            cancel();
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_liveness;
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
            cancel();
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
            cancel();
            return;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        Intent result = new Intent();
        result.putExtra(EXTRA_FACE_IMAGE, outputStream.toByteArray());
        setResult(RESULT_OK, result);
        finish();
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
