/*
 * Lists the app's existing widgets as child fragments, one per container, in a vertical layout,
 * and opens the settings screen for a widget when its container is tapped. Each widget is a Pair
 * whose first value is the widget id, reused as the container's view id, the fragment tag and the
 * WIDGET_ID argument, and whose second value is a layout resource that picks the fragment class.
 * The list and its update stream come from the view model shared with the parent fragment. A
 * receiver is registered on the application context in onViewCreated and unregistered in
 * onDestroyView, so it lives exactly as long as the view.
 */
package com.welredex.widgets.fragment

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.commit
import androidx.fragment.app.viewModels
import com.welredex.islamprayertime.R
import com.welredex.widgets.activity.WidgetSettingsActivity
import app.core.DispatchReceiver
import app.datastore.MultiCaseLambda
import org.koin.core.component.KoinComponent
import widget2.WidgetEightFragment
import widget2.WidgetFiveFragment
import widget2.WidgetFourFragment
import widget2.WidgetListViewModel
import widget2.WidgetOneFragment
import widget2.WidgetSevenFragment
import widget2.WidgetSixFragment
import widget2.WidgetThreeFragment
import widget2.WidgetTwoFragment

class FragmentWidgetEdit : Fragment(), KoinComponent {
    val viewModel by viewModels<WidgetListViewModel>({ requireParentFragment() })

    private val widgetReceiver = DispatchReceiver(this, 11)

    /**
     * Set in onViewCreated; calling addWidgetFragment before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var linearLayout: LinearLayoutCompat

    fun addWidgetFragment(widget: Pair<Int, Int>) {
        val fragmentContainerView =
            FragmentContainerView(requireContext()).apply {
                id = widget.first
                layoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                setOnClickListener(clickListener)
            }
        // Inserting at index 0 puts each new widget on top, so widgets [(5, widget_one), (7,
        // widget_two)] appear with 7 above 5, the reverse of the list order.
        linearLayout.addView(fragmentContainerView, 0)
        // When the view is recreated the child fragment manager may still hold the fragment under
        // this tag; it is not added twice, and the container just added supplies the view id it is
        // shown in.
        if (childFragmentManager.findFragmentByTag(widget.first.toString()) != null) return
        childFragmentManager.commit {
            // For an unknown layout, return@commit leaves the block without adding anything, and
            // the empty container stays in the layout.
            val fragment =
                when (widget.second) {
                    R.layout.widget_one -> WidgetOneFragment()
                    R.layout.widget_two -> WidgetTwoFragment()
                    R.layout.widget_three -> WidgetThreeFragment()
                    R.layout.widget_four -> WidgetFourFragment()
                    R.layout.widget_five -> WidgetFiveFragment()
                    R.layout.widget_six -> WidgetSixFragment()
                    R.layout.widget_seven -> WidgetSevenFragment()
                    R.layout.widget_eight -> WidgetEightFragment()
                    else -> return@commit
                }
            val bundle = bundleOf("WIDGET_ID" to widget.first)
            fragment.arguments = bundle
            add(fragmentContainerView.id, fragment, widget.first.toString())
        }
    }

    /** A tap on a preview opens that widget's settings; the container's id is the widget id. */
    private val clickListener = View.OnClickListener { view ->
        startActivity(Intent(requireContext(), WidgetSettingsActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, view.id))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_widget_edit, container, false)
    }

    /**
     * Unregisters from the application context it was registered on, with the view it was
     * registered for. The exception is ignored for when the receiver is not registered.
     */
    override fun onDestroyView() {
        try {
            context?.applicationContext?.unregisterReceiver(widgetReceiver)
        } catch (e: Exception) {
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        linearLayout = view.findViewById(R.id.linear_layout)
        // Containers for the current widgets are built before updates are observed, so the first
        // update works on an already filled layout.
        viewModel.widgets.forEach { widget -> addWidgetFragment(widget) }
        viewModel
            .widgetUpdates
            .observe(viewLifecycleOwner, MultiCaseLambda(this, 13)::invoke)

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, and using the
        // application context here matches the unregister call in onDestroyView.
        ContextCompat.registerReceiver(
            requireContext().applicationContext,
            widgetReceiver,
            IntentFilter().apply {
                addAction("widgets_ACTION_WIDGET_UPDATED")
                addAction("widgets_ACTION_WIDGET_DELETED")
            },
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }
}
