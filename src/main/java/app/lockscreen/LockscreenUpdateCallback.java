/*
 * An RxJava consumer that refreshes the lock-screen notification; the kind chosen at construction
 * decides how each emitted item is read. Kind 0 expects an int array and any other kind a Number,
 * and both paths end in the same updateNotification call.
 */
package app.lockscreen;

import android.util.Log;

import com.welredex.prayerlibrary.lockscreennotification.LockscreenNotificationService;

import io.reactivex.rxjava3.functions.Consumer;

public final class LockscreenUpdateCallback implements Consumer<Object> {

    public final int kind;
    public final LockscreenNotificationService service;

    public LockscreenUpdateCallback(LockscreenNotificationService service, int i) {
        this.kind = i;
        this.service = service;
    }

    @Override
    public final void accept(Object obj) {
        LockscreenNotificationService service = this.service;
        switch (this.kind) {
            case 0:
                // The casts throw ClassCastException on an item of another type, so each kind must
                // only be subscribed to a stream of the matching type.
                int[] it = (int[]) obj;
                int i = LockscreenNotificationService.ID;
                service.updateNotification();
                return;
            default:
                ((Number) obj).longValue();
                Log.d("LockscreenNotificationService", "scheduled update");
                int i2 = LockscreenNotificationService.ID;
                service.updateNotification();
                return;
        }
    }
}
