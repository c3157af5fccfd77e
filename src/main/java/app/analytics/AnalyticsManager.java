/*
 * Keeps at most one handler per origin string and hands back an l_2 for each new one. a() returns
 * null for origins in the k7.a_2.c set and for origins that already hold a handler. Otherwise it
 * builds a handler only for "fiam" or "clx", around the shared dispatcher and the given
 * measurement object, stores it, and returns an l_2 built from this manager and the origin.
 */
package app.analytics;

import com.google.android.gms.internal.measurement.s4_2;

import app.core.e_2;

import j.h_2;

import app.storage.ActionDispatcher;

import java.util.concurrent.ConcurrentHashMap;

import v2.l_2;

public final class AnalyticsManager implements j7.a_2 {
    public static volatile AnalyticsManager instance;
    public final ActionDispatcher delegate;
    public final ConcurrentHashMap handlers;

    public AnalyticsManager(ActionDispatcher actionDispatcher) {
        n2.i0_2.k(actionDispatcher);
        this.delegate = actionDispatcher;
        this.handlers = new ConcurrentHashMap();
    }

    public final l_2 a(String str, s4_2 appMeasurement) {
        Object handler;
        if (!k7.a_2.c.contains(str)) {
            // Only one handler may be registered per origin.
            if (!str.isEmpty() && this.handlers.containsKey(str) && this.handlers.get(str) != null) {
                return null;
            }
            if ("fiam".equals(str)) {
                handler = new h_2(this.delegate, appMeasurement);
            } else if ("clx".equals(str)) {
                handler = new e_2(this.delegate, appMeasurement);
            } else {
                handler = null;
            }
            if (handler == null) {
                return null;
            }
            // The handler is stored before returning, so a later call with the same origin hits
            // the duplicate check and gets null.
            this.handlers.put(str, handler);
            return new l_2(this, str, 13);
        }
        return null;
    }
}
