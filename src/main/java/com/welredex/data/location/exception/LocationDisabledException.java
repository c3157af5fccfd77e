/*
 * Location error subtype with no extra data; its class alone identifies the case.
 */
package com.welredex.data.location.exception;

public final class LocationDisabledException extends LocationException {

}
