// Stand-in for Play services' Task (play-services-tasks is not on the class path here): a result
// that completes once, by success, failure or cancellation, and hands itself to each listener on
// the listener's executor (the main thread when none is given).
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Unlike the Play services Task, which is abstract, this is a concrete class that holds its own
 * result, failure and cancel state. The package-private finish completes it once, and any later
 * call to finish returns false.
 */
public class Task<TResult> {
    private interface Call<T> { void on(Task<T> task); }

    private boolean complete;
    private boolean canceled;
    private TResult result;
    private Exception exception;
    private final List<Object[]> listeners = new ArrayList<>();

    Task() {}

    public synchronized boolean isComplete() { return complete; }
    public synchronized boolean isCanceled() { return canceled; }
    public synchronized boolean isSuccessful() { return complete && !canceled && exception == null; }
    public synchronized Exception getException() { return exception; }

    /** The result; a failure is thrown as RuntimeExecutionException, like the real Task. */
    public synchronized TResult getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (canceled) throw new CancellationException("Task is already canceled.");
        if (exception != null) throw new RuntimeExecutionException(exception);
        return result;
    }

    /** The result; a failure of the given type is thrown as it is. */
    public <X extends Throwable> TResult getResult(Class<X> type) throws X {
        Exception failure = getException();
        if (type.isInstance(failure)) throw type.cast(failure);
        return getResult();
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener);
    }

    public Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener) {
        return listen(executor, t -> { if (t.isSuccessful()) listener.onSuccess(t.result); });
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return addOnFailureListener(TaskExecutors.MAIN_THREAD, listener);
    }

    public Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return listen(executor, t -> { Exception e = t.getException(); if (e != null) listener.onFailure(e); });
    }

    public Task<TResult> addOnCanceledListener(OnCanceledListener listener) {
        return addOnCanceledListener(TaskExecutors.MAIN_THREAD, listener);
    }

    public Task<TResult> addOnCanceledListener(Executor executor, OnCanceledListener listener) {
        return listen(executor, t -> { if (t.isCanceled()) listener.onCanceled(); });
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener);
    }

    public Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
        return listen(executor, listener::onComplete);
    }

    private Task<TResult> listen(Executor executor, Call<TResult> call) {
        boolean now;
        synchronized (this) {
            now = complete;
            if (!now) listeners.add(new Object[] {executor, call});
        }
        if (now) executor.execute(() -> call.on(this));
        return this;
    }

    @SuppressWarnings("unchecked")
    boolean finish(TResult value, Exception failure, boolean cancel) {
        List<Object[]> waiting;
        synchronized (this) {
            if (complete) return false;
            complete = true;
            canceled = cancel;
            result = value;
            exception = failure;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Object[] listener : waiting) {
            Call<TResult> call = (Call<TResult>) listener[1];
            ((Executor) listener[0]).execute(() -> call.on(this));
        }
        return true;
    }
}
