package app.location;

public final class CallbackSuccessListener implements x5.g_2 {
    public final int kind;
    public final wc.l_2 callback;

    public CallbackSuccessListener(int i, LocationEmitterCallback callback) {
        this.kind = i;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object obj) {
        // Both kinds pass the result unchanged to the callback; the kind only tells instances
        // apart.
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
