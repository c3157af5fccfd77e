/*
 * Keeps a periodic WorkManager job that asks the widgets of WidgetProviderFive and
 * WidgetProviderFour to refresh. scheduleWidgetUpdates enqueues the job under one unique name. It
 * replaces the job only when some work under the shared tag is cancelled, blocked or failed, and
 * otherwise keeps the current schedule. Each run of WidgetUpdateWorker sends an update broadcast
 * to each provider that has widgets placed. When neither has any, the worker cancels its own
 * unique work, so scheduleWidgetUpdates must run again before widgets refresh.
 */
package com.welredex.widgets.utilities

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.welredex.widgets.providers.WidgetProviderFive
import com.welredex.widgets.providers.WidgetProviderFour
import java.util.concurrent.TimeUnit
import org.koin.core.component.KoinComponent
import app.widget.scheduler.UpdateSource

class WidgetWorkManager(private val context: Context) : KoinComponent {

    /**
     * get() blocks the calling thread until the tag query returns.
     */
    fun scheduleWidgetUpdates() {
        val workManager = WorkManager.getInstance(context)

        val existingWorkInfo = workManager
            .getWorkInfosByTag(TAG_WIDGET_UPDATE_WORK)
            .get()

        // replace the periodic work if any earlier run is stuck or stopped
        val existingWorkPolicy = run {
            for (workInfo in existingWorkInfo) {
                val workState = workInfo.state
                // Example: one ENQUEUED and one FAILED entry gives REPLACE. An empty list, or only
                // ENQUEUED, RUNNING or SUCCEEDED entries, gives KEEP, which leaves the current job
                // and its timing untouched.
                if (workState == WorkInfo.State.CANCELLED || workState == WorkInfo.State.BLOCKED || workState == WorkInfo.State.FAILED) {
                    return@run ExistingPeriodicWorkPolicy.REPLACE
                }
            }
            ExistingPeriodicWorkPolicy.KEEP
        }

        // Runs once per 15-minute period, within a 5-minute flex window at the end of each period;
        // 15 minutes is the shortest period WorkManager accepts.
        val workRequest = PeriodicWorkRequest.Builder(
            WidgetUpdateWorker::class.java,
            15,
            TimeUnit.MINUTES,
            5,
            TimeUnit.MINUTES
        )
            .addTag(TAG_WIDGET_UPDATE_WORK)
            .build()

        // KEEP and REPLACE act on this unique name, which the worker also cancels; the tag only
        // feeds the state check above.
        workManager.enqueueUniquePeriodicWork(
            WIDGET_UPDATE_WORK_NAME,
            existingWorkPolicy,
            workRequest
        )
    }

    /**
     * Returns success on every run, even when no broadcast is sent, so WorkManager never retries a
     * run.
     */
    class WidgetUpdateWorker(private val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
        override fun doWork(): ListenableWorker.Result {
            var isUpdated = false

            // Check for WidgetProviderFive
            val appWidgetManagerFive = AppWidgetManager.getInstance(context)
            val widgetComponentFive = ComponentName(context, WidgetProviderFive::class.java)
            // An empty array means no widget of this provider is placed, and nothing is sent for
            // it.
            val widgetIdsFive = appWidgetManagerFive.getAppWidgetIds(widgetComponentFive)
            if (widgetIdsFive.isNotEmpty()) {
                // The explicit intent targets the provider class and carries the ids, so only
                // those widgets are updated.
                val intent = Intent(context, WidgetProviderFive::class.java).apply {
                    action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIdsFive)
                    // Passed as an ordinal. Reordering UpdateSource changes what receivers
                    // read.
                    putExtra(WIDGET_UPDATE_SOURCE_KEY, UpdateSource.WORK_MANAGER.ordinal)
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
                    putExtra(WIDGET_UPDATE_SOURCE_KEY, UpdateSource.WORK_MANAGER.ordinal)
                }
                context.sendBroadcast(intent)
                isUpdated = true
            }

            // no widgets left to update, stop the periodic work
            if (!isUpdated) {
                // Cancelling by name stops later periodic runs; this run still returns success.
                WorkManager.getInstance(context).cancelUniqueWork(WIDGET_UPDATE_WORK_NAME)
            }

            return ListenableWorker.Result.success()
        }
    }

    companion object {
        /**
         * The tag is read back to choose the policy, the name identifies the single periodic job,
         * and the source key names the extra that carries the UpdateSource ordinal.
         */
        private const val TAG_WIDGET_UPDATE_WORK = "TAG_WIDGET_UPDATE_WORK"
        private const val WIDGET_UPDATE_WORK_NAME = "WIDGET_UPDATE_WORK_NAME"
        private const val WIDGET_UPDATE_SOURCE_KEY = "widgets_WIDGET_UPDATE_SOURCE"
    }
}
