package com.welredex.data.location

import android.content.Context
import android.util.Log

import androidx.work.Worker
import androidx.work.WorkerParameters

import app.permission.ExactAlarmPermissions
import app.permission.PermissionChecker

import gc.e_2

import java.util.concurrent.atomic.AtomicReference

import app.work.support.g_2
import app.work.support.o_2
import app.work.support.p_2

import qb.c_2

import sb.b_2

import app.location.AutoLocationManager
import app.location.LocationProvider
import app.location.LogErrorConsumer

import app.billing2.LocationUpdateTask

import v2.f_2

class BackgroundLocationUpdateWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams), fe.a_2 {
    private val locationProvider: LocationProvider = f_2.n().a.b.a(LocationProvider::class) as LocationProvider
    private val permissionChecker = f_2.n().a.b.a(ExactAlarmPermissions::class) as ExactAlarmPermissions

    private var disposables: AtomicReference<*> = b_2.e()

    override fun doWork(): p_2 {
        Log.d("BackgroundLocationUpdateWorker", "doWork")
        (disposables as b_2).c()
        val checker = permissionChecker as PermissionChecker
        val hasLocationPermission = checker.hasLocationPermission()
        // Updates are requested only with both location and background location permission;
        // otherwise automatic location is turned off.
        if (hasLocationPermission && checker.hasBackgroundLocation()) {
            // 3600000 ms is one hour.
            val locationUpdates = (locationProvider as AutoLocationManager).locateWithTimeout(3600000L)
                .Y(e_2.b)
            // The new reference replaces the one handled at the start of doWork.
            disposables = yb.f_2(locationUpdates, c_2.a(), 0)
                .V(LocationUpdateTask(1), LogErrorConsumer.SINK_0)
        } else {
            (locationProvider as AutoLocationManager).setAutoLocationEnabled(false)
        }
        // Both branches return the same result.
        return o_2(g_2.c)
    }

    override fun getKoin(): ee.a_2 {
        return f_2.n()
    }
}
