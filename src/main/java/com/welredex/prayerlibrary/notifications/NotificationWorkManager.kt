/*
 * Defines a WorkManager worker that sends an explicit broadcast to NotificationReceiver with the
 * reschedule action and then always reports success. The outer class only holds a context and an
 * empty companion.
 */
package com.welredex.prayerlibrary.notifications

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import org.koin.core.component.KoinComponent

internal class NotificationWorkManager(private val context: Context) : KoinComponent {

    companion object

    class WidgetUpdateWorker(private val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

        override fun doWork(): Result {
            Log.d("NotificationWorkManager", "doWork()")

            val intent = Intent(context, NotificationReceiver::class.java)
            // The receiver returns on this action without scheduling anything.
            intent.action = "NOTIFICATION_ACTION_RESCHEDULE"
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.sendBroadcast(intent)

            return Result.success()
        }
    }
}
