package com.welredex.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.compass.CompassModule
import app.main.AppModule
import app.network.NetworkModule
import app.permission.ExactAlarmPermissions
import app.permission.PermissionChecker
import app.prayer.PrayerTimes2
import app.prefs.PrefsModule
import app.settings.SettingsModule
import app.sound.SoundModule
import app.storage.StorageModule
import app.time.TimeModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.ZoneId
import java.time.ZonedDateTime

/** Starts the app's Koin modules with a stored place (London) and places widgets, as the launcher would. */
object WidgetTestApp {
    val app get() = RuntimeEnvironment.getApplication()
    val prefs: SharedPreferences get() = GlobalContext.get().get()
    val manager: AppWidgetManager get() = AppWidgetManager.getInstance(app)

    fun start() {
        // androidx keeps the Application of its first AndroidViewModel factory in a static field;
        // Robolectric gives each test a new Application, so the view models would get a stale one.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        stopKoin()
        startKoin {
            androidContext(app)
            modules(TimeModule, AppModule, SettingsModule, CompassModule, NetworkModule, StorageModule, PrefsModule, SoundModule,
                // not yet defined by the app's modules
                module { single<ExactAlarmPermissions> { PermissionChecker(androidContext()) } })
        }
        prefs.edit().putBoolean("LOCATION_STORAGE_INITIALIZED", true)
            .putFloat("LOCATION_STORAGE_LAT", 51.5074f).putFloat("LOCATION_STORAGE_LON", -0.1278f)
            .putString("LOCATION_STORAGE_LOCALITY", "London").putString("LOCATION_STORAGE_COUNTRY_NAME", "United Kingdom")
            .putBoolean("LOCATION_AUTO_TIME_ZONE_ENABLED", false).putString("LOCATION_ZONE_ID_CUSTOM", "Europe/London")
            .commit()
    }

    private var nextId = 100

    /** Binds a widget of [provider] as the launcher does, then sends it the system's first update. */
    fun place(provider: Class<out AppWidgetProvider>, layout: Int): Int {
        val id = nextId++
        shadowOf(manager).putWidgetInfo(id, AppWidgetProviderInfo().apply {
            this.provider = ComponentName(app, provider)
            initialLayout = layout
        })
        provider.getDeclaredConstructor().newInstance().onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        idle()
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

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun text(widgetId: Int, viewId: Int) = shadowOf(manager).getViewFor(widgetId).findViewById<TextView>(viewId).text.toString()

    fun visible(widgetId: Int, viewId: Int) = shadowOf(manager).getViewFor(widgetId).findViewById<View>(viewId).visibility == View.VISIBLE

    /** Today's times at the stored place, as the widgets compute them. */
    fun times() = PrayerTimes2(app, ZonedDateTime.now(ZoneId.of("Europe/London")))
}
