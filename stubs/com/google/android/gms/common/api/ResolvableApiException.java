// Stand-in for Play services' ResolvableApiException: a failed call with the PendingIntent that
// lets the user fix its cause.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public class ResolvableApiException extends ApiException {
    private final PendingIntent resolution;

    /**
     * Built here from a code and a PendingIntent; the library builds it from a Status and also
     * offers startResolutionForResult.
     */
    public ResolvableApiException(int statusCode, PendingIntent resolution) {
        super(statusCode);
        this.resolution = resolution;
    }

    public PendingIntent getResolution() { return resolution; }
}
