/*
 * View holder for one prayer row of PrayerListAdapter2. The constructor looks up the prayer name
 * and time views, the alarm message and icon, and one text view per weekday, then installs a click
 * listener on the row layout. The prayer field is mutable and starts as ZUHR, and the listener
 * reads it when tapped, so a tap sends whatever prayer the field holds at that moment.
 */
package app.calendar;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Prayer;

import com.welredex.islamprayertime.R;
import com.welredex.islamprayertime.view.TimeTextView;

public final class PrayerItemViewHolder
        extends RecyclerView.ViewHolder
{
    public final PrayerListAdapter2 adapter;
    public final AppCompatImageView alarmIcon;
    public final TimeTextView alarmMessageText;
    /**
     * The click handler reaches the listener through this shared holder's adapter rather than
     * through the adapter field.
     */
    public final AdapterHolder parentHolder;
    public Prayer prayer;
    public final AppCompatTextView prayerNameText;
    public final TimeTextView prayerTimeText;
    public final AppCompatTextView sundayText;
    public final AppCompatTextView mondayText;
    public final AppCompatTextView tuesdayText;
    public final AppCompatTextView wednesdayText;
    public final AppCompatTextView thursdayText;
    public final AppCompatTextView fridayText;
    public final AppCompatTextView saturdayText;

    public PrayerItemViewHolder(PrayerListAdapter2 adapter, View view, AdapterHolder parentHolder)
    {
        super(view);
        this.adapter = adapter;
        this.parentHolder = parentHolder;
        ConstraintLayout layout = (ConstraintLayout)view.findViewById(R.id.layout_list_item_prayer);
        prayerNameText = (AppCompatTextView)view.findViewById(R.id.textview_list_item_prayer_name);
        prayerTimeText = (TimeTextView)view.findViewById(R.id.textview_list_item_prayer_time);
        alarmMessageText = (TimeTextView)view.findViewById(R.id.textview_list_item_alarm_message);
        alarmIcon = (AppCompatImageView)view.findViewById(R.id.imageview_list_item_alarm_message_icon);
        sundayText = (AppCompatTextView)view.findViewById(R.id.textview_list_item_sunday);
        mondayText = (AppCompatTextView)view.findViewById(R.id.textview_list_item_monday);
        tuesdayText = (AppCompatTextView)view.findViewById(R.id.textview_list_item_tuesday);
        wednesdayText = (AppCompatTextView)view.findViewById(R.id.textview_list_item_wednesday);
        thursdayText = (AppCompatTextView)view.findViewById(R.id.textview_list_item_thursday);
        fridayText = (AppCompatTextView)view.findViewById(R.id.textview_list_item_friday);
        saturdayText = (AppCompatTextView)view.findViewById(R.id.textview_list_item_saturday);
        // Default until a prayer is assigned, so a tap before then sends ZUHR. The listener
        // resolves the whole chain from the holder to the view model on each tap, so getListener()
        // and the fragment's view model must be available then.
        prayer = Prayer.ZUHR;

        // A click sends this row's prayer to the main screen, which opens its alarm settings.
        layout.setOnClickListener(v -> this.parentHolder.adapter.getListener().fragment.getViewModel().getPrayerClicked().send(this.prayer));
    }
}
