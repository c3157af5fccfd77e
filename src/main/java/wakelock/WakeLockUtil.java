/*
 * Holds an optional wake lock and releases it only if it is still held, then clears the reference
 * and logs, so repeated calls just log.
 */
package wakelock;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public final class WakeLockUtil {
    public PowerManager.WakeLock wakeLock;
    public final Context context;

    public WakeLockUtil(Context context) {
        this.context = context;
    }

    public final void release() {
        PowerManager.WakeLock wakeLock = this.wakeLock;
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        this.wakeLock = null;
        Log.d("WakeLockUtil", "WakeLock released");
    }
}
