/*
 * Wraps an RxJava Action. Kind 0 cancels the current-location request whose
 * CancellationTokenSource CurrentLocationRequester kind 0 stored on the LocationRepository. Other
 * kinds do nothing.
 */
package app.location;

import com.google.android.gms.tasks.CancellationTokenSource;

import io.reactivex.rxjava3.functions.Action;

public final class TaskRunnable implements Action {
    public final int kind;
    public final Object target;

    public TaskRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    AutoLocationManager manager = (AutoLocationManager) this.target;
                    LocationRepository repository = manager.locationRepository;
                    try {
                        CancellationTokenSource tokenSource = repository.cancellationTokenSource;
                        // When no token source has been stored the field is null and nothing is
                        // cancelled. Any exception from cancel is swallowed, so this action never
                        // throws.
                        if (tokenSource != null) {
                            tokenSource.cancel();
                        }
                    } catch (Exception e) {}
                    return;
                }
        }
    }
}
