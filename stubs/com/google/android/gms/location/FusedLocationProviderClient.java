// Stand-in for Play services' fused location provider (it needs the Play services app): answers
// from the platform LocationManager. The last fix is the newest last-known fix of the enabled
// providers; a current fix is that one when it is young enough, else a single fresh fix from the
// provider that suits the request's priority. Canceling the token ends the request.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.CancellationSignal;

import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.TaskExecutors;

import java.util.Arrays;
import java.util.List;

public class FusedLocationProviderClient {
    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        // The task is already complete when it is returned here; the library completes it
        // asynchronously.
        source.trySetResult(lastKnown());
        return source.getTask();
    }

    public Task<Location> getCurrentLocation(CurrentLocationRequest request, CancellationToken token) {
        TaskCompletionSource<Location> source = token != null ? new TaskCompletionSource<>(token) : new TaskCompletionSource<>();
        Location last = lastKnown();
        String provider = providerFor(request.getPriority());
        if (last != null && System.currentTimeMillis() - last.getTime() <= request.getMaxUpdateAgeMillis()) {
            source.trySetResult(last);
        } else if (provider == null) {
            source.trySetResult(null);
        } else {
            CancellationSignal signal = new CancellationSignal();
            if (token != null) token.onCanceledRequested(signal::cancel);
            LocationManagerCompat.getCurrentLocation(manager, provider, signal, TaskExecutors.MAIN_THREAD, source::trySetResult);
        }
        return source.getTask();
    }

    @SuppressLint("MissingPermission")
    private Location lastKnown() {
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
        }
        return newest;
    }

    private String providerFor(int priority) {
        List<String> order = priority == Priority.PRIORITY_HIGH_ACCURACY
                ? Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.FUSED_PROVIDER, LocationManager.NETWORK_PROVIDER)
                : Arrays.asList(LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER, LocationManager.GPS_PROVIDER);
        List<String> enabled = manager.getProviders(true);
        for (String provider : order) {
            if (enabled.contains(provider)) return provider;
        }
        return null;
    }
}
