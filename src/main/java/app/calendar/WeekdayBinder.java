/*
 * Fills the weekday header of each calendar month with narrow day names in the device locale,
 * taking their order from the controller's daysOfWeek list.
 */
package app.calendar;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.time.DayOfWeek;
import java.time.format.TextStyle;
import java.util.Iterator;
import java.util.Locale;

import androidx.core.view.ViewGroupKt;

import com.kizitonwose.calendar.core.CalendarMonth;
import com.kizitonwose.calendar.view.MonthHeaderFooterBinder;
import com.kizitonwose.calendar.view.ViewContainer;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class WeekdayBinder implements MonthHeaderFooterBinder {
    public final CalendarController state;

    public WeekdayBinder(CalendarController calendarController) {
        this.state = calendarController;
    }

    @Override
    public final ViewContainer create(View view) {
        return new WeekdaysViewHolder(view);
    }

    @Override
    public final void bind(ViewContainer container, Object data) {
        WeekdaysViewHolder weekdaysViewHolder = (WeekdaysViewHolder) container;
        CalendarMonth month = (CalendarMonth) data;
        View view = weekdaysViewHolder.view;
        // the weekday labels are filled only once per header view
        if (view.getTag() == null) {
            // The month is stored as the tag only to mark the view as filled; the names don't
            // depend on the month, so a reused header keeps its labels.
            view.setTag(month.getYearMonth());
            Sequence children = ViewGroupKt.getChildren(weekdaysViewHolder.weekdaysLayout);
            int i = 0;
            // Each text child of the weekdays row takes the name at its own index, so daysOfWeek
            // needs at least as many entries as there are labels. Narrow style gives single
            // letters, such as M for Monday in English.
            for (Iterator iterator = SequencesKt.filterIsInstance(children, AppCompatTextView.class).iterator(); iterator.hasNext();) {
                Object next = iterator.next();
                int i2 = i + 1;
                // Guards the index counter against overflow; it only trips past Integer.MAX_VALUE
                // children.
                if (i < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                ((AppCompatTextView) next)
                        .setText(((DayOfWeek) state.daysOfWeek.get(i)).getDisplayName(TextStyle.NARROW, Locale.getDefault()));
                i = i2;
            }
        }
    }
}
