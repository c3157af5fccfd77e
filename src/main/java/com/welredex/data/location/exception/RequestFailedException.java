/*
 * Location error whose single constructor takes the exception behind the failure.
 */
package com.welredex.data.location.exception;

import androidx.annotation.NonNull;

public final class RequestFailedException extends LocationException {
    public RequestFailedException(@NonNull Exception cause) {
        super();
    }
}
