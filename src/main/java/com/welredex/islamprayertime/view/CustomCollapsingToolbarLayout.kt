/*
 * Extends CollapsingToolbarLayout so that setScrimsShown also reports changes to a single optional
 * CollapseListener.
 */
package com.welredex.islamprayertime.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.appbar.CollapsingToolbarLayout

class CustomCollapsingToolbarLayout(context: Context?, attributeSet: AttributeSet?) : CollapsingToolbarLayout(context!!, attributeSet) {

    private var listener: CollapseListener? = null
    private var collapsed = false

    override fun setScrimsShown(collapsing: Boolean, animate: Boolean) {
        super.setScrimsShown(collapsing, animate)
        // The listener is notified only when the state flips. Because collapsed starts false, a
        // first call with false stays silent.
        if (collapsed != collapsing) {
            listener?.onCollapsedChanged(collapsing)
        }
        collapsed = collapsing
    }

    fun setListener(listener: CollapseListener?) {
        this.listener = listener
    }

    interface CollapseListener {
        fun onCollapsedChanged(collapsed: Boolean)
    }
}
