/*
 * Shows eight widget cards, each with a preview drawn offscreen from that widget's layout, and
 * asks the launcher to pin the matching widget provider when a card is tapped or long-pressed.
 * renderLayoutToBitmap turns a layout resource into a bitmap by inflating, measuring, laying out
 * and drawing it, and onViewCreated calls it once for each preview. requestWidgetPin builds a
 * ComponentName for a provider class and hands it to the AppWidgetManager held by the view model,
 * along with a callback PendingIntent for the widget settings screen. The view model is taken from
 * the parent fragment, so it is the same instance that other fragments scoped to that parent see.
 */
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
import com.welredex.widgets.providers.WidgetProviderEight
import com.welredex.widgets.providers.WidgetProviderFive
import com.welredex.widgets.providers.WidgetProviderFour
import com.welredex.widgets.providers.WidgetProviderOne
import com.welredex.widgets.providers.WidgetProviderSeven
import com.welredex.widgets.providers.WidgetProviderSix
import com.welredex.widgets.providers.WidgetProviderThree
import com.welredex.widgets.providers.WidgetProviderTwo
import widget2.WidgetListViewModel

class FragmentWidgetAdd : Fragment(), KoinComponent {
    /**
     * Scoped to requireParentFragment(), so this fragment must be hosted inside another fragment;
     * otherwise the first access throws IllegalStateException.
     */
    private val viewModel by viewModels<WidgetListViewModel>({ requireParentFragment() })

    /**
     * The size comes from layoutSize, not from the layout's own XML; both measure specs are
     * EXACTLY, so a size of 300 by 150 gives a 300 by 150 pixel bitmap whatever the layout would
     * have chosen itself.
     */
    fun renderLayoutToBitmap(@LayoutRes layoutRes: Int): Bitmap {
        val size = layoutSize(layoutRes)
        // With a null root the root element's layout_ attributes are dropped, which is why the
        // exact measure specs below supply the whole size.
        val view: View = LayoutInflater.from(context).inflate(layoutRes, null)

        val spec =
            View.MeasureSpec.makeMeasureSpec(size.width, View.MeasureSpec.EXACTLY)
        val heightSpec =
            View.MeasureSpec.makeMeasureSpec(size.height, View.MeasureSpec.EXACTLY)
        view.measure(spec, heightSpec)
        // layout() has to follow measure() because view.width and view.height, read below, stay 0
        // until the view is laid out, and a bitmap cannot be created with a zero dimension.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)

        val bitmap =
            createBitmap(view.width, view.height)
        val canvas = Canvas(bitmap)
        // The view is never attached to a window; drawing straight onto the canvas is what fills
        // the bitmap.
        view.draw(canvas)

        return bitmap
    }

    fun requestWidgetPin(receiverClass: Class<*>) {
        val appWidgetManager = viewModel.appWidgetManager
        val provider = ComponentName(requireContext(), receiverClass)
        // The fixed request code with FLAG_UPDATE_CURRENT makes every pin request reuse one
        // PendingIntent, and FLAG_MUTABLE lets the system add extras, such as the new widget's id,
        // when it sends this callback after a successful pin.
        val callback =
            PendingIntent.getActivity(
                requireContext(), // context
                9999, // requestCode
                Intent(requireContext(), WidgetSettingsActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        // A null extras bundle means the request carries no options for the launcher.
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
        // A tap or a long press on a card asks the launcher to pin that card's widget.
        view.findViewById<MaterialCardView>(R.id.cardview_widget_one)
            .run {
                setOnClickListener { requestWidgetPin(WidgetProviderOne::class.java) }
                // Returning true marks the long press as handled, so releasing the finger does not
                // also fire the click listener and send a second pin request.
                setOnLongClickListener { requestWidgetPin(WidgetProviderOne::class.java); true }
            }

        view.findViewById<MaterialCardView>(R.id.cardview_widget_two)
            .run {
                setOnClickListener { requestWidgetPin(WidgetProviderTwo::class.java) }
                setOnLongClickListener { requestWidgetPin(WidgetProviderTwo::class.java); true }
            }

        view.findViewById<MaterialCardView>(R.id.cardview_widget_three)
            .run {
                setOnClickListener { requestWidgetPin(WidgetProviderThree::class.java) }
                setOnLongClickListener { requestWidgetPin(WidgetProviderThree::class.java); true }
            }

        view.findViewById<MaterialCardView>(R.id.cardview_widget_four)
            .run {
                setOnClickListener { requestWidgetPin(WidgetProviderFour::class.java) }
                setOnLongClickListener { requestWidgetPin(WidgetProviderFour::class.java); true }
            }

        view.findViewById<MaterialCardView>(R.id.cardview_widget_five)
            .run {
                setOnClickListener { requestWidgetPin(WidgetProviderFive::class.java) }
                setOnLongClickListener { requestWidgetPin(WidgetProviderFive::class.java); true }
            }

        view.findViewById<MaterialCardView>(R.id.cardview_widget_six)
            .run {
                setOnClickListener { requestWidgetPin(WidgetProviderSix::class.java) }
                setOnLongClickListener { requestWidgetPin(WidgetProviderSix::class.java); true }
            }

        view.findViewById<MaterialCardView>(R.id.cardview_widget_seven)
            .run {
                setOnClickListener { requestWidgetPin(WidgetProviderSeven::class.java) }
                setOnLongClickListener { requestWidgetPin(WidgetProviderSeven::class.java); true }
            }

        view.findViewById<MaterialCardView>(R.id.cardview_widget_eight)
            .run {
                setOnClickListener { requestWidgetPin(WidgetProviderEight::class.java) }
                setOnLongClickListener { requestWidgetPin(WidgetProviderEight::class.java); true }
            }

        // All eight previews are rendered on the main thread each time the view is created, so a
        // change to layoutSize or to any widget layout shows up here too.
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
