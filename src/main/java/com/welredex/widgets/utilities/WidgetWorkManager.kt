package com.welredex.widgets.utilities

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.welredex.widgets.providers.WidgetProviderFive
import com.welredex.widgets.providers.WidgetProviderFour
import h1.d_2
import h1.q_2
import h1.v_2
import h1.w_2
import java.util.concurrent.TimeUnit
import org.koin.core.component.KoinComponent
import source.WidgetUpdateSource

class WidgetWorkManager(private val context: Context) : KoinComponent {

    fun scheduleWidgetUpdates() {
        val workManager = w_2.f(context)

        val existingWorkInfo = workManager
            .g(TAG_WIDGET_UPDATE_WORK)
            .get()

        // replace the periodic work if any earlier run is stuck or stopped
        val existingWorkPolicy = run {
            // One cancelled, blocked or failed entry is enough to replace the schedule. With no
            // entries, or only healthy ones, KEEP leaves a running schedule and its timing
            // untouched.
            for (workInfo in existingWorkInfo) {
                val workState = workInfo.a()
                if (workState == v_2.a_2.CANCELLED || workState == v_2.a_2.BLOCKED || workState == v_2.a_2.FAILED) {
                    return@run d_2.REPLACE
                }
            }
            d_2.KEEP
        }

        // Runs every 15 minutes, with a 5 minute flex window.
        val workRequest = q_2.a_2(
            WidgetUpdateWorker::class.java,
            15,
            TimeUnit.MINUTES,
            5,
            TimeUnit.MINUTES
        )
            .a(TAG_WIDGET_UPDATE_WORK)
            .b()

        // The unique name keeps at most one such periodic chain.
        workManager.e(
            WIDGET_UPDATE_WORK_NAME,
            existingWorkPolicy,
            workRequest
        )
    }

    /**
     * Sends one update broadcast per provider that has placed widgets. Providers without widgets
     * are skipped.
     */
    class WidgetUpdateWorker(private val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
        override fun doWork(): ListenableWorker.Result {
            var isUpdated = false

            // Check for WidgetProviderFive
            val appWidgetManagerFive = AppWidgetManager.getInstance(context)
            val widgetComponentFive = ComponentName(context, WidgetProviderFive::class.java)
            val widgetIdsFive = appWidgetManagerFive.getAppWidgetIds(widgetComponentFive)
            if (widgetIdsFive.isNotEmpty()) {
                val intent = Intent(context, WidgetProviderFive::class.java).apply {
                    action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIdsFive)
                    // Passed as an ordinal. Reordering WidgetUpdateSource changes what receivers
                    // read.
                    putExtra(WIDGET_UPDATE_SOURCE_KEY, WidgetUpdateSource.WORK_MANAGER.ordinal)
                }
                context.sendBroadcast(intent)
                isUpdated = true
            }

            // Check for WidgetProviderFour
            val appWidgetManagerFour = AppWidgetManager.getInstance(context)
            val widgetComponentFour = ComponentName(context, WidgetProviderFour::class.java)
            val widgetIdsFour = appWidgetManagerFour.getAppWidgetIds(widgetComponentFour)
            if (widgetIdsFour.isNotEmpty()) {
                val intent = Intent(context, WidgetProviderFour::class.java).apply {
                    action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIdsFour)
                    putExtra(WIDGET_UPDATE_SOURCE_KEY, WidgetUpdateSource.WORK_MANAGER.ordinal)
                }
                context.sendBroadcast(intent)
                isUpdated = true
            }

            // no widgets left to update, stop the periodic work
            if (!isUpdated) {
                // Cancels itself by unique name. Only another scheduleWidgetUpdates call restarts
                // it.
                w_2.f(context).b(WIDGET_UPDATE_WORK_NAME)
            }

            // Reports success even when nothing was updated.
            return ListenableWorker.Result.success()
        }
    }

    companion object {
        private const val TAG_WIDGET_UPDATE_WORK = "TAG_WIDGET_UPDATE_WORK"
        private const val WIDGET_UPDATE_WORK_NAME = "WIDGET_UPDATE_WORK_NAME"
        private const val WIDGET_UPDATE_SOURCE_KEY = "widgets_WIDGET_UPDATE_SOURCE"
    }
}
