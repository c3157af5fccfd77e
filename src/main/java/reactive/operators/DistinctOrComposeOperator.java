/*
 * Places a wrapper between the upstream and the incoming observer, chosen by kind: kind 0 drops
 * items whose key repeats, and any other kind uses a ReduceSubscriber. The two untyped params are
 * cast only at subscribe time, to match the kind.
 */
package reactive.operators;

import com.google.android.gms.internal.ads.al1;

import app.geo.Single;
import app.geo.SingleSource;
import app.geo.Observer;

import functions.ResultConsumer;
import functions.Task;
import functions.ValueCallback;

import observers.ReduceSubscriber;

public final class DistinctOrComposeOperator extends AbstractUpstreamOperator {
    public final Object param1;
    public final Object param2;
    public final int kind;

    @Override
    public void subscribeActual(Observer observer) {
        SingleSource upstream = this.upstream;
        switch (this.kind) {
            case 0:
                // For kind 0, param1 must be the key selector and param2 the comparer. A mismatch
                // fails with ClassCastException at subscribe, not at construction.
                al1 comparer = (al1) this.param2;
                observer = new DistinctUntilChangedSubscriber(observer, (ResultConsumer) this.param1, comparer);
                ((Single) upstream).subscribe(observer);
                break;
            default:
                // Any nonzero kind expects param1 as a ValueCallback and param2 as a Task.
                observer = new ReduceSubscriber(observer, (ValueCallback) this.param1, (Task) this.param2);
                ((Single) upstream).subscribe(observer);
                break;
        }
    }

    public DistinctOrComposeOperator(SingleSource upstream, Object param1, Object param2, int kind) {
        super(upstream);
        this.kind = kind;
        this.param1 = param1;
        this.param2 = param2;
    }
}
