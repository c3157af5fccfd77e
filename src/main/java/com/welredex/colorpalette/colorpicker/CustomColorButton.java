/*
 * Draws a round colour swatch: a shadowed oval filled with a horizontal gradient between two
 * colours from XML, plus a ring and a check mark while selected. The constructor reads the colours
 * and prepares one shared paint. onMeasure forces a square size, and onSizeChanged derives the
 * bounds, stroke width, gradient and check bitmap that onDraw uses. setSelected stores the flag
 * and requests a redraw.
 */
package com.welredex.colorpalette.colorpicker;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableKt;

import com.welredex.islamprayertime.R;

public final class CustomColorButton extends FrameLayout {

    /**
     * Blur of 4 dp and downward offset of 1 dp, scaled by the system display density; at density 2
     * these are 8 px and 2 px.
     */
    public final float shadowRadius;
    public final float shadowOffsetY;

    /**
     * Set only through setSelected; onDraw adds the ring and check mark only while it is true.
     */
    public boolean selected;

    @ColorInt
    public int shadowColor;
    /**
     * An attribute absent from the XML leaves its colour at 0, which is fully transparent.
     */
    @ColorInt
    public int startColor;
    @ColorInt
    public int endColor;

    /**
     * Both are rebuilt in onSizeChanged, and onDraw relies on that having run before the first
     * draw.
     */
    public RectF innerBounds;
    public RectF outerBounds;

    public LinearGradient gradient;

    @Nullable
    public Bitmap checkBitmap;
    /**
     * One paint serves every shape, so onDraw resets style, alpha and shader at the start of each
     * pass.
     */
    public Paint paint;

    public float centerX;
    public float centerY;

    public CustomColorButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        shadowRadius = 4 * Resources.getSystem().getDisplayMetrics().density;
        shadowOffsetY = 1 * Resources.getSystem().getDisplayMetrics().density;

        final TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.CustomColorButton);

        // getIndexCount covers only attributes actually set, so a colour not given keeps its
        // default.
        for (int i = 0, count = attrArray.getIndexCount(); i < count; i++) {
            final int resId = attrArray.getIndex(i);

            if (resId == 1) startColor = attrArray.getColor(1, 0);
            if (resId == 0) endColor = attrArray.getColor(0, 0);
        }

        attrArray.recycle();

        // A FrameLayout skips onDraw by default; this turns drawing back on.
        setWillNotDraw(false);
        // Drawing in software keeps the paint's shadow layer working for the oval shapes drawn in
        // onDraw.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

        shadowColor = ContextCompat.getColor(getContext(), R.color.color_picker_shadow);
    }

    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        // An opaque fill in the paint's colour casts the shadow, then the same oval is drawn again
        // with the gradient and no shadow. The shadow therefore appears once, beneath a gradient
        // that covers the fill.
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);
        paint.setShader(null);
        paint.setShadowLayer(shadowRadius, 0f, shadowOffsetY, shadowColor);
        canvas.drawOval(innerBounds, paint);

        paint.clearShadowLayer();
        paint.setShader(gradient);
        canvas.drawOval(innerBounds, paint);

        if (selected) {
            // The stroke still carries the gradient shader, so the ring takes the same colours.
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawOval(outerBounds, paint);
            // Set after the ring, so only the check bitmap is drawn at 130 of 255 alpha.
            paint.setAlpha(130);

            final Bitmap checkBitmap = this.checkBitmap;
            if (checkBitmap != null) {
                // Centres the bitmap: in a 100 px square with a 50 px bitmap, its top-left corner
                // lands at 25, 25.
                final float drawX = centerY - checkBitmap.getHeight() / 2;
                final float drawY = centerX - checkBitmap.getWidth() / 2f;
                canvas.drawBitmap(checkBitmap, drawX, drawY, paint);
            }
        }
    }

    // Keeps the button square, sized by the smaller of the two dimensions
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int size = Math.min(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
        final int measureSpec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        super.onMeasure(measureSpec, measureSpec);
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        centerX = width / 2f;
        centerY = height / 2f;

        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();

        // Ring width is a tenth of the integer half-width: width 100 gives 5, and width 101 also
        // gives 5.
        final float strokeWidth = (float) ((width / 2) * 0.1);

        // For 100 by 100 with no padding: the inner size is 95 and the outer bounds run from 2.5
        // to 97.5. Insetting by 5 puts the inner bounds at 7.5 to 92.5, leaving the ring between
        // the two ovals.
        final float innerWidth = width - paddingLeft - paddingRight - strokeWidth;
        final float innerHeight = height - paddingBottom - paddingTop - strokeWidth;

        outerBounds = new RectF(0f, 0f, innerWidth, innerHeight);
        outerBounds.offsetTo(paddingLeft + strokeWidth / 2, paddingTop + strokeWidth / 2);

        innerBounds = new RectF(0f, 0f, innerWidth, innerHeight);
        innerBounds.offsetTo(paddingLeft + strokeWidth / 2, paddingTop + strokeWidth / 2);
        innerBounds.inset(strokeWidth, strokeWidth);

        paint.setStrokeWidth(strokeWidth);

        // The gradient runs from canvas x 0 to the inner width and clamps the end colours beyond
        // that range.
        gradient = new LinearGradient(0, 0, innerBounds.width(), 0, startColor, endColor, Shader.TileMode.CLAMP);
        final Drawable checkDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_check, null);

        if (checkDrawable != null) {
            // Half the view's width and height, so 50 by 50 for a 100 px button; it is rebuilt on
            // every size change.
            checkBitmap = DrawableKt.toBitmap(checkDrawable, (int) centerX, (int) centerY, null);
        }
    }

    /**
     * Does not call the superclass, so View's own selected state stays unchanged; only this field
     * drives the ring and check.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }
}
