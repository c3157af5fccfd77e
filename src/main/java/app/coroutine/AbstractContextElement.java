/*
 * Base context element that also acts as a one-entry context holding only itself. Lookups and key
 * removal go through f_2 helpers, and plus hands the merge to NavControllerExt.combine.
 */
package app.coroutine;

import app.coroutine.f_2;

import wc.p_2;

public abstract class AbstractContextElement implements ContextElement {
    public final ContextKey key;

    public AbstractContextElement(ContextKey key) {
        this.key = key;
    }

    @Override
    public final Object fold(Object initial, p_2 operation) {
        // The operation runs exactly once, with initial and this element.
        return operation.invoke(initial, this);
    }

    @Override
    public ContextElement get(ContextKey key) {
        return f_2.p(this, key);
    }

    @Override
    public AppCoroutineContext minusKey(ContextKey key) {
        return f_2.t(this, key);
    }

    @Override
    public final AppCoroutineContext plus(AppCoroutineContext appCoroutineContext) {
        f_2.j(appCoroutineContext, "context");
        return app.navigation.NavControllerExt.combine(this, appCoroutineContext);
    }

    @Override
    public final ContextKey getKey() {
        return this.key;
    }
}
