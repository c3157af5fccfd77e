/*
 * Turns the compass when the screen rotates: any display change makes the compass read the display
 * rotation again.
 */
package compass

import android.hardware.display.DisplayManager
import com.welredex.qiblacompass.compass.QiblaCompass

/** Turns the compass with the screen: on a display change the display rotation is read again. */
class CompassRotationListener(private val qiblaCompass: QiblaCompass) : DisplayManager.DisplayListener {
    /**
     * Displays being added or removed do not affect the compass.
     */
    override fun onDisplayAdded(displayId: Int) {}

    override fun onDisplayRemoved(displayId: Int) {}

    override fun onDisplayChanged(displayId: Int) = qiblaCompass.updateDisplayRotation()
}
