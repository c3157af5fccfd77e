/*
 * Base for operators that wrap one upstream source; subclasses subscribe to it in subscribeActual.
 */
package reactive.operators;

import app.geo.Single;
import app.geo.SingleSource;

public abstract class AbstractUpstreamOperator extends Single {
    public final SingleSource upstream;

    public AbstractUpstreamOperator(SingleSource upstream) {
        this.upstream = upstream;
    }
}
