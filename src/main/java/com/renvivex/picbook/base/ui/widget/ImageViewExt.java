/*
 * An ImageView that can crop an image to fill its content box, anchored at the start, end or
 * center, using an image matrix. The mode comes from an XML attribute or from
 * setScaleTypeMatrixExt. It takes effect only when the scale type is MATRIX and a drawable is
 * present. The matrix is recomputed on every size change and every requestLayout, so changing the
 * mode triggers a new calculation with the current measured size.
 */
package com.renvivex.picbook.base.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.renvivex.picbook.base.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ImageViewExt extends AppCompatImageView {
    /**
     * Values stored in scaleTypeMatrix; -1 means no custom mode, and updateMatrix then leaves the
     * image matrix alone.
     */
    public static final int SCALE_START = 1;

    public static final int SCALE_END = 2;

    public static final int SCALE_CENTER = 3;

    /**
     * 自定义的scaleType
     */
    private int scaleTypeMatrix;

    public ImageViewExt(Context context) {
        this(context, null);
    }

    public ImageViewExt(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewExt(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    /**
     * 读取并应用xml定义的参数
     */
    protected void applyAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImageViewExt);
        // A missing attribute gives -1, which turns the custom mode off.
        scaleTypeMatrix = ta.getInt(R.styleable.ImageViewExt_ive_scale_type_matrix_ext, -1);
        ta.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        updateMatrix();
    }

    /**
     * 按自定义的scaleType更新图片矩阵
     */
    private void updateMatrix() {
        // ImageView.ScaleType is written out because the nested ScaleType annotation hides the
        // simple name inside this class.
        if (getScaleType() != ImageView.ScaleType.MATRIX) {
            return;
        }

        if (scaleTypeMatrix == -1) {
            return;
        }

        if (getDrawable() == null) {
            return;
        }

        int intrinsicWidth = getDrawable().getIntrinsicWidth();
        int intrinsicHeight = getDrawable().getIntrinsicHeight();
        // The padding is removed so the image is fitted to the content box rather than to the
        // whole view.
        int measuredWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int measuredHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        float factor;
        float dx = 0;
        float dy = 0;
        // The cross-multiplied test avoids division; it is true when the image is wider in ratio
        // than the box. The image is then scaled to fill the height and the width overflows. For
        // example, a 200x100 image in a 100x100 box gives factor 1 and dx -50 for CENTER, -100 for
        // END and 0 for START.
        if (intrinsicWidth * measuredHeight > measuredWidth * intrinsicHeight) {
            factor = measuredHeight * 1.0f / intrinsicHeight;
            switch (scaleTypeMatrix) {
                case SCALE_CENTER:
                    dx = (measuredWidth - intrinsicWidth * factor) * 0.5f;
                    break;
                case SCALE_START:
                    break;
                case SCALE_END:
                    dx = measuredWidth - intrinsicWidth * factor;
                    break;
            }
        } else {
            // The image is taller or has the same ratio, so it is scaled to fill the width and the
            // height overflows. For example, a 100x200 image in 100x100 gives dy -50 for CENTER,
            // -100 for END (the lower half), and 0 for START.
            factor = measuredWidth * 1.0f / intrinsicWidth;
            // Comes out at about zero here, since the scaled width equals measuredWidth.
            dx = (measuredWidth - intrinsicWidth * factor) * 0.5f;
            switch (scaleTypeMatrix) {
                case SCALE_CENTER:
                    dy = (measuredHeight - intrinsicHeight * factor) * 0.5f;
                    break;
                case SCALE_START:
                    break;
                case SCALE_END:
                    dy = measuredHeight - intrinsicHeight * factor;
                    break;
            }
        }
        // The translation is applied after scaling, so dx and dy are in view pixels; they are
        // rounded to whole pixels.
        Matrix matrix = new Matrix();
        matrix.setScale(factor, factor);
        matrix.postTranslate(Math.round(dx), Math.round(dy));
        setImageMatrix(matrix);
    }

    /**
     * This has no effect unless the scale type is also set to MATRIX; requestLayout causes the
     * recalculation.
     */
    public void setScaleTypeMatrixExt(@ScaleType int type) {
        scaleTypeMatrix = type;
        requestLayout();
    }

    /**
     * A marker annotation on the setter's parameter; it declares no members and lists no allowed
     * values.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ScaleType {
    }
}
