// Stand-in for the crash-reporting service (Firebase Crashlytics), which needs Google's servers.
// It keeps the calls the app makes and writes each reported error to the log.
package reporting

import android.util.Log

class ErrorReporter private constructor() {

    fun report(throwable: Throwable) {
        Log.e(TAG, "reported", throwable)
    }

    fun recordException(throwable: Throwable) = report(throwable)

    companion object {
        private const val TAG = "ErrorReporter"
        private val INSTANCE = ErrorReporter()

        @JvmStatic
        fun getInstance(): ErrorReporter = INSTANCE

        @JvmStatic
        fun instance(): ErrorReporter = INSTANCE
    }
}
