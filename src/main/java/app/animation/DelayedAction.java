/*
 * Runnable used for delayed work on two target types, chosen by kind.
 */
package app.animation;

import com.welredex.islamprayertime.view.Sundial;

public final class DelayedAction implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedAction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object obj = this.target;
        // Kind 0 ends an AnimatedFragment's transition. Any other kind requires a Sundial target,
        // whose positions are recomputed before invalidate so the redraw uses the new values.
        switch (kind) {
            case 0:
                ((AnimatedFragment) obj).finishTransition();
                return;
            default:
                Sundial sundial = (Sundial) obj;
                int flag = Sundial.ZERO;
                sundial.updatePositions();
                sundial.invalidate();
                return;
        }
    }
}
