package com.welredex.widgets.fragment

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.createBitmap
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.google.android.material.card.MaterialCardView
import com.welredex.islamprayertime.R
import com.welredex.widgets.activity.WidgetSettingsActivity
import layouts.layoutSize
import org.koin.core.component.KoinComponent
import widget2.WidgetCardClickListener
import widget2.WidgetCardLongClickListener
import widget2.WidgetListViewModel

/**
 * Shows a rendered preview of each widget layout and wires every card to click and long-click
 * handlers.
 */
class FragmentWidgetAdd : Fragment(), KoinComponent {
    /**
     * Scoped to the parent fragment, so it is the same instance FragmentWidgetEdit uses.
     */
    private val viewModel by viewModels<WidgetListViewModel>({ requireParentFragment() })

    /**
     * Renders a layout off-screen. It measures to the exact size from layoutSize, lays out at the
     * origin and draws into a bitmap of that size. Example: a 300×150 size yields a 300×150
     * bitmap.
     */
    fun renderLayoutToBitmap(@LayoutRes layoutRes: Int): Bitmap {
        val size = layoutSize(layoutRes)
        // There is no parent, so the root's own layout params are ignored and the exact measure
        // specs alone set the size.
        val view: View = LayoutInflater.from(context).inflate(layoutRes, null)

        val spec =
            View.MeasureSpec.makeMeasureSpec(size.width, View.MeasureSpec.EXACTLY)
        val heightSpec =
            View.MeasureSpec.makeMeasureSpec(size.height, View.MeasureSpec.EXACTLY)
        view.measure(spec, heightSpec)
        // layout() is what sets view.width and view.height. Without it both stay 0, and
        // createBitmap rejects a zero size.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)

        val bitmap =
            createBitmap(view.width, view.height)
        val canvas = Canvas(bitmap)
        view.draw(canvas)

        return bitmap
    }

    /**
     * Asks the launcher to pin this provider. Once the widget is added, the callback opens
     * WidgetSettingsActivity.
     */
    fun requestWidgetPin(receiverClass: Class<*>) {
        val appWidgetManager = viewModel.appWidgetManager
        val provider = ComponentName(requireContext(), receiverClass)
        val callback =
            PendingIntent.getActivity(
                requireContext(), // context
                9999, // requestCode
                Intent(requireContext(), WidgetSettingsActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        // The returned Boolean is ignored, so nothing visible happens where pinning is
        // unsupported.
        appWidgetManager.requestPinAppWidget(provider, null, callback)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_widget_add, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Click and long-click indices do not follow card order and can differ on one card. Card
        // six, for example, uses 1 for click and 0 for long click, so keep each pair as written.
        view.findViewById<MaterialCardView>(R.id.cardview_widget_one)
            .run {
                setOnClickListener(WidgetCardClickListener(this@FragmentWidgetAdd, 0))
                setOnLongClickListener(WidgetCardLongClickListener(this@FragmentWidgetAdd, 3))
            }

        view.findViewById<MaterialCardView>(R.id.cardview_widget_two)
            .run {
                setOnClickListener(WidgetCardClickListener(this@FragmentWidgetAdd, 4))
                setOnLongClickListener(WidgetCardLongClickListener(this@FragmentWidgetAdd, 4))
            }

        view.findViewById<MaterialCardView>(R.id.cardview_widget_three)
            .run {
                setOnClickListener(WidgetCardClickListener(this@FragmentWidgetAdd, 5))
                setOnLongClickListener(WidgetCardLongClickListener(this@FragmentWidgetAdd, 5))
            }

        view.findViewById<MaterialCardView>(R.id.cardview_widget_four)
            .run {
                setOnClickListener(WidgetCardClickListener(this@FragmentWidgetAdd, 6))
                setOnLongClickListener(WidgetCardLongClickListener(this@FragmentWidgetAdd, 6))
            }

        view.findViewById<MaterialCardView>(R.id.cardview_widget_five)
            .run {
                setOnClickListener(WidgetCardClickListener(this@FragmentWidgetAdd, 7))
                setOnLongClickListener(WidgetCardLongClickListener(this@FragmentWidgetAdd, 7))
            }

        view.findViewById<MaterialCardView>(R.id.cardview_widget_six)
            .run {
                setOnClickListener(WidgetCardClickListener(this@FragmentWidgetAdd, 1))
                setOnLongClickListener(WidgetCardLongClickListener(this@FragmentWidgetAdd, 0))
            }

        view.findViewById<MaterialCardView>(R.id.cardview_widget_seven)
            .run {
                setOnClickListener(WidgetCardClickListener(this@FragmentWidgetAdd, 2))
                setOnLongClickListener(WidgetCardLongClickListener(this@FragmentWidgetAdd, 1))
            }

        view.findViewById<MaterialCardView>(R.id.cardview_widget_eight)
            .run {
                setOnClickListener(WidgetCardClickListener(this@FragmentWidgetAdd, 3))
                setOnLongClickListener(WidgetCardLongClickListener(this@FragmentWidgetAdd, 2))
            }

        // All eight previews are inflated and drawn on the main thread every time the view is
        // created.
        view.findViewById<AppCompatImageView>(R.id.imageview_widget_add_one)
            .setImageBitmap(renderLayoutToBitmap(R.layout.widget_one))

        view.findViewById<AppCompatImageView>(R.id.imageview_widget_add_two)
            .setImageBitmap(renderLayoutToBitmap(R.layout.widget_two))

        view.findViewById<AppCompatImageView>(R.id.imageview_widget_add_three)
            .setImageBitmap(renderLayoutToBitmap(R.layout.widget_three))

        view.findViewById<AppCompatImageView>(R.id.imageview_widget_add_four)
            .setImageBitmap(renderLayoutToBitmap(R.layout.widget_four))

        view.findViewById<AppCompatImageView>(R.id.imageview_widget_add_five)
            .setImageBitmap(renderLayoutToBitmap(R.layout.widget_five))

        view.findViewById<AppCompatImageView>(R.id.imageview_widget_add_six)
            .setImageBitmap(renderLayoutToBitmap(R.layout.widget_six))

        view.findViewById<AppCompatImageView>(R.id.imageview_widget_add_seven)
            .setImageBitmap(renderLayoutToBitmap(R.layout.widget_seven))

        view.findViewById<AppCompatImageView>(R.id.imageview_widget_add_eight)
            .setImageBitmap(renderLayoutToBitmap(R.layout.widget_eight))
    }
}
