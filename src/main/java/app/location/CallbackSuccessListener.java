/*
 * Adapts a Kotlin function into a Play services task success listener and passes the task result
 * to it unchanged. Every kind value invokes the callback the same way.
 */
package app.location;

import com.google.android.gms.tasks.OnSuccessListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CallbackSuccessListener implements OnSuccessListener<Object> {
    public final int kind;
    public final Function1<Object, Unit> callback;

    public CallbackSuccessListener(int i, Function1 callback) {
        this.kind = i;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object obj) {
        switch (this.kind) {
            case 0:
                this.callback.invoke(obj);
                return;
            default:
                this.callback.invoke(obj);
                return;
        }
    }
}
