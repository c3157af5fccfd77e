/*
 * Kind 0 filters items with a ValuePredicate and kind 1 maps them with a ResultConsumer, both
 * through FilterMapSubscriber. Any other kind treats source as a Scheduler and hands a
 * CallbackRunnable with mode 18 to it instead of subscribing here.
 */
package reactive.operators;

import app.geo.Observer;
import app.geo.Scheduler;
import app.geo.Single;
import app.geo.SingleSource;

import disposables.DisposableHolder;

import functions.ResultConsumer;
import functions.ValuePredicate;

import helpers.DisposableHelper;

import tasks.CallbackRunnable;

public final class TransformOperator extends AbstractUpstreamOperator {
    public final int kind;
    public final Object source;


    @Override
    public void subscribeActual(Observer observer) {
        SingleSource upstream = this.upstream;
        switch (this.kind) {
            case 0:
                observer = new FilterMapSubscriber(observer, (ValuePredicate) this.source, 0);
                ((Single) upstream).subscribe(observer);
                break;
            case 1:
                observer = new FilterMapSubscriber(observer, (ResultConsumer) this.source, 1);
                ((Single) upstream).subscribe(observer);
                break;
            default:
                // The observer receives the SequentialDisposable before anything is scheduled, so
                // it can dispose early. DisposableHelper.replace then puts the scheduled task's
                // disposable into it.
                SequentialDisposable sd = new SequentialDisposable(observer);
                observer.onSubscribe(sd);
                DisposableHolder d = ((Scheduler) this.source).scheduleDirect(new CallbackRunnable(this, sd, 18));
                DisposableHelper.replace(sd, d);
        }
    }

    public TransformOperator(SingleSource upstream, Object source, int kind) {
        super(upstream);
        this.kind = kind;
        this.source = source;
    }
}
