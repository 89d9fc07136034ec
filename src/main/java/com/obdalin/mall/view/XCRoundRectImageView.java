/*
 * ImageView that rounds its own corners. Before the normal image drawing, it clips the canvas to a
 * rounded rectangle the size of the view, using one radius from a dimension resource for every
 * corner.
 */
package com.obdalin.mall.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zhichunlu.zheshanggou.R;

/**
 * 圆角图片：按控件大小裁出圆角矩形再画图片
 */
public class XCRoundRectImageView extends ImageView {

    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private float mRadius;

    public XCRoundRectImageView(Context context) {
        this(context, null);
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRadius = getResources().getDimension(R.dimen.view_round_rect_radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw from the current width and height, so a resize needs
        // no extra handling, and reusing the Path and RectF avoids allocating in onDraw.
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        // Restoring to the saved count removes the clip once drawing is done.
        int save = canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
