/*
 * Holds one calculation-method card's child views, looked up once when the holder is created, so
 * binding only sets text, icons, colors and listeners. It also keeps the owning adapter and the
 * MethodItemCallback built for it, which the adapter's bind and the click listener read.
 */
package prayer.calculation.ui;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.welredex.islamprayertime.R;

import kotlin.jvm.internal.Intrinsics;

public final class CalculationMethodViewHolder extends RecyclerView.ViewHolder {
    public final static int VIEW_TYPE;

    public final MaterialCardView cardView;
    public final TextView titleView;
    public final ShapeableImageView iconView;
    public final View dividerView;
    public final AppCompatImageView settingsButton;

    /**
     * The adapter that created this holder; onBindViewHolder reads selection state and colors
     * through this field.
     */
    public final CalculationMethodAdapter adapter;
    public final MethodItemCallback itemCallback;

    static {
        VIEW_TYPE = 0;
    }

    public CalculationMethodViewHolder(CalculationMethodAdapter calculationMethodAdapter, View view, MethodItemCallback methodItemCallback) {
        super(view);
        this.adapter = calculationMethodAdapter;
        this.itemCallback = methodItemCallback;
        // Each lookup is checked at once, so a layout missing any of these ids fails here with a
        // null-check exception rather than later during binding, and a view of another class fails
        // at the cast.
        View cardLayout = view.findViewById(R.id.layout_list_item_calculation_method);
        Intrinsics.checkNotNullExpressionValue(cardLayout, "findViewById(...)");
        this.cardView = (MaterialCardView)cardLayout;
        View titleText = view.findViewById(R.id.textview_list_item_calculation_method_title);
        Intrinsics.checkNotNullExpressionValue(titleText, "findViewById(...)");
        this.titleView = (TextView)titleText;
        View iconImage = view.findViewById(R.id.imageview_list_item_calculation_method_icon);
        Intrinsics.checkNotNullExpressionValue(iconImage, "findViewById(...)");
        this.iconView = (ShapeableImageView)iconImage;
        View divider = view.findViewById(R.id.divider_list_item_calculation_method);
        Intrinsics.checkNotNullExpressionValue(divider, "findViewById(...)");
        this.dividerView = divider;
        View settingsImage = view.findViewById(R.id.imageview_list_item_calculation_method_settings);
        Intrinsics.checkNotNullExpressionValue(settingsImage, "findViewById(...)");
        this.settingsButton = (AppCompatImageView)settingsImage;
    }
}
