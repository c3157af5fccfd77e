/*
 * Binder callback that keeps the TaskSource to complete when the app set service replies.
 */
package app.storage;

import tasks.TaskSource;

public final class TaskAppSetIdCallback extends AppSetIdCallbackStub {
    public final TaskSource completionSource;

    public TaskAppSetIdCallback(TaskSource source) {
        this.completionSource = source;
    }
}
