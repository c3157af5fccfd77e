/*
 * Links one observer to a PublishSubject; the inherited boolean is the disposed flag, and
 * compareAndSet lets dispose remove the subscriber from the subject only once.
 */
package reactive.subject;

import java.util.concurrent.atomic.AtomicBoolean;

import app.geo.Observer;

import reactive.disposable.DisposableHolder;

public final class RemovableSubscriber extends AtomicBoolean implements DisposableHolder {
    public final Observer downstream;
    public final PublishSubject parent;

    public RemovableSubscriber(Observer observer, PublishSubject publishSubject) {
        this.downstream = observer;
        this.parent = publishSubject;
    }

    @Override
    public final void dispose() {
        if (compareAndSet(false, true)) {
            this.parent.remove(this);
        }
    }
}
