package com.welredex.api;

/**
 * Response body type that declares no fields or methods of its own.
 */
public final class IpGeoLocationResponseBody {
}
