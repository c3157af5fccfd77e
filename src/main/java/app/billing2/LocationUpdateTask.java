/*
 * Runs as an Rx Action that does something only for type 1: it logs a debug message under the
 * BackgroundLocationUpdateWorker tag. Every other type returns without any effect.
 */
package app.billing2;

import android.util.Log;

import io.reactivex.rxjava3.functions.Action;

public final class LocationUpdateTask implements Action {
    // Selects which of the bundled behaviours run() performs.
    public final int type;

    public LocationUpdateTask(int type) {
        this.type = type;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 1:
                Log.d("BackgroundLocationUpdateWorker", "got new location");
                return;
            default:
                return;
        }
    }
}
