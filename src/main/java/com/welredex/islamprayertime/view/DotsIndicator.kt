/*
 * Draws a centred horizontal row of ImageView dots, with one dot shown as selected through its own
 * tinted bitmap and a larger scale. The count, size, spacing and scale factor come from the
 * DotsIndicator styled attributes, and rebuildDots turns them into child views whose id and tag
 * both equal their position. selectDot then moves the selection by animating the scale of the old
 * and new dot and swapping their bitmaps and tints. rebuildDots must run before selectDot, since
 * the bitmaps are lateinit and the dots are found by those ids and tags.
 */
package com.welredex.islamprayertime.view

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import com.welredex.islamprayertime.R
import dots.EventListAdapter
import view.dots.ScaleAnimatorListener
import app.geo.dpToPx
import app.geo.tintBitmap

class DotsIndicator(context: Context?, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * Starts at 0, so the first dot is selected when the row is built; selectDot keeps it in step
     * with the tag of the chosen dot.
     */
    private var selectedIndex = 0
    private lateinit var selectedDotBitmap: Bitmap
    private lateinit var unselectedDotBitmap: Bitmap
    private var dotWidth: Int = dpToPx(8)
    private var dotHeight: Int = dpToPx(8)
    private var dotSpacing: Int = dpToPx(8)
    /**
     * Replaced in init by the styled value, which defaults to 1.4.
     */
    var selectedDotScaleFactor = 1f

    companion object {
        const val DEFAULT_INDEX = 0
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER

        val ta =
            this.context.obtainStyledAttributes(attrs, R.styleable.DotsIndicator, 0, 0)
        val dotsCount = ta.getInt(2, 3)
        val scaleFactor = ta.getFloat(9, 1.4f)
        selectedDotScaleFactor = scaleFactor
        val selectedDotResId = ta.getResourceId(
            8,
            R.drawable.dot_indicator_selected
        )
        val unSelectedDotResId = ta.getResourceId(
            10,
            R.drawable.dot_indicator_selected
        )
        // These are read before rebuildDots runs, because the dot bitmaps are rendered at dotWidth
        // by dotHeight pixels.
        dotWidth = ta.getDimensionPixelSize(0, dotWidth)
        dotHeight = ta.getDimensionPixelSize(1, dotHeight)
        dotSpacing =
            ta.getDimensionPixelSize(7, dotSpacing)
        rebuildDots(dotsCount, Color.WHITE)

        ta.recycle()
    }

    fun rebuildDots(dotsCount: Int, dotColor: Int) {
        this.removeAllViews()
        val selectedDot =
            ResourcesCompat.getDrawable(context.resources, R.drawable.dot_indicator_selected, null)
        // When the drawable does not resolve, the bitmaps from an earlier call are kept.
        if (selectedDot != null) {
            // Two bitmaps come from one drawable so each can take its own tint: dotColor at full
            // opacity for the selected dot, and white at alpha 75 for the rest.
            selectedDotBitmap = selectedDot.let { it.toBitmap(dotWidth, dotHeight) }
            unselectedDotBitmap = selectedDot.let { it.toBitmap(dotWidth, dotHeight) }
            tintBitmap(selectedDotBitmap, dotColor, alpha = 255)
            tintBitmap(unselectedDotBitmap, Color.WHITE, alpha = 75)
        }

        for (i in 0 until dotsCount) {
            val imageView = ImageView(context)
            imageView.adjustViewBounds = true
            // Set ID and tag to differentiate between selected and unselected dots
            imageView.id = i
            imageView.tag = i
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            // Set the default image based on whether the dot is selected or not
            if (selectedIndex == i) {
                imageView.setImageBitmap(selectedDotBitmap)
                imageView.scaleX = selectedDotScaleFactor
                imageView.scaleY = selectedDotScaleFactor
            } else {
                imageView.setImageBitmap(unselectedDotBitmap)
            }
            val layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.marginEnd = dotSpacing
            layoutParams.gravity = Gravity.CENTER_VERTICAL
            imageView.layoutParams = layoutParams
            this.addView(imageView)
        }
        selectDot(index = selectedIndex, dotColor = dotColor)
    }

    /**
     * index must lie in 0 until the dot count; otherwise findViewById gives null and the
     * assignment to a non-null ImageView throws.
     */
    fun selectDot(index: Int, dotColor: Int) {
        if (index == selectedIndex) return

        val selectedDot: ImageView = findViewById(index)
        val unselectedDot: ImageView = findViewWithTag(selectedIndex)

        // With the default factor of 1.4, the new dot grows from 1 to 1.4 while the old one
        // shrinks from 1.4 to 1.
        val scaleUpAnimator = ValueAnimator.ofFloat(1f, selectedDotScaleFactor)
        val scaleDownAnimator = ValueAnimator.ofFloat(selectedDotScaleFactor, 1f)

        scaleUpAnimator.addUpdateListener(ScaleAnimatorListener(selectedDot, 0))
        scaleDownAnimator.addUpdateListener(
            ScaleAnimatorListener(
                unselectedDot,
                1
            )
        )
        scaleUpAnimator.start()
        scaleDownAnimator.start()
        val animatorListener = EventListAdapter(
            selectedDot = selectedDot,
            dotsIndicator = this@DotsIndicator,
            unselectedDot = unselectedDot
        )
        scaleUpAnimator.addListener(animatorListener)
        scaleDownAnimator.addListener(animatorListener)

        // Bitmaps and tints switch at once, not when the animation ends.
        selectedDot.setImageBitmap(selectedDotBitmap)
        unselectedDot.setImageBitmap(unselectedDotBitmap)
        selectedDot.imageTintList = ColorStateList.valueOf(dotColor)
        unselectedDot.imageTintList = ColorStateList.valueOf(Color.WHITE)
        selectedIndex = selectedDot.tag as Int
    }


}
