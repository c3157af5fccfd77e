/*
 * One subscriber with two modes: mode 0 keeps only items that pass a ValuePredicate, and any other
 * mode maps each item through a ResultConsumer and rejects null results. The push path (onNext)
 * and the pull path (poll, used under fusion) apply the same function, so the result is the same
 * whichever path the downstream uses. A function that throws in onNext disposes the upstream and
 * ends the stream with that error.
 */
package reactive.operators;

import app.geo.Observer;

import extensions.NavControllerExt;

import functions.ResultConsumer;
import functions.ValuePredicate;

import observers.BasicFuseableSubscriber;

import java.util.Objects;

public final class FilterMapSubscriber extends BasicFuseableSubscriber {
    public final Object function;
    public final int mode;

    @Override
    public Object poll() {
        Object apply;
        switch (this.mode) {
            case 0:
                ValuePredicate valuePredicate;
                // Keeps polling until an item passes or the queue runs dry, and drops each failing
                // item. With queue 1, 2, 3 and an "is even" test it returns 2 and leaves 3 queued.
                do {
                    apply = this.queue.poll();
                    if (apply == null) break;
                    valuePredicate = (ValuePredicate) this.function;
                } while (!valuePredicate.test(apply));
                return apply;
            default:
                apply = this.queue.poll();
                ResultConsumer mapper = (ResultConsumer) this.function;
                // A null poll means the queue is empty and is returned as is. A null result from
                // the mapper throws NullPointerException with this message, and that exception
                // reaches whoever called poll.
                return apply != null ? Objects.requireNonNull(mapper.apply(apply), "The mapper function returned a null value.") : null;
        }
    }

    @Override
    public int requestFusion() {
        switch (this.mode) {
            case 0:
                // Both modes answer the fusion request the same way, by handing it to the base
                // class's transitiveFusion.
                return this.transitiveFusion();
            default:
                return this.transitiveFusion();
        }
    }

    @Override
    public void onNext(Object t) {
        switch (this.mode) {
            case 0:
                // A null item only signals that values are ready to poll, so it is passed on.
                if (t == null) {
                    downstream.onNext(null);
                    return;
                }
                try {
                    // An item that fails the test is dropped without any signal to the downstream.
                    if (!((ValuePredicate) this.function).test(t)) {
                        return;
                    }
                } catch (Throwable e) {
                    NavControllerExt.throwIfFatal(e);
                    upstream.dispose();
                    onError(e);
                    return;
                }
                downstream.onNext(t);
                return;
            default:
                // In map mode, items that arrive after done are ignored.
                if (!done) {
                    // A null item only signals that values are ready to poll, so it is passed on.
                    if (t == null) {
                        downstream.onNext(null);
                        return;
                    }
                    Object mapped;
                    try {
                        mapped = ((ResultConsumer) this.function).apply(t);
                        // A null mapping result is turned into an exception here, so the catch
                        // below ends the stream instead of passing null downstream.
                        Objects.requireNonNull(mapped, "The mapper function returned a null value.");
                    } catch (Throwable e) {
                        NavControllerExt.throwIfFatal(e);
                        upstream.dispose();
                        onError(e);
                        return;
                    }
                    downstream.onNext(mapped);
                }
                return;
        }
    }


    public FilterMapSubscriber(Observer downstream, Object function, int mode) {
        super(downstream);
        this.mode = mode;
        this.function = function;
    }


}
