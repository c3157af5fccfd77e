/*
 * Draws a fixed 300 × 25 rounded progress bar, a track with a fill on top, and renders it into a
 * bitmap. The fill width is computed once in the constructor from fraction.
 */
package app.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class RoundedBarView extends View {
    public final int fillColor;
    public final int trackColor;
    public final Paint paint;
    public final RectF trackRect;
    public final RectF fillRect;

    public RoundedBarView(Context context, int fillColor, int trackColor, float fraction) {
        super(context);
        this.fillColor = fillColor;
        this.trackColor = trackColor;
        Paint paint = new Paint(7);
        paint.setStyle(Paint.Style.FILL);
        this.paint = paint;
        RectF rectF = new RectF(0.0f, 0.0f, 300.0f, 25.0f);
        this.trackRect = rectF;
        // Example: fraction 0.5 gives 150. A fraction of 0.05 gives 15, which is raised to 25, so
        // the smallest fill is a full circle. Widths over 300 are cut off by the 300 px bitmap.
        float width = fraction * 300.0f;
        // The filled part is never narrower than the bar's height
        if (width < 25.0f) {
            width = 25.0f;
        }
        this.fillRect = new RectF(0.0f, 0.0f, width, 25.0f);
    }

    public final Bitmap getBitmap() {
        Bitmap createBitmap = Bitmap.createBitmap(300, 25, Bitmap.Config.ARGB_8888);
        Intrinsics.checkNotNullExpressionValue(createBitmap, "createBitmap(...)");
        draw(new Canvas(createBitmap));
        return createBitmap;
    }

    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Paint paint = this.paint;
        paint.setColor(this.trackColor);
        // A corner radius of 12.5, half the 25 px height, turns both ends of each bar into
        // semicircles.
        canvas.drawRoundRect(this.trackRect, 12.5f, 12.5f, paint);
        paint.setColor(this.fillColor);
        canvas.drawRoundRect(this.fillRect, 12.5f, 12.5f, paint);
    }
}
