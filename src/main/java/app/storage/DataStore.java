/*
 * Builds the app-set-id client and binds the process-wide CacheStore at construction. a() then
 * requests the app set id and chains the result through q_2, built with this store and 27.
 */
package app.storage;

import android.content.Context;

import k.q_2;

import x5.s_2;

public final class DataStore implements v4.a_2 {
    public final CacheStore dataSource;
    public final AppSetApi manager;

    public DataStore(Context context) {
        this.manager = new AppSetApi(context, x4.f_2.b);
        // The cache store is a process-wide singleton, created on first use.
        CacheStore cacheStore;
        // Locking on the class makes the check and the creation atomic, so concurrent constructors
        // share one instance; it receives the application context, not the passed one.
        synchronized (CacheStore.class) {
            if (CacheStore.instance == null) {
                CacheStore.instance = new CacheStore(context.getApplicationContext());
            }
            cacheStore = CacheStore.instance;
        }
        this.dataSource = cacheStore;
    }

    @Override // v4.a_2
    public final s_2 a() {
        // A new id request is made on each call, and its result goes through q_2(this, 27).
        return this.manager.getAppSetId().g(new q_2(this, 27));
    }
}
