/*
 * Vertical list that draws a PrayerSchedule as one row per visible prayer item, with inset divider
 * views between rows. The caller sets the schedule, accent color and click listener, then calls
 * populateRows, which throws away and rebuilds every child each time; changing the schedule does
 * not redraw anything by itself. Each row and its settings button carry the item id as their tag.
 * One shared listener reads that tag, looks the item up in the current schedule and forwards it to
 * the click listener.
 */
package com.welredex.islamprayertime.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.welredex.islamprayertime.R;

import app.prayer.data.model.PrayerItem;
import app.prayer.data.model.PrayerSchedule;

public class PrayerList extends LinearLayout {

    private PrayerSchedule prayerSchedule;

    /**
     * The tag is cast to int, so it depends on populateRows having stored the item id; the click
     * listener is expected to be set before any row is clicked.
     */
    View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int prayerId = (int) view.getTag();
            clickListener.onPrayerClick(prayerSchedule.getPrayerItem(prayerId));
        }
    };
    /**
     * Stays 0 until setAccentColor is called, so rows built before then get a zero tint and text
     * color.
     */
    private int accentColor;
    private int defaultTextColor;
    private OnPrayerClickListener clickListener;
    /**
     * A single LayoutParams instance is shared by every divider: full width, dp_6 tall, with dp_64
     * margins on the left and right.
     */
    private LayoutParams dividerParams;

    public PrayerList(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs before any population, so orientation and divider params are ready when
        // populateRows is first called.
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        defaultTextColor = ContextCompat.getColor(getContext(), R.color.black_75);
        dividerParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.dp_6)
        );
        int dividerMargin = (int) getResources().getDimension(R.dimen.dp_64);
        dividerParams.setMargins(dividerMargin, 0, dividerMargin, 0);
    }

    public void populateRows() {

        // Without a schedule, the rows already shown are left untouched.
        if (prayerSchedule == null)
            return;

        // Clears the old rows and dividers so repeated calls do not stack them.
        removeAllViews();

        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (PrayerItem prayerItem : prayerSchedule.getPrayerItems()) {
            if (prayerItem.isVisible()) {
                // With a null parent, the row root's layout attributes from XML are not applied;
                // addView later gives it this layout's default params.
                ConstraintLayout prayerLayout =
                        (ConstraintLayout) inflater.inflate(R.layout.row_prayer, null);

                TextView prayerNameView = prayerLayout.findViewById(R.id.prayer_name);
                TextView prayerTimeView = prayerLayout.findViewById(R.id.prayer_time);
                ImageButton prayerSettingsButton =
                        prayerLayout.findViewById(R.id.image_button_prayer_settings);

                prayerNameView.setText(prayerSchedule.getPrayerName(prayerItem.id));
                prayerTimeView.setText(prayerSchedule.getPrayerTime(prayerItem.id));
                // Three states: notification and sound show the music icon on the accent tint,
                // notification alone shows the notification icon on the accent tint, and anything
                // else shows the off icon in light gray. Sound without notification therefore
                // shows as off.
                if (prayerItem.isNotificationEnabled() && prayerItem.isSoundEnabled()) {
                    prayerSettingsButton.setBackgroundTintList(
                            ColorStateList.valueOf(accentColor)
                    );
                    prayerSettingsButton.setImageResource(
                            R.drawable.ic_music_on
                    );
                } else {
                    if (prayerItem.isNotificationEnabled()) {
                        prayerSettingsButton.setBackgroundTintList(
                                ColorStateList.valueOf(accentColor)
                        );
                        prayerSettingsButton.setImageResource(
                                R.drawable.ic_notification_on
                        );
                    } else {
                        prayerSettingsButton.setBackgroundTintList(
                                ColorStateList.valueOf(Color.LTGRAY)
                        );
                        prayerSettingsButton.setImageResource(
                                R.drawable.ic_notifications_off
                        );
                    }
                }

                // The comparison uses reference identity, so the highlighted item must be the same
                // object that getPrayerItems returns. The bold typeface is set only here; other
                // rows keep the freshly inflated layout's default.
                if (
                        prayerSchedule.getHighlightedPrayer() != null &&
                        prayerSchedule.getHighlightedPrayer() == prayerItem
                ) {
                    prayerNameView.setTextColor(accentColor);
                    prayerTimeView.setTextColor(accentColor);
                    prayerNameView.setTypeface(Typeface.DEFAULT_BOLD);
                    prayerTimeView.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    prayerNameView.setTextColor(defaultTextColor);
                    prayerTimeView.setTextColor(defaultTextColor);
                }

                prayerSettingsButton.setOnClickListener(rowClickListener);
                // These tags hold the id that rowClickListener reads back.
                prayerSettingsButton.setTag(prayerItem.id);
                prayerLayout.setOnClickListener(rowClickListener);
                prayerLayout.setTag(prayerItem.id);
                addView(prayerLayout);

                // A divider follows every row. For example, three visible items give six children,
                // and dropping the trailing divider leaves five.
                View divider = new View(getContext());
                divider.setLayoutParams(dividerParams);
                addView(divider);
            }
        }

        // Drop the trailing divider
        if (getChildCount() > 0) {
            removeViewAt(getChildCount() - 1);
        }
    }

    /**
     * Stores primaryColor as the accent for rows built by later populateRows calls.
     */
    public void setAccentColor(int primaryColor, int primaryVariantColor, int secondaryColor) {

        accentColor = primaryColor;
    }

    public void setListItems(PrayerSchedule prayerSchedule) {

        // Does not rebuild the rows; populateRows must be called afterwards.
        this.prayerSchedule = prayerSchedule;
    }

    public void setOnItemClickListener(OnPrayerClickListener listener) {

        clickListener = listener;
    }

    /**
     * Receives the item looked up by the tapped row's id in the current schedule.
     */
    public interface OnPrayerClickListener {
        void onPrayerClick(PrayerItem prayerItem);
    }
}
