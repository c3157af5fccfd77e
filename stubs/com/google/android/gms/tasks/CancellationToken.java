// Stand-in for Play services' CancellationToken (see Task.java): canceled once by its source;
// listeners added after that are called at once.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public class CancellationToken {
    private boolean canceled;
    private final List<OnTokenCanceledListener> listeners = new ArrayList<>();

    CancellationToken() {}

    public synchronized boolean isCancellationRequested() { return canceled; }

    /**
     * Listeners run here on the thread that cancels or registers; the real token calls them on the
     * main thread.
     */
    public CancellationToken onCanceledRequested(OnTokenCanceledListener listener) {
        boolean now;
        synchronized (this) {
            now = canceled;
            if (!now) listeners.add(listener);
        }
        if (now) listener.onCanceled();
        return this;
    }

    void cancel() {
        List<OnTokenCanceledListener> waiting;
        synchronized (this) {
            if (canceled) return;
            canceled = true;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnTokenCanceledListener listener : waiting) listener.onCanceled();
    }
}
