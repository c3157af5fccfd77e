/*
 * Checked base exception; catching it also catches subclasses such as LocationNotFoundException.
 */
package com.welredex.data.location.exception;

public class LocationException extends Exception {

}
