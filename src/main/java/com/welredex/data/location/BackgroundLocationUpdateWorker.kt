/*
 * Runs a background location refresh when WorkManager starts the worker. If the app holds both
 * location and background-location permission, it starts a location request on the IO scheduler
 * and hands each result and error to its consumers on the main thread. Otherwise it turns
 * automatic location off. Dependencies come from Koin's global context when the worker is
 * constructed.
 */
package com.welredex.data.location

import android.content.Context
import android.util.Log

import androidx.work.Worker
import androidx.work.WorkerParameters

import app.permission.ExactAlarmPermissions
import app.permission.PermissionChecker

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext

import app.location.AutoLocationManager
import app.location.LocationProvider
import app.location.LogErrorConsumer

import app.billing2.LocationUpdateTask


class BackgroundLocationUpdateWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams), KoinComponent {
    private val locationProvider: LocationProvider = GlobalContext.get().get<LocationProvider>()
    private val permissionChecker = GlobalContext.get().get<ExactAlarmPermissions>()

    /**
     * Holds the subscription from this instance's last run, and the next doWork disposes it before
     * starting a new request.
     */
    private var disposables: Disposable = Disposable.empty()

    override fun doWork(): Result {
        Log.d("BackgroundLocationUpdateWorker", "doWork")
        disposables.dispose()
        val checker = permissionChecker as PermissionChecker
        val hasLocationPermission = checker.hasLocationPermission()
        if (hasLocationPermission && checker.hasBackgroundLocation()) {
            // The argument 3600000L equals one hour if read as milliseconds.
            val locationUpdates = (locationProvider as AutoLocationManager).locateWithTimeout(3600000L)
                .subscribeOn(Schedulers.io())
            disposables = locationUpdates.observeOn(AndroidSchedulers.mainThread())
                .subscribe(LocationUpdateTask(1), LogErrorConsumer.SINK_0)
        } else {
            (locationProvider as AutoLocationManager).setAutoLocationEnabled(false)
        }
        // Success is returned at once, before the subscription emits, so the result does not show
        // whether a location was obtained.
        return Result.success()
    }

    /**
     * Returns the same global context the fields above are resolved from.
     */
    override fun getKoin(): Koin {
        return GlobalContext.get()
    }
}
