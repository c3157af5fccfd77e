package app.coroutine;

import wc.p_2;

/**
 * Contract for a keyed context that can be folded, queried, reduced by key and merged.
 */
public interface AppCoroutineContext {
    Object fold(Object initial, p_2 operation);

    ContextElement get(ContextKey key);

    AppCoroutineContext minusKey(ContextKey key);

    AppCoroutineContext plus(AppCoroutineContext appCoroutineContext);
}
