/*
 * Moves signals from the upstream's thread onto a Worker. onNext, onComplete and onError only
 * enqueue or record a signal and then schedule run, which drains to the downstream on the worker.
 * The AtomicInteger value counts pending work: only the caller that raises it from 0 schedules
 * run, and the drain subtracts what it handled and exits at 0, so at most one drain runs at a
 * time. If the downstream asks for fusion, run only signals with onNext(null) and the downstream
 * polls the queue itself.
 */
package reactive.operators;

import app.geo.Observer;
import app.geo.Worker;

import disposables.DisposableHolder;

import extensions.NavControllerExt;

import helpers.DisposableHelper;

import queues.QueueSubscription;
import queues.SimpleQueue;
import queues.SpscArrayQueue;

import utils.FileUtils;

import java.util.concurrent.atomic.AtomicInteger;

public final class ObserveOnSubscriber extends AtomicInteger implements Observer, Runnable, QueueSubscription {
    public final Observer downstream;
    public DisposableHolder upstream;
    /**
     * Written before done is set; because done is volatile, a drain that reads done as true also
     * sees this error.
     */
    public Throwable error;
    public volatile boolean done;
    public SimpleQueue queue;
    /**
     * True once the downstream has asked for fusion; from then on run uses runBackfused.
     */
    public boolean outputFused;
    public final boolean delayError;
    public final Worker scheduler;
    public final int bufferSize;
    /**
     * Fusion mode agreed with the upstream: 1 means its queue is already complete, 2 means it
     * fills over time and onNext only signals, and 0 means a private queue is used.
     */
    public int sourceMode;
    public volatile boolean cancelled;
    /**
     * delayError decides whether an error waits until queued items are delivered; bufferSize sizes
     * the private queue used when the upstream is not fused.
     */
    public ObserveOnSubscriber(Observer downstream, Worker scheduler, boolean delayError, int bufferSize) {
        this.downstream = downstream;
        this.scheduler = scheduler;
        this.delayError = delayError;
        this.bufferSize = bufferSize;
    }

    @Override
    public void onSubscribe(DisposableHolder d) {
        if(DisposableHelper.validate(this.upstream, d)) {
            this.upstream = d;
            if(d instanceof QueueSubscription) {
                QueueSubscription f = (QueueSubscription)d;
                int m = f.requestFusion();
                // In mode 1 the upstream's queue already holds every item, so done is set at once
                // and a drain is scheduled without waiting for any onNext.
                if(m == 1) {
                    this.sourceMode = m;
                    this.queue = f;
                    this.done = true;
                    this.downstream.onSubscribe(this);
                    if(this.getAndIncrement() == 0) {
                        this.scheduler.schedule(this);
                    }

                    return;
                } else if(m == 2) {
                    this.sourceMode = m;
                    this.queue = f;
                    this.downstream.onSubscribe(this);
                    return;
                }
            }

            // Without fusion, items are copied into a bounded single-producer, single-consumer
            // queue of bufferSize slots.
            this.queue = new SpscArrayQueue(this.bufferSize);
            this.downstream.onSubscribe(this);
        }

    }

    @Override
    public void onNext(Object t) {
        if(!this.done) {
            // In mode 2 the item is already in the upstream's queue and the argument may be null,
            // so only the drain is triggered.
            if(this.sourceMode != 2) {
                this.queue.offer(t);
            }

            // Later calls only raise the counter, and the running drain picks up that extra work
            // before it exits.
            if(this.getAndIncrement() == 0) {
                this.scheduler.schedule(this);
            }

        }
    }

    @Override
    public void onComplete() {
        if(!this.done) {
            this.done = true;
            if(this.getAndIncrement() == 0) {
                this.scheduler.schedule(this);
            }

        }
    }

    @Override
    public void onError(Throwable t) {
        if(this.done) {
            // A second terminal signal goes to FileUtils.reportError instead of the downstream.
            FileUtils.reportError(t);
        } else {
            this.error = t;
            this.done = true;
            if(this.getAndIncrement() == 0) {
                this.scheduler.schedule(this);
            }

        }
    }

    @Override
    public void dispose() {
        if(!this.cancelled) {
            this.cancelled = true;
            this.upstream.dispose();
            this.scheduler.dispose();
            // The queue is cleared here only when no drain is running and the downstream is not
            // polling it; otherwise the running drain clears it in checkTerminated.
            if(!this.outputFused && this.getAndIncrement() == 0) {
                this.queue.clear();
            }

        }
    }

    @Override
    public Object poll()   {
        return this.queue.poll();
    }

    @Override
    public boolean isEmpty() {
        return this.queue.isEmpty();
    }

    @Override
    public void clear() {
        this.queue.clear();
    }

    @Override
    public int requestFusion() {
        // Always grants mode 2 and switches run to runBackfused, so the downstream must then pull
        // items with poll.
        this.outputFused = true;
        return 2;
    }

    @Override
    public void run() {
        if(this.outputFused) {
            this.runBackfused();
        } else {
            this.runSync();
        }

    }

    /**
     * Signals availability instead of delivering items. Each pass sends onNext(null) so the
     * downstream polls, and ends the stream once done. Without delayError, an error is sent before
     * that signal.
     */
    void runBackfused() {
        int missed = 1;

        while(!this.cancelled) {
            boolean d = this.done;
            Throwable ex = this.error;
            if(!this.delayError && d && ex != null) {
                this.cancelled = true;
                this.downstream.onError(this.error);
                this.scheduler.dispose();
                break;
            }

            // The null is sent even when done, so the downstream drains what remains before the
            // terminal signal follows.
            this.downstream.onNext(null);
            if(d) {
                this.cancelled = true;
                ex = this.error;
                if(ex != null) {
                    this.downstream.onError(ex);
                } else {
                    this.downstream.onComplete();
                }

                this.scheduler.dispose();
                break;
            }

            // Subtracts the work handled in this pass; if signals arrived meanwhile, the loop runs
            // again. With the counter at 3 and missed 1, the result is 2, so the loop runs again
            // and then reaches 0.
            missed = this.addAndGet( - missed);
            if(missed == 0) {
                break;
            }
        }

    }

    /**
     * Delivers queued items until the queue is empty, checking for termination before each item.
     * The outer loop repeats while more work was signalled during the drain.
     */
    void runSync() {
        int missed = 1;
        SimpleQueue q = this.queue;
        Observer a = this.downstream;

        while(!this.checkTerminated(this.done, q.isEmpty(), a)) {
            while(true) {
                // done is read before polling, so if it is true and the poll comes back empty,
                // every item has already been delivered and completion cannot overtake a late
                // item.
                boolean d = this.done;
                Object v = null;
                boolean empty ;
                try {
                    v = q.poll();
                    empty = v == null;
                } catch (Throwable ex) {
                    NavControllerExt.throwIfFatal(ex);
                    this.cancelled = true;
                    this.upstream.dispose();
                    q.clear();
                    a.onError(ex);
                    this.scheduler.dispose();
                    return;
                }

                if(this.checkTerminated(d, empty, a)) {
                    return;
                }

                if(empty) {
                    missed = this.addAndGet( - missed);
                    if(missed == 0) {
                        return;
                    }
                    break;
                }

                a.onNext(v);
            }
        }

    }

    /**
     * Decides whether the drain must stop. If cancelled, it clears the queue and stops. If done
     * with delayError, it stops only once the queue is empty, then sends the error or completion.
     * If done without delayError, an error is sent at once and queued items are dropped, while
     * completion still waits for an empty queue. Each terminal path disposes the worker.
     */
    boolean checkTerminated(boolean d, boolean empty, Observer a) {
        if(this.cancelled) {
            this.queue.clear();
            return true;
        } else {
            if(d) {
                Throwable e = this.error;
                if(this.delayError) {
                    if(empty) {
                        this.cancelled = true;
                        if(e != null) {
                            a.onError(e);
                        } else {
                            a.onComplete();
                        }

                        this.scheduler.dispose();
                        return true;
                    }
                } else {
                    if(e != null) {
                        this.cancelled = true;
                        this.queue.clear();
                        a.onError(e);
                        this.scheduler.dispose();
                        return true;
                    }

                    if(empty) {
                        this.cancelled = true;
                        a.onComplete();
                        this.scheduler.dispose();
                        return true;
                    }
                }
            }

            return false;
        }
    }

    @Override
    public boolean offer(Object value) {
        // Items enter only from the upstream, so offering from outside is refused.
        throw new UnsupportedOperationException("Should not be called");
    }
}
