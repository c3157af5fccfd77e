/*
 * Feeds a single device location from the fused location provider into an RxJava Single. Kind 0
 * asks for a current fix, and any other kind reads the last known location. Both kinds first check
 * permission and then whether location is enabled, and fail with a specific exception if either
 * check fails. A successful result goes to a LocationResultHandler wrapped in
 * CallbackSuccessListener. Failure and cancellation become RequestFailedException and
 * RequestCancelledException. Kind 0 stores its cancellation token source on the repository, where
 * TaskRunnable kind 0 can cancel the pending request.
 */
package app.location;

import android.location.Location;

import app.permission.PermissionChecker;
import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.welredex.data.location.exception.LocationDisabledException;
import com.welredex.data.location.exception.MissingPermissionException;
import com.welredex.data.location.exception.RequestCancelledException;
import com.welredex.data.location.exception.RequestFailedException;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import java.util.concurrent.Executor;

public final class CurrentLocationRequester implements SingleOnSubscribe<Location> {
    public final int kind;
    public final LocationRepository owner;

    public CurrentLocationRequester(LocationRepository locationRepository, int i) {
        this.kind = i;
        this.owner = locationRepository;
    }

    @Override
    public final void subscribe(SingleEmitter<Location> emitter) {
        LocationRepository repository = this.owner;
        switch (this.kind) {
            case 0:
                {
                    // Permission is checked before the enabled state, so when both checks would
                    // fail the error is MissingPermissionException.
                    PermissionChecker permissionChecker = (PermissionChecker) repository.permissionChecker;
                    if (!permissionChecker.hasLocationPermission()) {
                        emitter.onError(new MissingPermissionException());
                    } else if (!permissionChecker.isLocationEnabled2()) {
                        emitter.onError(new LocationDisabledException());
                    } else {
                        // Each subscription replaces any earlier token source on the repository.
                        // After that, only the latest request can be cancelled through that field.
                        CancellationTokenSource tokenSource = repository.cancellationTokenSource = new CancellationTokenSource();
                        FusedLocationProviderClient client = repository.locationClient;
                        // Accepts a cached fix up to 10 seconds old and uses low-power accuracy.
                        // The duration of Long.MAX_VALUE sets no limit of its own, so completion
                        // is left to the provider or to cancelling the token.
                        CurrentLocationRequest request = new CurrentLocationRequest.Builder()
                                .setMaxUpdateAgeMillis(10000L)
                                .setPriority(Priority.PRIORITY_LOW_POWER)
                                .setDurationMillis(Long.MAX_VALUE)
                                .build();
                        CancellationToken token = tokenSource.getToken();
                        // Cancelling the token ends the request.
                        Task<Location> task = client.getCurrentLocation(request, token);
                        // This branch uses handler kind 1 (no fix is an error); the other uses
                        // kind 0. Failure and cancellation end the stream with an error either way.
                        LocationResultHandler callback = new LocationResultHandler(emitter, 1);
                        CallbackSuccessListener successListener = new CallbackSuccessListener(1, callback);
                        // The success, failure and cancel listeners all run on the main thread, so
                        // the emitter is signalled there whatever thread subscribed.
                        Executor executor = TaskExecutors.MAIN_THREAD;
                        task.addOnSuccessListener(executor, successListener);
                        task.addOnFailureListener(executor, e -> emitter.onError(new RequestFailedException(e)));
                        task.addOnCanceledListener(executor, () -> emitter.onError(new RequestCancelledException()));
                    }
                    return;
                }
            default:
                {
                    PermissionChecker permissionChecker = (PermissionChecker) repository.permissionChecker;
                    if (!permissionChecker.hasLocationPermission()) {
                        emitter.onError(new MissingPermissionException());
                    } else if (!permissionChecker.isLocationEnabled2()) {
                        emitter.onError(new LocationDisabledException());
                    } else {
                        FusedLocationProviderClient client = repository.locationClient;
                        // No cancellation token is stored for this request. Its result goes to the
                        // kind 0 handler unchanged.
                        Task<Location> task = client.getLastLocation();
                        LocationResultHandler callback = new LocationResultHandler(emitter, 0);
                        CallbackSuccessListener successListener = new CallbackSuccessListener(0, callback);
                        Executor executor = TaskExecutors.MAIN_THREAD;
                        task.addOnSuccessListener(executor, successListener);
                        task.addOnFailureListener(executor, e -> emitter.onError(new RequestFailedException(e)));
                        task.addOnCanceledListener(executor, () -> emitter.onError(new RequestCancelledException()));
                    }
                    return;
                }
        }
    }
}
