/*
 * Passes an item on only when its key from keySelector differs, by Objects.equals, from the key of
 * the previous item; the first item always passes. onNext and poll share the lastValue and
 * hasValue state, so both the push path and the pull path keep the same memory of the last key.
 */
package reactive.operators;

import com.google.android.gms.internal.ads.al1;

import app.geo.Observer;

import extensions.NavControllerExt;

import functions.ResultConsumer;

import observers.BasicFuseableSubscriber;

import java.util.Objects;

public final class DistinctUntilChangedSubscriber extends BasicFuseableSubscriber {
    public final al1 comparer;
    public Object lastValue;
    public boolean hasValue;
    public final ResultConsumer keySelector;

    public DistinctUntilChangedSubscriber(Observer downstream, ResultConsumer keySelector, al1 comparer) {
        super(downstream);
        this.keySelector = keySelector;
        this.comparer = comparer;
    }

    @Override
    public Object poll() {
        // Repeated keys are skipped inside the loop while lastValue still updates. For keys A, A,
        // B it returns the first item, skips the second and returns the third; an empty queue
        // returns null.
        while (true) {
            Object value = queue.poll();
            if (value == null) {
                return null;
            }
            Object key = keySelector.apply(value);
            if (!hasValue) {
                hasValue = true;
                lastValue = key;
                return value;
            }
            Object previous = lastValue;
            if (!Objects.equals(previous, key)) {
                lastValue = key;
                return value;
            }
            lastValue = key;
        }
    }

    @Override
    public int requestFusion() {
        // Returning 0 grants no fusion, so an ObserveOnSubscriber downstream falls back to its own
        // queue and items arrive through onNext.
        return 0;
    }

    @Override
    public void onNext(Object t) {
        if (done) {
            return;
        }
        Observer downstream = this.downstream;
        try {
            // If the key selector throws, NavControllerExt.throwIfFatal sees the error first; then
            // the upstream is disposed and the stream ends with that error.
            Object key = keySelector.apply(t);
            if (hasValue) {
                Object previous = lastValue;
                boolean equal = Objects.equals(previous, key);
                // lastValue is replaced even when the keys are equal, so the next comparison uses
                // the newest key.
                lastValue = key;
                if (equal) {
                    return;
                }
            } else {
                hasValue = true;
                lastValue = key;
            }
        } catch (Throwable e) {
            NavControllerExt.throwIfFatal(e);
            upstream.dispose();
            onError(e);
            return;
        }
        downstream.onNext(t);
    }
}
