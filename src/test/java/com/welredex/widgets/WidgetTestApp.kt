/*
 * Shared setup for the widget tests. start resets the cached androidx view model factory, installs
 * a test WorkManager on a synchronous executor and stores London as the place. It must run before
 * any widget is placed. place binds a widget into the shadow AppWidgetManager and delivers its
 * first update. text and visible read back the view drawn for a widget id.
 */
package com.welredex.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import org.robolectric.Shadows.shadowOf
import start.TestApp
import start.TestApp.app

/** The app with a stored place (London), and widgets placed as the launcher places them. */
object WidgetTestApp {
    /**
     * A getter rather than a stored value, so each use asks the current test's Application for its
     * manager.
     */
    val manager: AppWidgetManager get() = AppWidgetManager.getInstance(app)

    /**
     * The reset has to come before anything creates a view model, or the stale Application would
     * already be in use.
     */
    fun start() {
        // androidx keeps the Application of its first AndroidViewModel factory in a static field;
        // Robolectric gives each test a new Application, so the view models would get a stale one.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        // runs the widgets' refresh work at once, and lets a test run the periodic one
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        // This stores London's coordinates and zone with its city and country, which the widgets
        // then draw for.
        TestApp.place(51.5074, -0.1278, "Europe/London", "London", "United Kingdom")
    }

    /**
     * The counter is never reset, so ids keep rising across tests in one process. Starting at 100
     * keeps every id above 0, the default the tests use when reading id extras.
     */
    private var nextId = 100

    /** Binds a widget of [provider] as the launcher does, then sends it the system's first update. */
    fun place(provider: Class<out AppWidgetProvider>, layout: Int): Int {
        val id = nextId++
        shadowOf(manager).putWidgetInfo(id, AppWidgetProviderInfo().apply {
            this.provider = ComponentName(app, provider)
            initialLayout = layout
        })
        // The provider needs a no-argument constructor. Calling onReceive directly makes only this
        // provider draw, and idle runs any work it posts before the id is returned.
        provider.getDeclaredConstructor().newInstance().onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        TestApp.idle()
        return id
    }

    /**
     * Robolectric hands an explicit broadcast to every manifest receiver whose filter has its
     * action, so an update meant for one provider would reach all eight; the device delivers it
     * to the named one only. Leaves only [providers] registered.
     */
    fun onlyProviders(vararg providers: Class<out AppWidgetProvider>) =
        shadowOf(app).registeredReceivers.map { it.broadcastReceiver }
            .filter { it is AppWidgetProvider && it.javaClass !in providers }
            .forEach { app.unregisterReceiver(it) }

    /**
     * This reads the widget's most recently drawn view, comparing texts as Strings.
     */
    fun text(widgetId: Int, viewId: Int) = shadowOf(manager).getViewFor(widgetId).findViewById<TextView>(viewId).text.toString()

    fun visible(widgetId: Int, viewId: Int) = shadowOf(manager).getViewFor(widgetId).findViewById<View>(viewId).visibility == View.VISIBLE
}
