/*
 * Turns a shake detected while the alarm shows into the dismiss broadcast.
 */
package gestures

import android.app.Service
import android.content.Intent
import com.squareup.seismic.ShakeDetector

/** Shaking the phone while an alarm shows dismisses it, as the notification's dismiss action does. */
class ShakeHandler(val service: Service) : ShakeDetector.Listener {
    override fun hearShake() {
        // setPackage limits the broadcast to this app's own receivers.
        service.sendBroadcast(Intent("NOTIFICATION_ACTION_DISMISS").setPackage(service.packageName))
    }
}
