// Stand-ins for Play services' ApiException and ResolvableApiException: a failed call's status
// code and, for the resolvable kind, the PendingIntent that lets the user fix the cause.
package com.google.android.gms.common.api

import android.app.PendingIntent

open class ApiException(private val statusCode: Int) : Exception("$statusCode") {
    fun getStatusCode() = statusCode
}

class ResolvableApiException(statusCode: Int, val resolution: PendingIntent) : ApiException(statusCode)
