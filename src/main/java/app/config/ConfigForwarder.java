package app.config;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;

import handlers.ConfigurationChangeHandler;

import app.coroutine.f_2;

import wc.l_2;

/**
 * Forwards configuration changes to the callback. Low-memory events are ignored.
 */
public final class ConfigForwarder implements ComponentCallbacks {

    public final l_2 callback;

    public ConfigForwarder(ConfigurationChangeHandler callback) {
        this.callback = callback;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        f_2.l(newConfig, "newConfig");
        callback.invoke(newConfig);
    }

    @Override
    public void onLowMemory() {
    }
}
