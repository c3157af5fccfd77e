// Stand-in for Play services' CancellationTokenSource (see Task.java): makes and cancels one token.
package com.google.android.gms.tasks;

public class CancellationTokenSource {
    private final CancellationToken token = new CancellationToken();

    public CancellationToken getToken() { return token; }

    public void cancel() { token.cancel(); }
}
