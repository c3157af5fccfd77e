/*
 * Lists calculation methods in a RecyclerView and lets the user pick one. Each pick goes to a view
 * model scoped to the host activity. onViewCreated wires things in order: first the confirm
 * button, then the adapter built from the view model's methods and current position, then the list
 * with its spacing and scroll handling, and last the LiveData observer that pushes new values into
 * the adapter. The confirm button only goes back, because each pick has already been passed to
 * selectMethod.
 */
package com.welredex.prayerlibrary.ui.calculationmethod

import android.content.res.ColorStateList
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.welredex.prayerlibrary.R
import com.welredex.prayerlibrary.ui.BaseFragment

class CalculationMethodFragment : BaseFragment() {

    /**
     * Scoped to the host activity, so the same instance outlives this fragment's view being
     * recreated.
     */
    private val viewModel: CalculationMethodViewModel by activityViewModels()

    private lateinit var adapter: CalculationMethodAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var fab: FloatingActionButton

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_calculation_method, container, false)
    }

    private fun observeValues() {
        // Bound to viewLifecycleOwner, so observing stops when the view is destroyed. It must run
        // after adapter is assigned, since the lateinit adapter is read on every emission.
        viewModel.values.observe(viewLifecycleOwner) { ds -> adapter.updateValues(ds) }
    }

    private fun applyFabTint() {
        fab.backgroundTintList = ColorStateList.valueOf(themeColor)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        fab = view.findViewById(R.id.fab_calculation_method_confirm)
        fab.setOnClickListener { activity?.onBackPressed() }
        fab.backgroundTintList = ColorStateList.valueOf(contrastColor)

        // The adapter gets selectedPosition only once, here; later picks reach the view model
        // through the listener.
        adapter = CalculationMethodAdapter(
            viewModel.methods,
            viewModel.selectedPosition,
            accentColor,
            themeColor,
            object : CalculationMethodAdapter.Listener {
                override fun onInfoClick() {
                    CalculationMethodInfoDialog().show(childFragmentManager, null)
                }

                override fun onMethodSelected(i: Int) {
                    viewModel.selectMethod(i)
                }
            })

        recyclerView = view.findViewById(R.id.recycler_view_calculation_method)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(
            ItemSpacingDecoration(
                resources
                    .getDimension(R.dimen.item_spacing).toInt()
            )
        )
        // Hides the button while the user drags the list and shows it when scrolling stops; the
        // settling state leaves it unchanged.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> fab.show()
                    RecyclerView.SCROLL_STATE_DRAGGING -> fab.hide()
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
        // For example, a selection at position 5 scrolls to row 3, which keeps two rows before the
        // selected one. Positions 0 to 2 need no scroll. The safe call skips the scroll if no
        // layout manager is set.
        if (viewModel.selectedPosition > 2) {
            recyclerView.layoutManager?.scrollToPosition(viewModel.selectedPosition - 2)
        }

        applyFabTint()
        observeValues()
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    /**
     * Spaces rows in multiples of one base value: twice that value on both sides, three times
     * above the first row, seven times below the last row and once below every other row. With
     * spacing 8 px the sides get 16, the first row's top 24, the last row's bottom 56, and other
     * rows get a bottom of 8 and a top of 0.
     */
    private class ItemSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            outRect.left = spacing * 2
            outRect.right = spacing * 2
            outRect.bottom =
                if (parent.getChildAdapterPosition(view) == parent.adapter!!.itemCount - 1) spacing * 7 else spacing
            outRect.top = if (parent.getChildAdapterPosition(view) == 0) spacing * 3 else 0
        }
    }
}
