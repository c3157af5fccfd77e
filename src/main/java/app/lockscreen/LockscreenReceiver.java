/*
 * One BroadcastReceiver class serves two roles for the lock-screen notification service, chosen by
 * the kind given at construction. Kind 0 handles the dismiss action by stopping the service's
 * foreground state and then the service itself. Any other kind reacts to the screen turning on and
 * off. On screen on it refreshes the notification and registers the service's preference listener.
 * On screen off it disposes the tick subscription and unregisters that listener, so each
 * registration is paired with an unregistration.
 */
package app.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.welredex.prayerlibrary.lockscreennotification.LockscreenNotificationService;

import kotlin.jvm.internal.Intrinsics;

import reporting.ErrorReporter;

public final class LockscreenReceiver extends BroadcastReceiver {

    /**
     * 0 selects the dismiss handler; every other value selects the screen on/off handler.
     */
    public final int kind;
    public final LockscreenNotificationService service;

    public LockscreenReceiver(LockscreenNotificationService service, int i) {
        this.kind = i;
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LockscreenNotificationService service = this.service;
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                String action = intent.getAction();
                boolean z = true;
                // z stays true for a null or empty action, so such intents are dropped before the
                // action is compared.
                if (action != null && action.length() != 0) {
                    z = false;
                }
                if (!z && Intrinsics.areEqual(intent.getAction(), "ACTION_DISMISS_LOCKSCREEN")) {
                    Log.d("LockscreenNotificationService", "ACTION_DISMISS_LOCKSCREEN_NOTIFICATION");
                    // stopForeground(1) uses STOP_FOREGROUND_REMOVE, which also removes the
                    // notification; stopSelf then ends the service.
                    service.wasStarted = true;
                    service.stopForeground(1);
                    service.stopSelf();
                }
                break;
            default:
                Intrinsics.checkNotNullParameter(intent, "intent");
                String action2 = intent.getAction();
                if (action2 != null) {
                    // Each hash-code case confirms the match with equals, so a different action
                    // whose hash happens to collide reaches break and has no effect.
                    switch (action2.hashCode()) {
                        case -1454123155:
                            if (action2.equals("android.intent.action.SCREEN_ON")) {
                                int i = LockscreenNotificationService.ID;
                                // The refresh comes before the listener is registered, so changes
                                // made while the screen was off are picked up here rather than by
                                // the listener.
                                service.updateNotification();
                                try {
                                    SharedPreferences sharedPreferences = service.preferences;
                                    // preferences is a late-initialised field; if it was never
                                    // set, the access throws, and that exception is reported like
                                    // any other instead of escaping onReceive.
                                    if (sharedPreferences != null) {
                                        sharedPreferences.registerOnSharedPreferenceChangeListener(service.preferenceListener);
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("preferences");
                                        throw null;
                                    }
                                } catch (Exception e) {
                                    ErrorReporter.getInstance().report(e);
                                }
                                Log.d("LockscreenNotificationService", "ACTION_SCREEN_ON");
                                break;
                            } else {
                                break;
                            }
                        case -2128145023:
                            if (action2.equals("android.intent.action.SCREEN_OFF")) {
                                // The disposal sits outside the try, so an exception thrown here
                                // is neither caught nor reported.
                                service.tickSubscription.dispose();
                                try {
                                    SharedPreferences sharedPreferences2 = service.preferences;
                                    if (sharedPreferences2 != null) {
                                        sharedPreferences2.unregisterOnSharedPreferenceChangeListener(service.preferenceListener);
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("preferences");
                                        throw null;
                                    }
                                } catch (Exception e2) {
                                    ErrorReporter.getInstance().report(e2);
                                }
                                Log.d("LockscreenNotificationService", "ACTION_SCREEN_OFF");
                                break;
                            } else {
                                break;
                            }
                    }
                    break;
                }
                break;
        }
    }
}
