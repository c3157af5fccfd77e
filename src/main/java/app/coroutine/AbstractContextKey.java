package app.coroutine;

import app.koin.ModuleLambda;

import app.coroutine.f_2;

import wc.l_2;

/**
 * Context key that can be derived from another key and carries a parent lookup function.
 */
public abstract class AbstractContextKey implements ContextKey {
    public final l_2 parentLookup;
    public final ContextKey topKey;

    public AbstractContextKey(ContextKey baseKey, ModuleLambda moduleLambda) {
        f_2.j(baseKey, "baseKey");
        this.parentLookup = moduleLambda;
        // Chains collapse to their root: if C is built on B and B on a plain key A, both B.topKey
        // and C.topKey are A.
        this.topKey = baseKey instanceof AbstractContextKey ? ((AbstractContextKey) baseKey).topKey : baseKey;
    }
}
