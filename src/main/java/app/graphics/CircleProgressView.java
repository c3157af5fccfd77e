/*
 * Draws a fixed 400 × 400 circular progress badge and renders it into a bitmap. Because onDraw
 * uses fixed coordinates, getBitmap works on a view that was never measured or laid out.
 */
package app.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class CircleProgressView extends View {
    public final int fillColor;
    public final int strokeColor;
    public final float progress;
    public final Paint paint;
    public final RectF bounds;

    public CircleProgressView(Context context, int fillColor, int strokeColor, float progress) {
        super(context);
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.progress = progress;
        this.paint = new Paint(7);
        RectF rectF = new RectF(0.0f, 0.0f, 400.0f, 400.0f);
        // Insetting by 10 gives (10, 10, 390, 390), centred at (200, 200). A 20 px stroke on this
        // edge covers radii 180 to 200, which exactly rings the 180 px disc.
        rectF.inset(10.0f, 10.0f);
        this.bounds = rectF;
    }

    public final Bitmap getBitmap() {
        Bitmap createBitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        Intrinsics.checkNotNullExpressionValue(createBitmap, "createBitmap(...)");
        draw(new Canvas(createBitmap));
        return createBitmap;
    }

    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Paint paint = this.paint;
        paint.setColor(this.strokeColor);
        paint.setStyle(Paint.Style.FILL);
        RectF rectF = this.bounds;
        // The solid disc uses strokeColor, and the ring drawn next uses fillColor.
        canvas.drawCircle(rectF.centerX(), rectF.centerY(), 180.0f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(20.0f);
        paint.setColor(this.fillColor);
        // Setting alpha after setColor forces the ring to be fully opaque whatever alpha fillColor
        // had.
        paint.setAlpha(255);
        // The arc starts at 12 o'clock, and a negative sweep runs counter-clockwise. For example,
        // progress 0.25 sweeps −90° to 9 o'clock, and 1.0 draws the full ring.
        canvas.drawArc(rectF, 270.0f, this.progress * -360.0f, false, paint);
    }
}
