/*
 * Shows the day's prayers as a vertical timeline of rows. Each row gets the prayer name, its time
 * and a dot image. The dot's shape depends on position: top for the first row, bottom for the
 * last, center otherwise. Its style depends on state: current or next rows are highlighted,
 * expired rows are dimmed to 40 percent opacity, and the others are shown in full. Rows come from
 * the public prayers list; the adapter itself never adds to it.
 */
package app.calendar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.welredex.islamprayertime.R;
import com.welredex.islamprayertime.view.TimeTextView;

import java.util.ArrayList;

import app.prayer3.PrayerDto;

public final class PrayerListAdapter extends RecyclerView.Adapter {
    /**
     * Holds PrayerDto items by position. Both the row count and the last-row test read its size,
     * so changes need an adapter notification to keep the rows in step.
     */
    public final ArrayList prayers = new ArrayList<>();

    public PrayerListAdapter(Context context) {
    }

    @Override
    public final int getItemCount() {
        return prayers.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        PrayerViewHolder prayerViewHolder = (PrayerViewHolder) viewHolder;
        PrayerDto prayerDto = (PrayerDto) prayers.get(index);
        // Colour int 0 is fully transparent; it is applied as the title's background tint on every
        // bind.
        ColorStateList tint = ColorStateList.valueOf(0);
        AppCompatTextView titleText = prayerViewHolder.titleText;
        titleText.setBackgroundTintList(tint);
        titleText.setText(prayerDto.displayName);
        TimeTextView timeText = prayerViewHolder.timeText;
        timeText.amPmScale = 0.75F;
        timeText.setTime(prayerDto.time);
        AppCompatImageView dotImage = prayerViewHolder.dotImage;
        boolean isExpired = prayerDto.isExpired;
        boolean isNext = prayerDto.isNext;
        boolean isCurrent = prayerDto.isCurrent;
        // first, last and middle rows use different dot shapes
        if (index == 0) {
            if (!isCurrent && !isNext) {
                if (isExpired) {
                    dotImage.setImageResource(R.drawable.dot_top_disabled);
                    titleText.setAlpha(0.4F);
                    timeText.setAlpha(0.4F);
                } else {
                    dotImage.setImageResource(R.drawable.dot_top_enabled);
                    titleText.setAlpha(1.0F);
                    timeText.setAlpha(1.0F);
                }
            } else {
                dotImage.setImageResource(R.drawable.dot_top_current);
                titleText.setAlpha(1.0F);
                timeText.setAlpha(1.0F);
            }
        } else if (index == prayerViewHolder.adapter.getItemCount() - 1) {
            if (!isCurrent && !isNext) {
                if (isExpired) {
                    dotImage.setImageResource(R.drawable.dot_bottom_disabled);
                    titleText.setAlpha(0.4F);
                    timeText.setAlpha(0.4F);
                } else {
                    dotImage.setImageResource(R.drawable.dot_bottom_enabled);
                    titleText.setAlpha(1.0F);
                    timeText.setAlpha(1.0F);
                }
            } else {
                dotImage.setImageResource(R.drawable.dot_bottom_current);
                titleText.setAlpha(1.0F);
                timeText.setAlpha(1.0F);
            }
        } else if (!isCurrent && !isNext) {
            if (isExpired) {
                dotImage.setImageResource(R.drawable.dot_center_disabled);
                titleText.setAlpha(0.4F);
                timeText.setAlpha(0.4F);
            } else {
                dotImage.setImageResource(R.drawable.dot_center_enabled);
                titleText.setAlpha(1.0F);
                timeText.setAlpha(1.0F);
            }
        } else {
            dotImage.setImageResource(R.drawable.dot_center_current);
            titleText.setAlpha(1.0F);
            timeText.setAlpha(1.0F);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still passed so the layout params are resolved.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_bottom_sheet_prayer, viewGroup, false);
        return new PrayerViewHolder(this, itemView);
    }
}
