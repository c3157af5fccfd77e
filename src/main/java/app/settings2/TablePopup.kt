/*
 * Shows a list of strings as table rows in a focusable popup anchored to a view. The init block
 * inflates one row per element, tags it with its index, and marks the row at selectedIndex with
 * selectedColor and a visible icon. show stores the listener and opens the window. A click
 * recolors the rows so only the clicked one is highlighted, then posts a TaskRunnable built from
 * this popup and the clicked row after 200 ms.
 */
package app.settings2

import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow
import android.widget.TableLayout
import android.widget.TableRow
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.PopupWindowCompat
import com.welredex.islamprayertime.R
import androidx.core.view.children
import app.core.TaskRunnable
import app.geo.dpToPx

class TablePopup(
    context: Context,
    val anchor: View,
    list: List<*>,
    val selectedIndex: Int?,
    val selectedColor: Int
) : View.OnClickListener {

    /**
     * Inflated without a parent, so explicit wrap-content params are set here; init adds the rows
     * to it.
     */
    val layout = (LayoutInflater.from(context).inflate(R.layout.table_popup_settings_view, null) as TableLayout)
            .apply {
                layoutParams = ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            }

    /**
     * The fourth argument makes the popup focusable; overlapAnchor lets it cover the anchor
     * instead of opening beside it.
     */
    val window = PopupWindow(layout, WRAP_CONTENT, WRAP_CONTENT, true).apply {
        elevation = 8.dpToPx().toFloat()
        this.overlapAnchor = true
    }

    /**
     * Text color for rows that are not selected, restored in onClick when another row is clicked.
     */
    val defaultColor = context.getColor(R.color.new_settings_text_color_title)

    var listener: SelectionListener? = null

    /**
     * The listener is told the chosen row when a row is clicked (TaskRunnable type 21).
     */
    fun show(listener: SelectionListener) {

        this.listener = listener

        // The popup is offset 12 dp horizontally and 6 dp vertically from the anchor, converted
        // with dpToPx.
        PopupWindowCompat.showAsDropDown(
            /* popup = */ window,
            /* anchor = */ anchor,
            /* xOffset = */ 12.dpToPx(),
            /* yOffset = */ 6.dpToPx(),
            /* gravity = */ Gravity.CENTER
        )
    }

    override fun onClick(view: View) {
        // Clearing the clicked row's listener stops a second tap from posting another delayed task
        // for the same row; other rows stay clickable.
        view.setOnClickListener(null)

        // With no selectedIndex the rows are never recolored, but the delayed task is still
        // posted.
        if (selectedIndex != null) {
            val viewsToAnimate = layout.children
            viewsToAnimate.forEachIndexed { index, rowView ->
                val title = rowView.findViewById<AppCompatTextView>(R.id.textview_table_row_title)
                val icon = rowView.findViewById<AppCompatImageView>(R.id.imageview_table_row_icon)

                // Row tags hold their index from init, so matching tags pick out the clicked row
                // and every other row loses its highlight. For example, with selectedIndex 0 and a
                // click on row 2, row 0 hides its icon and gets defaultColor, and row 2 takes
                // selectedColor.
                if (view.tag as Int == rowView.tag as Int) {
                    title.setTextColor(selectedColor)
                    icon.visibility = View.VISIBLE
                }else{
                    icon.visibility = View.INVISIBLE
                    title.setTextColor(defaultColor)
                }
            }
        }

        // The 200 ms delay keeps the new highlight visible briefly before the choice is reported
        // and the popup closes.
        ViewCompat.postOnAnimationDelayed(view, TaskRunnable(21, this, view), 200L)
    }

    init {
        list.forEachIndexed { index, s ->
            LayoutInflater.from(context).inflate(R.layout.table_row_popup_settings_view, layout, false)
                .apply {
                    this as TableRow
                    layoutParams = ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)

                    val title = findViewById<AppCompatTextView>(R.id.textview_table_row_title)
                    val icon = findViewById<AppCompatImageView>(R.id.imageview_table_row_icon)

                    // Every element must be a String, or this cast throws.
                    title.text = s as String

                    if (selectedIndex != null) {
                        if (index == selectedIndex) {
                            title.setTextColor(selectedColor)
                            icon.visibility = View.VISIBLE
                        }
                    }

                    // The tint is set on every row, even one with a hidden icon, so onClick only
                    // has to make the icon visible.
                    icon.imageTintList = ColorStateList.valueOf(selectedColor)

                    // onClick compares this index tag to find the clicked row.
                    tag = index

                    setOnClickListener(this@TablePopup)

                    // Ripple shape follows row position. With three items, row 0 gets rounded top
                    // corners, row 2 rounded bottom corners, and row 1 the theme's
                    // selectableItemBackground. A single item gets rounded corners all round.
                    if (index == 0) {
                        if (list.size == 1) {
                            foreground = ContextCompat.getDrawable(context, R.drawable.ripple_corners)
                        } else {
                            foreground = ContextCompat.getDrawable(context, R.drawable.ripple_corners_top)
                        }
                    } else if (index == list.size - 1) {
                        foreground = ContextCompat.getDrawable(context, R.drawable.ripple_corners_bottom)
                    } else {
                        val typedValue = TypedValue()
                        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
                        foreground = ContextCompat.getDrawable(context, typedValue.resourceId)
                    }

                    layout.addView(this)
                }
        }
    }
}
