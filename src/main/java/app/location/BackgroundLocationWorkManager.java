package app.location;

import android.content.Context;
import android.util.Log;

import com.welredex.data.location.BackgroundLocationUpdateWorker;

import java.util.concurrent.TimeUnit;

import app.work.support.a0_2;
import app.work.support.d0_2;
import app.work.support.z_2;
import n2.g0_2;

public final class BackgroundLocationWorkManager implements fe.a_2 {
    public final Context context;

    @Override
    public final ee.a_2 getKoin() {
        throw null;
    }

    public BackgroundLocationWorkManager(Context context) {
        this.context = context;
    }

    public final void startWork() {
        Context appContext = this.context;
        Log.d("BackgroundLocationWorkManager", "startWork");
        try {
            g0_2 instance = g0_2.i(appContext);
            TimeUnit unit = TimeUnit.MINUTES;
            // Both 90 and 30 are in minutes, through the shared unit.
            d0_2 builder = new z_2(BackgroundLocationUpdateWorker.class, 90L, unit, 30L, unit);
            builder.c.add("TAG_LOCATION_UPDATE_WORK");
            // stopWork cancels by this same unique name, so the two strings must stay equal.
            instance.h("LOCATION_UPDATE_WORK_NAME", (a0_2) ((z_2) builder.d(90L, unit)).a());
        } catch (IllegalStateException e) {
            if (t7.g_2.y(appContext)) {
                p7.d_2.a().b(new Exception("Error starting WorkManager: " + e));
            }
        }
    }

    public final void stopWork() {
        Context appContext = this.context;
        Log.d("BackgroundLocationWorkManager", "stopWork");
        try {
            g0_2 instance = g0_2.i(appContext);
            // Cancellation is handed to instance.B rather than run inline.
            w2.c_2 cancelTask = new w2.c_2(instance, "LOCATION_UPDATE_WORK_NAME", true);
            instance.B.a(cancelTask);
        } catch (IllegalStateException e) {
            if (t7.g_2.y(appContext)) {
                p7.d_2.a().b(new Exception("Error stopping WorkManager: " + e));
            }
        }
    }
}
