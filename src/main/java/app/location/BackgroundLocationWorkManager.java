/*
 * Schedules and cancels one periodic WorkManager job that runs BackgroundLocationUpdateWorker.
 * startWork and stopWork both identify that job by the same unique work name. Each method gets
 * WorkManager from the stored context. If that throws IllegalStateException, as it does when
 * WorkManager is not initialised, the error is reported only when the app config enables error
 * reporting.
 */
package app.location;

import android.content.Context;
import android.util.Log;

import com.welredex.data.location.BackgroundLocationUpdateWorker;

import java.util.concurrent.TimeUnit;

import config.AppConfig;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

import reporting.ErrorReporter;

public final class BackgroundLocationWorkManager implements KoinComponent {
    public final Context context;

    @Override
    public final Koin getKoin() {
        throw null;
    }

    public BackgroundLocationWorkManager(Context context) {
        this.context = context;
    }

    public final void startWork() {
        Context appContext = this.context;
        Log.d("BackgroundLocationWorkManager", "startWork");
        try {
            WorkManager instance = WorkManager.getInstance(appContext);
            TimeUnit unit = TimeUnit.MINUTES;
            // The job repeats every 90 minutes with a 30-minute flex window, so each run may start
            // anywhere in the last 30 minutes of its period.
            PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(BackgroundLocationUpdateWorker.class, 90L, unit, 30L, unit);
            builder.addTag("TAG_LOCATION_UPDATE_WORK");
            // KEEP leaves an already scheduled job with this name untouched, so repeated calls
            // neither reset its timing nor add a second job. The first run waits out the 90-minute
            // initial delay.
            instance.enqueueUniquePeriodicWork("LOCATION_UPDATE_WORK_NAME", ExistingPeriodicWorkPolicy.KEEP, builder.setInitialDelay(90L, unit).build());
        } catch (IllegalStateException e) {
            if (AppConfig.isErrorReportingEnabled(appContext)) {
                ErrorReporter.getInstance().report(new Exception("Error starting WorkManager: " + e));
            }
        }
    }

    /**
     * Cancels by the unique name that startWork uses, whatever tags the job carries.
     */
    public final void stopWork() {
        Context appContext = this.context;
        Log.d("BackgroundLocationWorkManager", "stopWork");
        try {
            WorkManager instance = WorkManager.getInstance(appContext);
            // Cancellation runs on WorkManager's task executor rather than inline.
            instance.cancelUniqueWork("LOCATION_UPDATE_WORK_NAME");
        } catch (IllegalStateException e) {
            if (AppConfig.isErrorReportingEnabled(appContext)) {
                ErrorReporter.getInstance().report(new Exception("Error stopping WorkManager: " + e));
            }
        }
    }
}
