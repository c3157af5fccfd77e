/*
 * Context with no elements, shared through INSTANCE, which acts as the identity of the context
 * operations.
 */
package app.coroutine;

import java.io.Serializable;

import app.coroutine.f_2;

import wc.p_2;

public final class EmptyContext implements AppCoroutineContext, Serializable {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public final Object fold(Object initial, p_2 operation) {
        // There are no elements, so the operation is never called and initial comes back
        // unchanged.
        return initial;
    }

    @Override
    public final ContextElement get(ContextKey key) {
        f_2.j(key, "key");
        return null;
    }

    @Override
    public final AppCoroutineContext minusKey(ContextKey key) {
        f_2.j(key, "key");
        return this;
    }

    @Override
    public final AppCoroutineContext plus(AppCoroutineContext appCoroutineContext) {
        f_2.j(appCoroutineContext, "context");
        // Adding anything to the empty context yields that context itself, so empty + X is X.
        return appCoroutineContext;
    }

    public final int hashCode() {
        return 0;
    }

    public final String toString() {
        return "EmptyCoroutineContext";
    }
}
