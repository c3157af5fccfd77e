/*
 * Handles a tap on one calculation-method card: it looks up the method at its stored index, hands
 * it to the fragment's view model, then moves the adapter's highlight and asks RecyclerView to
 * rebind the affected rows.
 */
package prayer.calculation.ui;

import android.view.View;

import app.model.CalculationMethod;
import com.welredex.settings.calculationsettings.FragmentCalculationMethod;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class CalculationMethodClickListener implements View.OnClickListener {
    public final CalculationMethodViewHolder holder;
    public final int index;

    public CalculationMethodClickListener(CalculationMethodViewHolder calculationMethodViewHolder, int i) {
        super();
        this.holder = calculationMethodViewHolder;
        this.index = i;
    }

    @Override
    public final void onClick(View view) {
        CalculationMethodViewHolder calculationMethodViewHolder = this.holder;
        Intrinsics.checkNotNullParameter(calculationMethodViewHolder, "this$0");
        CalculationMethodAdapter calculationMethodAdapter = calculationMethodViewHolder.itemCallback.adapter;
        CalculationMethodHolder calculationMethodHolder = calculationMethodAdapter.methodHolder;
        // The key at this index in the map's insertion order is the method this card shows, read
        // the same way onBindViewHolder read the entry.
        CalculationMethod calculationMethod = (CalculationMethod) CollectionsKt.elementAt(calculationMethodAdapter.items.keySet(), this.index);
        Intrinsics.checkNotNullExpressionValue(calculationMethod, "elementAt(...)");
        calculationMethodHolder.getClass();
        FragmentCalculationMethod fragmentCalculationMethod = calculationMethodHolder.fragment;
        int i = FragmentCalculationMethod.DEFAULT_VALUE;
        fragmentCalculationMethod.getViewModel().setCalculationMethod(calculationMethod);

        int i2 = calculationMethodAdapter.selectedPosition;
        calculationMethodAdapter.selectedPosition = this.index;
        // The old and new rows are both rebound so the highlight moves. Tapping the already
        // selected card issues a single notify, e.g. old 2 and new 2 give one
        // notifyItemChanged(2).
        if (i2 != this.index) {
            calculationMethodAdapter.notifyItemChanged(i2);
        }
        calculationMethodAdapter.notifyItemChanged(calculationMethodAdapter.selectedPosition);
    }
}
