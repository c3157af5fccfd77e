/*
 * Multicasts each signal to the observers subscribed at that moment. They are kept in an array
 * that is replaced by compare-and-set, so adding and removing observers takes no lock. A terminal
 * signal swaps in the TERMINATED marker, delivers to each non-disposed observer, and makes later
 * subscribers receive the stored error or completion at once. RemovableSubscriber detaches itself
 * through remove when disposed.
 */
package reactive.subject;

import java.util.concurrent.atomic.AtomicReference;

import app.geo.Observer;

import reactive.disposable.DisposableHolder;
import reactive.internal.Exceptions;
import reactive.internal.TerminalMarker;

import util.FileUtils;

public final class PublishSubject extends Subject {
    /**
     * Both markers are zero-length but distinct, so states are told apart by identity, not by
     * length.
     */
    public static final RemovableSubscriber[] TERMINATED = new RemovableSubscriber[0];
    public static final RemovableSubscriber[] EMPTY = new RemovableSubscriber[0];
    public Throwable error;
    /**
     * Arrays stored here are copied on every change and never modified in place.
     */
    public final AtomicReference observers = new AtomicReference(EMPTY);

    @Override
    public final void onComplete() {
        AtomicReference atomicReference = this.observers;
        Object obj = atomicReference.get();
        RemovableSubscriber[] removableSubscriberArr = TERMINATED;
        if (obj == removableSubscriberArr) {
            return;
        }
        // With getAndSet, only one terminal call takes the observer list; a racing terminal call
        // gets TERMINATED, which is empty, and delivers nothing.
        for (RemovableSubscriber removableSubscriber : (RemovableSubscriber[]) atomicReference.getAndSet(removableSubscriberArr)) {
            if (!removableSubscriber.get()) {
                removableSubscriber.downstream.onComplete();
            }
        }
    }

    @Override
    public final void onNext(Object obj) {
        if (obj == null) {
            throw Exceptions.nullPointer("onNext called with a null value.");
        }
        TerminalMarker terminated = Exceptions.TERMINATED;
        // Iterates a snapshot, so an observer added during the loop gets only later values; after
        // termination the snapshot is empty.
        for (RemovableSubscriber removableSubscriber : (RemovableSubscriber[]) this.observers.get()) {
            if (!removableSubscriber.get()) {
                removableSubscriber.downstream.onNext(obj);
            }
        }
    }

    @Override
    public final void subscribeActual(Observer observer) {
        RemovableSubscriber removableSubscriber = new RemovableSubscriber(observer, this);
        // onSubscribe comes before adding so the observer can dispose at once; a subscriber
        // disposed that early is removed right after it is added.
        observer.onSubscribe(removableSubscriber);
        boolean added;
        while (true) {
            AtomicReference atomicReference = this.observers;
            RemovableSubscriber[] removableSubscriberArr = (RemovableSubscriber[]) atomicReference.get();
            added = false;
            if (removableSubscriberArr == TERMINATED) {
                break;
            }
            int length = removableSubscriberArr.length;
            RemovableSubscriber[] removableSubscriberArr2 = new RemovableSubscriber[length + 1];
            System.arraycopy(removableSubscriberArr, 0, removableSubscriberArr2, 0, length);
            removableSubscriberArr2[length] = removableSubscriber;
            // The swap is retried only while the array is unchanged; if another thread replaced
            // it, the outer loop copies the new array.
            do {
                if (atomicReference.compareAndSet(removableSubscriberArr, removableSubscriberArr2)) {
                    added = true;
                    break;
                }
            } while (atomicReference.get() == removableSubscriberArr);
            if (added) {
                break;
            }
        }
        if (added) {
            if (removableSubscriber.get()) {
                remove(removableSubscriber);
            }
        } else {
            // Reached only after termination. onError stores error before swapping in TERMINATED,
            // so a non-null error means failure and null means completion.
            Throwable th = this.error;
            if (th != null) {
                observer.onError(th);
            } else {
                observer.onComplete();
            }
        }
    }

    public final void remove(RemovableSubscriber removableSubscriber) {
        while (true) {
            AtomicReference atomicReference = this.observers;
            RemovableSubscriber[] removableSubscriberArr = (RemovableSubscriber[]) atomicReference.get();
            if (removableSubscriberArr == TERMINATED) {
                return;
            }
            // There is nothing to remove from EMPTY, and removing the last observer publishes the
            // shared EMPTY array.
            RemovableSubscriber[] removableSubscriberArr2 = EMPTY;
            if (removableSubscriberArr == removableSubscriberArr2) {
                break;
            }
            // The subscriber is found by identity; if it is absent, nothing changes.
            int length = removableSubscriberArr.length;
            boolean removed = false;
            int i = 0;
            while (true) {
                if (i >= length) {
                    i = -1;
                    break;
                }
                if (removableSubscriberArr[i] == removableSubscriber) {
                    break;
                }
                i++;
            }
            if (i < 0) {
                return;
            }
            if (length != 1) {
                removableSubscriberArr2 = new RemovableSubscriber[length - 1];
                System.arraycopy(removableSubscriberArr, 0, removableSubscriberArr2, 0, i);
                System.arraycopy(removableSubscriberArr, i + 1, removableSubscriberArr2, i, (length - i) - 1);
            }
            do {
                if (atomicReference.compareAndSet(removableSubscriberArr, removableSubscriberArr2)) {
                    removed = true;
                    break;
                }
            } while (atomicReference.get() == removableSubscriberArr);
            if (removed) {
                return;
            }
        }
    }

    @Override
    public final void onError(Throwable th) {
        if (th == null) {
            throw Exceptions.nullPointer("onError called with a null Throwable.");
        }
        TerminalMarker terminated = Exceptions.TERMINATED;
        AtomicReference atomicReference = this.observers;
        Object obj = atomicReference.get();
        RemovableSubscriber[] removableSubscriberArr = TERMINATED;
        if (obj == removableSubscriberArr) {
            // An error after termination reaches no observer and goes to the undeliverable-error
            // handler.
            FileUtils.reportUndeliverable(th);
            return;
        }
        this.error = th;
        for (RemovableSubscriber removableSubscriber : (RemovableSubscriber[]) atomicReference.getAndSet(removableSubscriberArr)) {
            // Observers that are already disposed have the error reported as undeliverable.
            if (removableSubscriber.get()) {
                FileUtils.reportUndeliverable(th);
            } else {
                removableSubscriber.downstream.onError(th);
            }
        }
    }

    @Override
    public final void onSubscribe(DisposableHolder disposableHolder) {
        // An upstream attached after termination is disposed at once.
        if (this.observers.get() == TERMINATED) {
            disposableHolder.dispose();
        }
    }
}
