package com.welredex.islamprayertime.view

internal class ProgressTask(private val bar: CustomProgressBar, private val progress: Float) : Runnable {
    override fun run() {
        val rectF = CustomProgressBar.getProgressRect(bar)
            // For example, width 400, height 20 and progress 0.02 give 8, which is raised to 20.
            var f = bar.width * progress
            // The bar never gets narrower than its height
            rectF.right = if (f < bar.height) bar.height.toFloat() else f
            bar.invalidate()
    }
}
