/*
 * Shows the calculation methods as selectable cards in a RecyclerView, driven by an ordered map
 * whose keys are CalculationMethod values and whose values are Pairs of a title and an icon
 * resource id. The adapter keeps the index of the highlighted entry in selectedPosition, and
 * binding paints that card in the caller-supplied color and the rest in theme colors. Each bound
 * card gets a CalculationMethodClickListener carrying its index, which pushes the choice to the
 * fragment's view model and moves selectedPosition. Only the first entry shows the divider and the
 * gear button.
 */
package prayer.calculation.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.model.CalculationMethod;
import com.welredex.islamprayertime.R;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class CalculationMethodAdapter extends RecyclerView.Adapter {
    public final int cardColor;
    public final int labelColor;
    public final int dividerColor;

    public final ColorStateList normalIconTint;
    public final ColorStateList selectedIconTint; // white

    /**
     * The insertion order of this LinkedHashMap defines list positions, so the index in
     * selectedPosition and in each click listener only matches an entry while the map keeps its
     * order and size.
     */
    public final LinkedHashMap items;
    public final int selectedCardColor;
    public final CalculationMethodHolder methodHolder;

    /**
     * Index into items of the highlighted card. It is written here at construction and by
     * CalculationMethodClickListener on each tap.
     */
    public int selectedPosition;

    public CalculationMethodAdapter(Context context, int color, LinkedHashMap map, CalculationMethod selectedItem, CalculationMethodHolder methodHolder) {
        super();
        Intrinsics.checkNotNullParameter(selectedItem, "selectedItem");
        this.selectedCardColor = color;
        this.items = map;
        this.methodHolder = methodHolder;
        // CollectionsKt.indexOf yields -1 when the selected method is not a key, and then no
        // position matches during binding, so no card is highlighted.
        this.selectedPosition = CollectionsKt.indexOf((Iterable)map.keySet(), selectedItem);
        this.cardColor = ContextCompat.getColor(context, R.color.new_settings_card_color);
        this.labelColor = ContextCompat.getColor(context, R.color.new_settings_text_color_label);
        this.dividerColor = ContextCompat.getColor(context, R.color.new_settings_divider_color);
        this.normalIconTint = ColorStateList.valueOf(this.labelColor);
        this.selectedIconTint = ColorStateList.valueOf(-1);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        CalculationMethodViewHolder calculationMethodViewHolder = (CalculationMethodViewHolder)viewHolder;
        Intrinsics.checkNotNullParameter(calculationMethodViewHolder, "viewHolder");
        // elementAt walks the entry set in insertion order to reach position i, e.g. i = 2 yields
        // the third pair put into the map.
        Map.Entry entry = (Map.Entry)CollectionsKt.elementAt(this.items.entrySet(), i);
        TextView textView = calculationMethodViewHolder.titleView;
        textView.setText((CharSequence)((Pair)entry.getValue()).getFirst());
        calculationMethodViewHolder.iconView.setImageResource(((Number)((Pair)entry.getValue()).getSecond()).intValue());
        // A new listener is made on every bind, so its index always equals the position this
        // holder currently shows, even after the holder is recycled.
        calculationMethodViewHolder.cardView.setOnClickListener((View.OnClickListener)new CalculationMethodClickListener(calculationMethodViewHolder, i));
        View view = calculationMethodViewHolder.dividerView;
        AppCompatImageView appCompatImageView = calculationMethodViewHolder.settingsButton;
        // Visibility is set in both branches because holders are reused; a holder that once showed
        // position 0 would otherwise keep its divider and gear at another position.
        if (i == 0) {
            view.setVisibility(View.VISIBLE);
            appCompatImageView.setVisibility(View.VISIBLE);
            // The gear opens the custom method's settings.
            appCompatImageView.setOnClickListener(v -> NavHostFragment.findNavController(methodHolder.fragment)
                    .navigate(R.id.action_navigate_calculation_method_custom));
        } else {
            view.setVisibility(View.GONE);
            appCompatImageView.setVisibility(View.GONE);
        }
        int position = i;
        CalculationMethodAdapter calculationMethodAdapter = calculationMethodViewHolder.adapter;
        // Colors are reset in both branches for the same reason. The selected card gets
        // selectedCardColor with white text, and the others go back to the theme card, label and
        // divider colors.
        if (position == calculationMethodAdapter.selectedPosition) {
            calculationMethodViewHolder.cardView.setCardBackgroundColor(calculationMethodAdapter.selectedCardColor);
            textView.setTextColor(-1);
            view.setBackgroundColor(-3355444);
            appCompatImageView.setImageTintList(calculationMethodAdapter.selectedIconTint);
        } else {
            textView.setTextColor(calculationMethodAdapter.labelColor);
            calculationMethodViewHolder.cardView.setCardBackgroundColor(calculationMethodAdapter.cardColor);
            view.setBackgroundColor(calculationMethodAdapter.dividerColor);
            appCompatImageView.setImageTintList(calculationMethodAdapter.normalIconTint);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "viewGroup");
        // With attachToRoot false, RecyclerView adds the item view itself; the parent is passed
        // only so the layout params from the XML apply.
        View inflateLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_calculation_method, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflateLayout, "inflate(...)");
        // Each holder gets its own callback wrapping this adapter, and the click listener reaches
        // the adapter through it.
        MethodItemCallback methodItemCallback = new MethodItemCallback(this);
        return new CalculationMethodViewHolder(this, inflateLayout, methodItemCallback);
    }
}
