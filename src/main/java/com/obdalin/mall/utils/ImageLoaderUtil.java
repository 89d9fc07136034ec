/*
 * Shows network images in an ImageView through one shared set of display options.
 */
package com.obdalin.mall.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhichunlu.zheshanggou.R;

/**
 * 网络图片加载（Universal Image Loader，由 MyApplication 初始化）
 */
public class ImageLoaderUtil {

    private Context mContext;
    private DisplayImageOptions mOptions;

    public ImageLoaderUtil(Context context) {
        this.mContext = context;
        // One placeholder image covers loading, an empty URL and a failed load; images are cached
        // in memory and on disk, and RGB_565 uses 2 bytes per pixel instead of 4, with no
        // transparency.
        this.mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_default_adimage)
                .showImageForEmptyUri(R.mipmap.ic_default_adimage)
                .showImageOnFail(R.mipmap.ic_default_adimage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void displayImage(String url, ImageView imageView) {
        // Needs the global ImageLoader already initialised, or the library rejects the call.
        ImageLoader.getInstance().displayImage(url, imageView, mOptions);
    }
}
