/*
 * Subclass of the checked location error that adds no fields or constructors.
 */
package com.welredex.data.location.exception;

public final class RequestCancelledException extends LocationException {

}
