/*
 * Sets up the root scope for the given koin instance, using the shared DEFAULT_QUALIFIER. The root
 * scope's qualifier is recorded in scopeIds, and the scope stays reachable through rootScope.
 */
package app.koin2;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import app.qualifier.ScopeQualifier;
import app.scope.ScopeInstance;

import ee.a_2;

import app.coroutine.f_2;

public final class KoinScopeRegistry {
    public static final ScopeQualifier DEFAULT_QUALIFIER = new ScopeQualifier();
    public final HashSet scopeIds;
    public final ScopeInstance rootScope;

    public KoinScopeRegistry(a_2 koin) {
        // The constructor requires koin, and f_2.j is called on it before any scope is built.
        f_2.j(koin, "_koin");
        this.scopeIds = new HashSet();
        ConcurrentHashMap map = new ConcurrentHashMap();
        ScopeQualifier qualifier = DEFAULT_QUALIFIER;
        ScopeInstance scope = new ScopeInstance(qualifier, koin);
        this.rootScope = scope;
        this.scopeIds.add(scope.qualifier);
        map.put(scope.id, scope);
    }
}
