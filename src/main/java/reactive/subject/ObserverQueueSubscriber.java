/*
 * Delivers values to one downstream Observer and can detach itself from its parent
 * CompositeDisposable. offer either buffers a value while another emission is in progress or hands
 * it to accept, which dispatches to onNext, onComplete or onError. Once dispose sets done, both
 * paths drop values.
 */
package reactive.subject;

import app.geo.Observer;

import collection.NodeList;

import reactive.disposable.DisposableHolder;
import reactive.function.Predicate;
import reactive.internal.ErrorNotification;
import reactive.internal.Notification;

public final class ObserverQueueSubscriber implements DisposableHolder, Predicate {
    public boolean emitting;
    public NodeList queue;
    public boolean fastPath;
    public volatile boolean done;
    public long lastIndex;
    public boolean missed;
    public final Observer downstream;
    public final CompositeDisposable parent;

    public ObserverQueueSubscriber(Observer observer, CompositeDisposable compositeDisposable) {
        this.downstream = observer;
        this.parent = compositeDisposable;
    }

    /**
     * Values are dropped when done, or when the index equals lastIndex. Under the lock, a value
     * that arrives during an emission is queued; otherwise missed is set and fastPath switches on,
     * after which later calls skip the lock and go straight to accept.
     */
    public final void offer(Object obj, long j) {
        if (this.done) {
            return;
        }
        if (!this.fastPath) {
            synchronized (this) {
                if (this.done) {
                    return;
                }
                if (this.lastIndex == j) {
                    return;
                }
                if (this.emitting) {
                    NodeList nodeList = this.queue;
                    if (nodeList == null) {
                        nodeList = new NodeList(4, 10);
                        this.queue = nodeList;
                    }
                    // The queue grows in chunks: when a chunk's capacity slots are full, a new
                    // array one slot larger is linked from the old chunk's last slot and becomes
                    // the head.
                    int capacity = nodeList.capacity;
                    int tail = nodeList.tail;
                    if (tail == capacity) {
                        Object[] objArr = new Object[capacity + 1];
                        ((Object[]) nodeList.head)[capacity] = objArr;
                        nodeList.head = objArr;
                        tail = 0;
                    }
                    ((Object[]) nodeList.head)[tail] = obj;
                    nodeList.tail = tail + 1;
                    return;
                }
                this.missed = true;
            }
            this.fastPath = true;
        }
        accept(obj);
    }

    // Returns true once no further values should be delivered.
    @Override
    public final boolean accept(Object obj) {
        boolean done = this.done;
        boolean result = true;
        if (!done) {
            Observer observer = this.downstream;
            boolean terminal;
            // Completion is matched by identity with the shared COMPLETE marker, and errors are
            // unwrapped from ErrorNotification before delivery.
            if (obj == Notification.COMPLETE) {
                observer.onComplete();
                terminal = true;
            } else if (!(obj instanceof ErrorNotification)) {
                observer.onNext(obj);
                terminal = false;
            } else {
                observer.onError(((ErrorNotification) obj).error);
                terminal = true;
            }
            if (!terminal) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public final void dispose() {
        // Setting done before the removal stops offer and accept from delivering; a second call
        // does nothing.
        if (!this.done) {
            this.done = true;
            this.parent.remove(this);
        }
    }
}
