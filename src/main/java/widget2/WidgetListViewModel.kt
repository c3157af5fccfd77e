/*
 * Gathers the ids of every placed home-screen widget from eight provider classes and pairs each id
 * with that provider's layout. The pairs are kept sorted by id for a widget list screen. It also
 * builds the tab tint from the stored accent colors. The widget list is fixed once the constructor
 * finishes, so widgets added to the home screen later are not picked up by this instance.
 */
package widget2

import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.res.ColorStateList
import android.graphics.Color
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.preferences.AppPreferences
import com.welredex.islamprayertime.R
import com.welredex.widgets.providers.WidgetProviderEight
import com.welredex.widgets.providers.WidgetProviderFive
import com.welredex.widgets.providers.WidgetProviderFour
import com.welredex.widgets.providers.WidgetProviderOne
import com.welredex.widgets.providers.WidgetProviderSeven
import com.welredex.widgets.providers.WidgetProviderSix
import com.welredex.widgets.providers.WidgetProviderThree
import com.welredex.widgets.providers.WidgetProviderTwo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class WidgetListViewModel(application: Application) : AndroidViewModel(application), KoinComponent {

    val widgetUpdates = MutableLiveData<List<Pair<Int, Int>>>()
    val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(application.applicationContext)
    /**
     * The app's accent palette, for the tab tint.
     */
    val themeColors: AppPreferences = get()

    // Installed widgets as (widget id, layout), sorted by widget id
    val widgets: MutableList<Pair<Int, Int>>


    var lastWidgetId : Int? = null

    /**
     * The first row whose states all match wins, so order matters: a pressed or selected tab gets
     * the accent color, and only a tab that is neither pressed nor selected falls through to gray.
     */
    fun createTintList(): ColorStateList {
        // getColors() must return at least one color; index 0 of an empty array throws.
        val themeColor   = themeColors.getColors()[0]
        val defaultColor = Color.GRAY
        val states       = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_selected),
            intArrayOf(-android.R.attr.state_selected)
        )
        val colors       = intArrayOf(
            themeColor,
            themeColor,
            defaultColor
        )
        return ColorStateList(states, colors)
    }

    init {
       // This local list shadows the property so the val is assigned exactly once, after sorting.
       val widgets = mutableListOf<Pair<Int, Int>>()

       // A provider with no placed widgets returns an empty array and adds nothing; each block
       // tags its ids with its own layout.
       appWidgetManager.getAppWidgetIds( ComponentName(application.applicationContext, WidgetProviderOne::class.java)).forEach {
           widgets.add(Pair(it, R.layout.widget_one))
       }

       appWidgetManager.getAppWidgetIds( ComponentName(application.applicationContext, WidgetProviderTwo::class.java)).forEach {
           widgets.add(Pair(it, R.layout.widget_two))
       }


       appWidgetManager.getAppWidgetIds( ComponentName(application.applicationContext, WidgetProviderThree::class.java)).forEach {
           widgets.add(Pair(it, R.layout.widget_three))
       }

       appWidgetManager.getAppWidgetIds( ComponentName(application.applicationContext, WidgetProviderFour::class.java)).forEach {
           widgets.add(Pair(it, R.layout.widget_four))
       }

       appWidgetManager.getAppWidgetIds( ComponentName(application.applicationContext, WidgetProviderFive::class.java)).forEach {
           widgets.add(Pair(it, R.layout.widget_five))
       }

       appWidgetManager.getAppWidgetIds( ComponentName(application.applicationContext, WidgetProviderSix::class.java)).forEach {
           widgets.add(Pair(it, R.layout.widget_six))
       }

       appWidgetManager.getAppWidgetIds( ComponentName(application.applicationContext, WidgetProviderSeven::class.java)).forEach {
           widgets.add(Pair(it, R.layout.widget_seven))
       }

       appWidgetManager.getAppWidgetIds( ComponentName(application.applicationContext, WidgetProviderEight::class.java)).forEach {
           widgets.add(Pair(it, R.layout.widget_eight))
       }

       // Merges the providers by id: id 12 from the third provider and id 5 from the first give
       // [(5, widget_one), (12, widget_three)].
       this.widgets = widgets.sortedBy { it.first }.toMutableList()
    }
}
