/*
 * Turns one CalendarEvents value into RecyclerView rows: a date header at position 0, today's
 * events right after it, then upcoming events and prayer times. The upcoming and prayer sections
 * each start with their own header row and are left out entirely when their list is empty.
 * getItemCount, getItemViewType and onBindViewHolder all derive positions from the same three list
 * sizes, so any change to the section layout must be made in all of them. While events is null the
 * list is a single header row that binding leaves untouched.
 */
package app.calendar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.hijri.CalendarEvent;
import app.hijri.CalendarEventFormatter;

import com.welredex.islamprayertime.R;

import java.util.Map;

public final class CalendarAdapter
        extends RecyclerView.Adapter
{
    public final Context context;
    /**
     * Never assigned inside this class, and every count, type and bind call reads its current
     * value.
     */
    public CalendarEvents events;
    public final ColorStateList primaryTint;
    public final ColorStateList secondaryTint;
    public final ColorStateList todayTint;

    public CalendarAdapter(Context context, int primaryColor, int secondaryColor)
    {
        this.context = context;
        primaryTint = ColorStateList.valueOf(primaryColor);
        secondaryTint = ColorStateList.valueOf(secondaryColor);
        // Fixed tint for the tab of today's event rows, unlike the two tints built from the
        // caller's colors.
        todayTint = ColorStateList.valueOf(-16711936);
    }

    /**
     * Counts the header plus today's event rows, which is also the position of the upcoming-events
     * header: 2 events today give 3, none give 1. It reads events, so it must not be called while
     * events is null.
     */
    public final int getPrayerSectionSize()
    {
        int size = 1;
        if(!events.eventsToday.isEmpty())
        {
            size = 1 + events.eventsToday.size();
        }
        return size;
    }

    /**
     * Adds the upcoming section, its header included, to the header and today's rows, giving the
     * position of the prayer header: 2 today and 3 upcoming give 3 + 4 = 7, and with both lists
     * empty it returns 1.
     */
    public final int getNextEventsStart()
    {
        int i;
        if(!events.eventsToday.isEmpty())
        {
            i = events.eventsToday.size() + 1;
        }
        else
        {
            i = 1;
        }
        if(!events.eventsNext.isEmpty())
        {
            i += events.eventsNext.size() + 1;
        }
        return i;
    }

    /**
     * Same sum as getNextEventsStart plus the prayer rows and their header when there are any: 2
     * today, 3 upcoming and 5 prayers give 3 + 4 + 6 = 13.
     */
    @Override
    public final int getItemCount()
    {
        if(events == null)
        {
            return 1;
        }
        int count;
        if(!events.eventsToday.isEmpty())
        {
            count = events.eventsToday.size() + 1;
        }
        else
        {
            count = 1;
        }
        if(!events.eventsNext.isEmpty())
        {
            count += events.eventsNext.size() + 1;
        }
        if(!events.prayerList.isEmpty())
        {
            count += events.prayerList.size() + 1;
        }
        return count;
    }

    // Rows: header, today's events, next-events header, next events, prayer header, prayers.
    @Override
    public final int getItemViewType(int i)
    {
        if(events == null)
        {
            return 0;
        }
        int todayCount = events.eventsToday.size();

        int nextCount = events.eventsNext.size();

        int prayerCount = events.prayerList.size();

        if(i == 0)
        {
            return 0;
        }
        // Positions 1 to todayCount are today's events, since no header comes before them.
        if(todayCount > 0 && i < todayCount + 1)
        {
            return 1;
        }

        if(nextCount > 0)
        {
            // With 2 events today and 3 upcoming, position 3 is the upcoming header and positions
            // 4 to 6 are upcoming events.
            if(i == getPrayerSectionSize())
            {
                return 2;
            }
            if(i < getPrayerSectionSize() + nextCount + 1)
            {
                return 3;
            }
        }
        // The prayer header comes after the upcoming section, at position 7 in that example; every
        // later position falls through to a prayer row.
        if(prayerCount > 0 && i == getNextEventsStart())
        {
            return 4;
        }
        return 5;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
    {
        // Types 2 and 4 are header rows with fixed layouts and fall through to default with
        // nothing to bind.
        switch(getItemViewType(i))
        {
            case 0:
            {
                CalendarHeaderViewHolder headerHolder = (CalendarHeaderViewHolder)viewHolder;
                CalendarEvents calendarevents = events;
                if(calendarevents == null)
                {
                    return;
                }
                headerHolder.hijriDateText.setText(calendarevents.hijriDate);
                long dayOffset = calendarevents.dayOffset;
                AppCompatTextView titleText = headerHolder.titleText;
                AppCompatTextView gregorianDateText = headerHolder.gregorianDateText;
                // More than one day away, the date replaces the relative title. INVISIBLE
                // keeps the hidden view's layout space.
                if(Math.abs(dayOffset) > 1L)
                {
                    gregorianDateText.setText(calendarevents.gregorianDate);
                    gregorianDateText.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.INVISIBLE);
                    return;
                }
                gregorianDateText.setVisibility(View.INVISIBLE);
                titleText.setVisibility(View.VISIBLE);
                CalendarAdapter adapter = headerHolder.adapter;

                // Within that range, offsets 0, 1 and -1 pick the today, tomorrow and yesterday
                // strings.
                if(dayOffset == 0L)
                {
                    titleText.setText(ContextCompat.getString(adapter.context, R.string.today));
                    return;
                }

                if(dayOffset == 1L)
                {
                    titleText.setText(ContextCompat.getString(adapter.context, R.string.tomorrow));
                    return;
                }

                if(dayOffset == -1L)
                {
                    titleText.setText(ContextCompat.getString(adapter.context, R.string.yesterday));
                    return;
                }
                titleText.setText(null);
                return;
            }

            case 1:
            {
                TodayEventViewHolder todayHolder = (TodayEventViewHolder)viewHolder;
                // Offset by one because the date header occupies position 0.
                CalendarEvent event = (CalendarEvent)events.eventsToday.get(i - 1);
                Map map = CalendarEventFormatter.eventNames;
                String text = CalendarEventFormatter.format(todayHolder.adapter.context, event);
                todayHolder.eventTodayText.setText(text);
                return;
            }

            case 3:
            {
                CalendarEventViewHolder eventHolder = (CalendarEventViewHolder)viewHolder;
                // Subtracts the rows before the upcoming section and its header: with 2 events
                // today, position 4 maps to index 0.
                CalendarNextEvent calendarnextevent = (CalendarNextEvent)events.eventsNext.get(i - getPrayerSectionSize() - 1);
                CalendarAdapter adapter = eventHolder.adapter;
                Resources resources = adapter.context.getResources();
                int numDays = calendarnextevent.numDays;
                // The day count picks the plural form of the label shown beside the number.
                String daysLabel = resources.getQuantityString(R.plurals.day_plurals, numDays);
                eventHolder.daysLabelText.setText(daysLabel);
                Map map = CalendarEventFormatter.eventNames;
                String name = CalendarEventFormatter.format(adapter.context, calendarnextevent.calendarEvent);
                eventHolder.nameText.setText(name);
                String days;
                // Pads single digits to two characters, so 7 shows as 07 and 0 as 00, while 12
                // stays 12.
                if(numDays <= 9)
                {
                    days = "0" + numDays;
                } else
                {
                    days = String.valueOf(numDays);
                }
                eventHolder.daysText.setText(days);
                eventHolder.dateText.setText(calendarnextevent.gregorianDate);
                return;
            }

            case 5:
            {
                CalendarPrayerViewHolder calendarprayerviewholder = (CalendarPrayerViewHolder)viewHolder;
                // The index is the position minus the rows before the prayer section and its
                // header. With getNextEventsStart at 7, position 8 is the first pair; its first
                // value goes to the prayer text and its second to the time.
                kotlin.Pair pair = (kotlin.Pair)events.prayerList.get(i - getNextEventsStart() - 1);
                calendarprayerviewholder.prayerText.setText((CharSequence)pair.getFirst());
                calendarprayerviewholder.timeText.setText((CharSequence)pair.getSecond());
                return;
            }

            default:
                return;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View view;
        // Cases mirror the numbers returned by getItemViewType; each layout is inflated without
        // attaching so the RecyclerView can add it itself.
        switch(i)
        {
            default:
                // An unknown view type throws the checked Exception without a throws clause; the
                // throw keyword only satisfies the compiler, since sneakyThrow never returns.
                throw CalendarAdapter.<RuntimeException>sneakyThrow(new Exception("Invalid row type"));

            case 0:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_calendar_header, viewGroup, false);
                return new CalendarHeaderViewHolder(this, view);

            case 1:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_calendar_event_today, viewGroup, false);
                return new TodayEventViewHolder(this, view);

            case 2:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_calendar_event_header_next, viewGroup, false);
                return new PlaceholderViewHolder(view, 0);

            case 3:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_calendar_event_next, viewGroup, false);
                return new CalendarEventViewHolder(this, view);

            case 4:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_calendar_event_header_prayer, viewGroup, false);
                return new PlaceholderViewHolder(view, 1);

            case 5:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_calendar_prayer, viewGroup, false);
                return new CalendarPrayerViewHolder(view);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original checked exception propagates unchanged.
        throw (T)thrown;
    }
}
