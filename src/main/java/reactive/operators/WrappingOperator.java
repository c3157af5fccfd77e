/*
 * Subscribes each observer to the upstream through a ForwardingObserver of kind 0. The observer
 * sees the same signals but disposes through the wrapper rather than through the upstream's own
 * disposable.
 */
package reactive.operators;

import app.geo.Observer;
import app.geo.Single;
import app.geo.SingleSource;

public final class WrappingOperator extends AbstractUpstreamOperator {
    public WrappingOperator(Single upstream) {
        super(upstream);
    }

    @Override
    public void subscribeActual(Observer observer) {
        ForwardingObserver od = new ForwardingObserver(observer, 0);
        SingleSource upstream = this.upstream;
        ((Single) upstream).subscribe(od);
    }
}
