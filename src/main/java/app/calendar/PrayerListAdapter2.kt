/*
 * Shows a list of prayers with their time, alarm state and active weekdays in a RecyclerView.
 * Callers fill `prayers`, set `offToday` and notify the adapter. `onCreateViewHolder` inflates one
 * row layout and wraps it in a `PrayerItemViewHolder`, and `onBindViewHolder` then styles that row
 * from the `PrayerDto` at its position. The highlight color and the two "off" strings are resolved
 * once, during construction. The color comes from `AppPreferences` through the global Koin
 * container, so Koin must be started before the adapter is created.
 */
package app.calendar

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.AdjustmentType
import app.prayer3.PrayerDto
import com.welredex.islamprayertime.R
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.context.GlobalContext
import app.preferences.AppPreferences

/**
 * There is a single view type, so every holder passed to onBindViewHolder is a
 * PrayerItemViewHolder built by onCreateViewHolder.
 */
class PrayerListAdapter2 constructor(context: Context, val listener: PrayerListHolder) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    KoinComponent {

    override fun getItemCount() = prayers.size

    /**
     * Makes the `get<AppPreferences>()` in the highlightColor initializer resolve from the
     * application-wide Koin instance.
     */
    override fun getKoin(): Koin = GlobalContext.get()

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder, position: Int
    ) {
        // Read once per bind and applied to every row, so a change to offToday only shows after
        // the rows are bound again, for example by notifyDataSetChanged.
        val isOffToday = offToday
        // The cast holds only because onCreateViewHolder always builds this type. Inside the
        // nested `with`, unqualified names resolve first against the PrayerDto and then against
        // the holder.
        with(holder as PrayerItemViewHolder) {
            with(prayers[position]) {
                holder.prayer = this.prayer

                // All seven day labels and the alarm icon share one color. On/off state is shown
                // purely through alpha further down.
                adapter.highlightColor.let {
                    sundayText.setTextColor(it)
                    mondayText.setTextColor(it)
                    tuesdayText.setTextColor(it)
                    wednesdayText.setTextColor(it)
                    thursdayText.setTextColor(it)
                    fridayText.setTextColor(it)
                    saturdayText.setTextColor(it)
                    // imageTintList takes a ColorStateList, so the single color int is wrapped.
                    ColorStateList.valueOf(it).also { tint ->
                        alarmIcon.imageTintList = tint
                    }
                }

                prayerNameText.text = displayName
                // This local copy is what the OFFSET branch below null-checks with `?.let`.
                val time = this.time

                prayerTimeText.apply {
                    padHours = true
                    amPmScale = .6f
                    setTime(time)
                }
                when {
                    // Priority order: a day switched off dims everything to .25. Otherwise, an
                    // enabled alarm shows the icon and time fully opaque with the name at .6. Any
                    // other case dims everything.
                    isOffToday -> {
                        alarmIcon.alpha = .25f
                        prayerTimeText.alpha = .25f
                        prayerNameText.alpha = .25f
                    }
                    alarmEnabled -> {
                        alarmIcon.alpha = 1f
                        prayerTimeText.alpha = 1f
                        prayerNameText.alpha = .6f
                    }
                    else -> {
                        alarmIcon.alpha = .25f
                        prayerTimeText.alpha = .25f
                        prayerNameText.alpha = .25f
                    }
                }

                // The message row has three cases. Alarm off entirely gives a dimmed "off". Alarm
                // off only for today under daily settings gives a fully opaque "off today".
                // Otherwise the row shows the adjusted alarm time, or is hidden for other
                // adjustment types.
                if (isOffToday || (!useDailySettings && !alarmEnabled)) {
                    alarmMessageText.apply {
                        alpha = .25f
                        text = adapter.offText
                        visibility = View.VISIBLE
                    }
                } else if (!alarmEnabled && useDailySettings) {
                    alarmMessageText.apply {
                        alpha = 1f
                        text = adapter.offTodayText
                        visibility = View.VISIBLE
                    }
                } else {
                    alarmMessageText.run {
                        when (timeAdjustType) {
                            AdjustmentType.EXACT -> {
                                alpha = 1f
                                amPmScale = .7f
                                setTime(timeExact)
                                visibility = View.VISIBLE
                            }
                            // The sum is computed only for a non-null time, e.g. 100 + 5 gives
                            // 105. `also` runs either way, so a null time reaches setTime as null.
                            AdjustmentType.OFFSET -> time?.let { (it + timeOffset) }.also {
                                alpha = 1f
                                amPmScale = .7f
                                setTime(it)
                                visibility = View.VISIBLE
                            }
                            else -> {
                                visibility = View.GONE
                            }
                        }
                    }
                }

                // The day labels use the same "off" test as the message row. With the alarm on and
                // no daily settings, all seven are opaque. Otherwise each day follows its own
                // flag, e.g. alarm off with daily settings on and only monday true leaves just
                // Monday at 1f.
                if (isOffToday || (!useDailySettings && !alarmEnabled)) {
                    sundayText.alpha = .25f
                    mondayText.alpha = .25f
                    tuesdayText.alpha = .25f
                    wednesdayText.alpha = .25f
                    thursdayText.alpha = .25f
                    fridayText.alpha = .25f
                    saturdayText.alpha = .25f
                } else if (alarmEnabled && !useDailySettings) {
                    sundayText.alpha = 1f
                    mondayText.alpha = 1f
                    tuesdayText.alpha = 1f
                    wednesdayText.alpha = 1f
                    thursdayText.alpha = 1f
                    fridayText.alpha = 1f
                    saturdayText.alpha = 1f
                } else {
                    sundayText.alpha = if (sunday) 1f else .25f
                    mondayText.alpha = if (monday) 1f else .25f
                    tuesdayText.alpha = if (tuesday) 1f else .25f
                    wednesdayText.alpha = if (wednesday) 1f else .25f
                    thursdayText.alpha = if (thursday) 1f else .25f
                    fridayText.alpha = if (friday) 1f else .25f
                    saturdayText.alpha = if (saturday) 1f else .25f
                }
            }
        }
    }

    /**
     * viewType is ignored. attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LayoutInflater.from(parent.context).inflate(
            R.layout.list_item_prayer, parent, false
        ).let {
            PrayerItemViewHolder(this, it, AdapterHolder(this@PrayerListAdapter2))
        }
    }

    /**
     * This list is owned by the adapter and mutated in place. SundialTextUpdater clears it,
     * refills it with visible prayers, then calls notifyDataSetChanged.
     */
    val prayers = ArrayList<PrayerDto>()
    /**
     * Read once at construction, so a later preference change does not recolor this adapter. It
     * requires colors to hold at least two entries.
     */
    val highlightColor = get<AppPreferences>().colors[1]
    val offText = context.getString(R.string.off)
    val offTodayText = context.getString(R.string.off_today)

    var timestamp: Long = 0
    /**
     * Applies to every row at once and is read at the start of each bind.
     */
    var offToday = false
}
