/*
 * Subscribes the observer to the upstream so that signals reach it on a worker of the given
 * Scheduler, by inserting an ObserveOnSubscriber. An ImmediateScheduler skips that wrapper and
 * subscribes directly.
 */
package reactive.operators;

import app.geo.Observer;
import app.geo.Scheduler;
import app.geo.Single;
import app.geo.SingleSource;
import app.geo.Worker;

import schedulers.ImmediateScheduler;

public final class SourceLiftOperator extends AbstractUpstreamOperator {
    public final Scheduler source;
    public final boolean eager;
    public final int bufferSize;


    @Override
    public void subscribeActual(Observer observer) {
        if (source instanceof ImmediateScheduler) {
            ((Single) upstream).subscribe(observer);
        } else {
            // A new worker is made for each subscription, so each observer gets its own serial
            // drain, and the ObserveOnSubscriber disposes the worker when the stream ends.
            Worker w = this.source.createWorker();
            ObserveOnSubscriber p = new ObserveOnSubscriber(observer, w, this.eager, this.bufferSize);
            ((Single) upstream).subscribe(p);
        }
    }

    public SourceLiftOperator(SingleSource upstream, Scheduler source, int bufferSize) {
        super(upstream);
        this.source = source;
        // eager is fixed to false here, so an error is delivered ahead of any items still queued.
        this.eager = false;
        this.bufferSize = bufferSize;
    }
}
