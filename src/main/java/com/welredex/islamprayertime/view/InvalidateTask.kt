/*
 * Runnable that redraws the bar; setColors posts it.
 */
package com.welredex.islamprayertime.view

internal class InvalidateTask internal constructor(private val bar: CustomProgressBar) : Runnable {
    override fun run() {
        bar.invalidate()
    }
}
