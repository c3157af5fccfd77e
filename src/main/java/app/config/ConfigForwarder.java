/*
 * Adapts Android's ComponentCallbacks to a single Kotlin function: each configuration change goes
 * straight to the stored callback, and low-memory notices are ignored.
 */
package app.config;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ConfigForwarder implements ComponentCallbacks {

    public final Function1 callback;

    public ConfigForwarder(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The check throws before the callback runs, so the callback never receives a null
        // configuration.
        Intrinsics.checkNotNullParameter(newConfig, "newConfig");
        callback.invoke(newConfig);
    }

    @Override
    public void onLowMemory() {
    }
}
