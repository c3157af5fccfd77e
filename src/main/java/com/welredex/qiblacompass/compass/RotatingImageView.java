/*
 * Rotates an image view smoothly toward a target angle, as used for a compass needle.
 * setTargetAngle stores the goal and starts animating. Each onDraw then computes a new angle from
 * the current angle, the previous angle and a pull toward the target. The pull is proportional to
 * the sine of the angle difference and scaled by speedLimit. Frame gaps are capped at 0.25 s, and
 * every animated draw invalidates the view again, so drawing drives the loop.
 */
package com.welredex.qiblacompass.compass;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public final class RotatingImageView extends AppCompatImageView {
    public float lastAppliedRotation;
    public float smoothing = 0.1f;
    public float speedLimit = 1000f;
    public long previousFrameTime;
    public long lastFrameTime;
    public float previousAngle;
    public float currentAngle;
    public float targetAngle;
    public boolean animating;
    // Weight of the current angle in each step (kept apart from the view's own alpha, which stays 1).
    public float inertia;

    public RotatingImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inertia = 0.1f;
    }

    public final void setTargetAngle(final float targetAngle) {
        // Changes under 0.1 degree are ignored and cause no redraw, but animating is set to true
        // either way; nothing in this class sets it back to false.
        if (Math.abs(this.targetAngle - targetAngle) > 0.1f) {
            this.targetAngle = targetAngle;
            this.invalidate();
        }
        animating = true;
    }

    /**
     * Besides the limit, this resets smoothing to 0.1 and raises inertia from its default of 0.1
     * to 10. A negative value falls back to 1000.
     */
    public final void setSpeedLimit(final float value) {
        smoothing = 0.1f;
        inertia = 10;
        speedLimit = value >= 0 ? value : 1000f;
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        if (animating) {
            long currentFrameTime = System.currentTimeMillis();
            float duration = (currentFrameTime - lastFrameTime) / 1000f;
            // A long pause, or the first frame when lastFrameTime is still 0, is treated as 250
            // ms. This keeps one huge gap from flattening the weights.
            if (duration > 0.25f) {
                lastFrameTime = currentFrameTime - Math.round(250f);
                duration = 0.25f;
            }
            float duration2 = (lastFrameTime - previousFrameTime) / 1000f;
            if (duration2 > 0.25f) duration2 = 0.25f;
            // Step toward the target angle, weighing the current angle by inertia
            float c = smoothing / duration / duration2;
            float d = inertia / duration;
            float e = speedLimit * (float) (
                    (Math.sin(Math.toRadians(targetAngle)) * Math.cos(Math.toRadians(currentAngle)))
                            - (Math.sin(Math.toRadians(currentAngle)) *
                            Math.cos(Math.toRadians(targetAngle)))
            );
            // This blends the extrapolated angle (weight c) with the current one (weight d) and
            // adds the pull. For example, from rest at 0 with target 90 and default weights, both
            // gaps clamp to 0.25. That gives c = 1.6, d = 0.4 and e = 1000, so the result is 1000
            // / 2 = 500.
            final float angle = (((currentAngle * 2f) - previousAngle) * c + d * currentAngle + e) / (c + d);
            previousAngle = currentAngle;
            currentAngle = angle;
            previousFrameTime = lastFrameTime;
            lastFrameTime = currentFrameTime;
            boolean redraw = false;
            // A NaN angle makes this comparison false, so it falls through to the reset branch
            // instead of being skipped.
            if (Math.abs(lastAppliedRotation - angle) < 0.1f) {
            } else if (Float.isNaN(currentAngle)) {
                lastAppliedRotation = 0f;
                currentAngle = 0f;
                previousAngle = 0f;
                targetAngle = 0f;
            } else {
                lastAppliedRotation = currentAngle;
                redraw = true;
            }
            if (redraw) setRotation(currentAngle);
        } else {
            setRotation(currentAngle);
        }
        super.onDraw(canvas);
        // Scheduling another draw is what advances the animation each frame.
        if (animating) invalidate();
    }
}
