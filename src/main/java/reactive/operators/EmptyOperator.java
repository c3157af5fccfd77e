/*
 * Completable subclass that declares no members of its own and inherits all of its behaviour.
 */
package reactive.operators;

import app.geo.Completable;

public final class EmptyOperator extends Completable {

}
