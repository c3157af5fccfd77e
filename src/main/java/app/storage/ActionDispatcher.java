/*
 * Bundles many unrelated callback roles into one class: each instance keeps a target object and an
 * integer type fixed at construction, and each interface method casts target to the kind it needs.
 * Only provide and logEvent switch on type; every other method assumes its own target kind, so
 * calling a method that doesn't match the instance's target fails with a ClassCastException. The
 * roles include supplying maps and modules, JSON encoding, bottom-bar navigation, window-inset
 * padding, measurement event and session logging, crash handling and a binder call that requests
 * an app set ID. The session methods share state through the SessionTracker's prefs and expect to
 * run on its worker thread.
 */
package app.storage;

import android.app.ActivityManager;
import android.app.Application;
import android.database.Cursor;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.ViewFlipper;

import com.google.android.gms.internal.ads.rw;
import com.google.android.gms.internal.measurement.d1_2;
import com.google.android.gms.internal.measurement.f1_2;
import com.google.android.gms.internal.measurement.h1_2;
import com.google.android.gms.internal.measurement.i4_2;
import com.google.android.gms.internal.measurement.ma_2;
import com.google.android.gms.internal.measurement.p4_2;
import com.google.android.gms.internal.measurement.r1_2;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.welredex.islamprayertime.R;
import com.welredex.widgets.fragment.FragmentWidgetPicker;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeoutException;

import analytics.EventConnector;
import analytics.EventConnectorImpl;
import app.prayer3.FormErrorReporter;
import bottomnav.BottomBarView;
import bottomnav.ItemSelectionListener;
import callback.FormCallback;
import client.BaseServiceClient;
import client.BoundServiceClient;
import clock.SystemClockSource;
import collections.SmallMap;
import connection.ConnectionHandle;
import crash.CrashController;
import crash.TaskWaiter;
import crash.UncaughtExceptionTask;
import events.EventCallback;
import events.EventRules;
import forms.FormError;
import handlers.ItemSelectionHandler;
import json.JsonEncoderConfig;
import json.JsonEncoderContext;
import layout.PaddingState;
import menu.DeferredAction;
import menu.MenuCallback;
import menu.MenuModel;
import nav.ActivityDestination;
import nav.Destination;
import nav.DestinationGraph;
import nav.NavigationOptions;
import nav.Navigator;
import navgraph.GraphHelper;
import navigation.ItemListener;
import parcel.ParcelWriter;
import provider.ApplicationModule;
import provider.ApplicationSupplier;
import provider.ComponentHolder;
import provider.ComponentModule;
import provider.InstanceSupplier;
import provider.SupplierBase;
import reactive.CallbackBridge;
import reactive.ResultAdapter;
import reactive.ResultCall;
import reactive.ResultHolder;
import reflect.TypeSource;
import remote.RemoteInvoker;
import resources.ResourceNames;
import support.Requirements;
import support.SettingsProvider;
import tasks.CancelListener;
import tasks.SuccessListener;
import tasks.TaskSource;
import tracking.EventRecorder;
import tracking.EventService;
import tracking.FeatureFlags;
import tracking.SessionTracker;
import tracking.TrackingComponent;
import tracking.TrackingLogger;
import tracking.TrackingPrefs;
import tracking.TrackingService;
import viewcompat.InsetsSnapshot;
import viewcompat.ViewLayout;
import viewcompat.ViewState;
import widget2.WidgetListViewModel;

public final class ActionDispatcher implements RemoteInvoker, InstanceSupplier, SupplierBase, FormCallback, SuccessListener, CancelListener, ItemListener, MenuCallback, TypeSource, ResultAdapter {
    /**
     * Selects the branch in provide and logEvent; it is final, so the constructor's choice holds
     * for the instance's whole life.
     */
    public final int type;
    /**
     * The object every method casts and works on; it stays null for the no-argument and
     * SwipeDismissBehavior constructors.
     */
    public Object target;

    /**
     * Leaves target null, so only methods that never read target, such as onApplyWindowInsets, can
     * be used on this instance.
     */
    public ActionDispatcher() {
        this.type = 25;
    }

    /**
     * General constructor; the caller must pair the type with a target of the matching kind, for
     * example type 1 with a ComponentHolder for provide.
     */
    public ActionDispatcher(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void OnPrepareMenu(MenuModel menu) {
    }

    @Override
    public Object provide() {
        // Types 1 and 2 build modules from the target; every other type, including 0, treats
        // target as a p4_2 and reads a two-column cursor into a map.
        switch (this.type) {
            case 1:
                ComponentHolder holder = (ComponentHolder) this.target;
                return new ComponentModule((ComponentHolder) holder.value);
            case 2:
                Application application = (Application) ((ApplicationSupplier) this.target).obtain();
                return new ApplicationModule(application);
            default:
                p4_2 source = (p4_2) this.target;
                // Column 0 of each row becomes a key and column 1 its value; a null cursor yields
                // an immutable empty map.
                Cursor query = source.x.query(source.y, p4_2.F, null, null, null);
                if (query == null) {
                    return Collections.emptyMap();
                }
                try {
                    int count = query.getCount();
                    if (count == 0) {
                        return Collections.emptyMap();
                    }
                    // Small results use a SmallMap sized exactly to the row count. Larger ones use
                    // a HashMap with load factor 1.0, whose threshold already covers count, so it
                    // never rehashes while filling; for example, 300 rows give a 512-slot table.
                    Map map = count <= 256 ? new SmallMap(count) : new HashMap(count, 1.0f);
                    // Duplicate keys keep the last row's value, since put overwrites.
                    while (query.moveToNext()) {
                        map.put(query.getString(0), query.getString(1));
                    }
                    return map;
                } finally {
                    query.close();
                }
        }
    }

    /**
     * Swallows IOException from the encoder, so on failure the caller gets whatever text was
     * written before the error, possibly an empty string.
     */
    public String serializeToString(Object object) {
        StringWriter stringWriter = new StringWriter();
        try {
            serializeTo(object, stringWriter);
        } catch (IOException unused) {
        }
        return stringWriter.toString();
    }

    /**
     * Needs target to be a JsonEncoderConfig. A fresh context per call means no encoder state
     * carries over between calls, and the writer is flushed but not closed, so the caller still
     * owns it.
     */
    public void serializeTo(Object object, Writer writer) throws IOException {
        JsonEncoderConfig config = (JsonEncoderConfig) this.target;
        JsonEncoderContext context = new JsonEncoderContext(writer, config.objectEncoders, config.valueEncoders, config.fallbackEncoder, config.ignoreNulls);
        context.add(object);
        // finish runs before the flush so that any output it produces also reaches the writer.
        context.finish();
        context.jsonWriter.flush();
    }

    /**
     * Checks for a null component before storing it as the target under type 8.
     */
    public ActionDispatcher(TrackingComponent component) {
        this.type = 8;
        Requirements.checkNotNull(component);
        this.target = component;
    }

    /**
     * Hands a bottom-bar item tap to the bar's ItemSelectionListener, which must be an
     * ItemSelectionHandler; with no listener it returns false. Handler type 2 navigates a
     * Navigator to the item's destination, and any other handler type switches pages in a
     * FragmentWidgetPicker.
     */
    @Override
    public boolean onNavigationItemSelected(MenuModel menu, MenuItem menuItem) {
        BottomBarView bottomBar = (BottomBarView) this.target;
        int barMarker = BottomBarView.initMarker;
        bottomBar.getClass();
        ItemSelectionListener listener = ((BottomBarView) this.target).itemSelectedListener;
        if (listener != null) {
            ItemSelectionHandler handler = (ItemSelectionHandler) listener;
            boolean selected;
            switch (handler.type) {
                case 2: {
                    Navigator navigator = (Navigator) handler.target;
                    oc.f_2.j(navigator, "$navController");
                    oc.f_2.j(menuItem, "item");
                    selected = false;
                    Destination current = navigator.getCurrentDestination();
                    oc.f_2.g(current);
                    DestinationGraph parent = current.parent;
                    oc.f_2.g(parent);
                    int enterAnim;
                    int exitAnim;
                    int popEnterAnim;
                    int popExitAnim;
                    // Activity destinations take the view animations under R.anim; all other
                    // destinations take the animator resources under R.animator.
                    if (parent.findNode(menuItem.getItemId(), true) instanceof ActivityDestination) {
                        enterAnim = R.anim.nav_default_enter_anim;
                        exitAnim = R.anim.nav_default_exit_anim;
                        popEnterAnim = R.anim.nav_default_pop_enter_anim;
                        popExitAnim = R.anim.nav_default_pop_exit_anim;
                    } else {
                        enterAnim = R.animator.nav_default_enter_anim;
                        exitAnim = R.animator.nav_default_exit_anim;
                        popEnterAnim = R.animator.nav_default_pop_enter_anim;
                        popExitAnim = R.animator.nav_default_pop_exit_anim;
                    }
                    int popUpTo;
                    boolean saveState;
                    // When the masked bits of the item's order are all zero, the back stack is
                    // popped to the graph's start destination with state saved; otherwise popUpTo
                    // is -1 and nothing is saved.
                    if ((menuItem.getOrder() & 196608) == 0) {
                        int graphMarker = DestinationGraph.initMarker;
                        popUpTo = GraphHelper.findStartDestination(navigator.getGraph()).id;
                        saveState = true;
                    } else {
                        popUpTo = -1;
                        saveState = false;
                    }
                    NavigationOptions options = new NavigationOptions(true, true, popUpTo, false, saveState, enterAnim, exitAnim, popEnterAnim, popExitAnim);
                    // navigate throws IllegalArgumentException when the item's id can't be reached
                    // from the current destination; that case is only logged, and selected stays
                    // false.
                    try {
                        navigator.navigate(menuItem.getItemId(), null, options);
                        Destination destination = navigator.getCurrentDestination();
                        // The selection counts only if a current destination exists after
                        // navigating and i4_2.p accepts it with the item's id.
                        if (destination != null && i4_2.p(destination, menuItem.getItemId())) {
                            selected = true;
                        }
                    } catch (IllegalArgumentException e) {
                        int destinationMarker = Destination.initMarker;
                        int itemId = menuItem.getItemId();
                        Log.i("NavigationUI",
                                rw.r("Ignoring onNavDestinationSelected for MenuItem ", ResourceNames.getDisplayName(navigator.context, itemId),
                                " as it cannot be found from the current destination ").append(navigator.getCurrentDestination()).toString(),
                                e);
                    }
                    break;
                }
                default: {
                    FragmentWidgetPicker fragmentWidgetPicker = (FragmentWidgetPicker) handler.target;
                    int pickerMarker = FragmentWidgetPicker.initialValue;
                    oc.f_2.j(fragmentWidgetPicker, "this$0");
                    oc.f_2.j(menuItem, "it");
                    BottomBarView bottomNav = fragmentWidgetPicker.bottomNav;
                    // A missing bottomNav or viewFlipper always ends in a thrown exception, never
                    // a silent no-op.
                    if (bottomNav == null) {
                        oc.f_2.z("bottomNav");
                        throw null;
                    } else if (bottomNav.getSelectedItemId() != menuItem.getItemId()) {
                        int itemId2 = menuItem.getItemId();
                        // The add item slides in from the left and the edit item from the right;
                        // any other id leaves the flipper on its current page.
                        if (itemId2 == R.id.menu_item_add_widget) {
                            ViewFlipper viewFlipper = fragmentWidgetPicker.viewFlipper;
                            if (viewFlipper != null) {
                                viewFlipper.setInAnimation(fragmentWidgetPicker.getContext(), R.anim.slide_in_left_widget_picker);
                                ViewFlipper viewFlipper2 = fragmentWidgetPicker.viewFlipper;
                                if (viewFlipper2 != null) {
                                    viewFlipper2.setOutAnimation(fragmentWidgetPicker.getContext(), R.anim.slide_out_right_widget_picker);
                                    ViewFlipper viewFlipper3 = fragmentWidgetPicker.viewFlipper;
                                    if (viewFlipper3 != null) {
                                        View view = fragmentWidgetPicker.getView();
                                        // If the fragment has no view, indexOfChild(null) gives
                                        // -1.
                                        viewFlipper3.setDisplayedChild(viewFlipper3.indexOfChild(view == null ? null : view.findViewById(R.id.container_widget_add_fragment)));
                                    } else {
                                        oc.f_2.z("viewFlipper");
                                        throw null;
                                    }
                                } else {
                                    oc.f_2.z("viewFlipper");
                                    throw null;
                                }
                            } else {
                                oc.f_2.z("viewFlipper");
                                throw null;
                            }
                        } else if (itemId2 == R.id.menu_item_edit_widget) {
                            ViewFlipper viewFlipper4 = fragmentWidgetPicker.viewFlipper;
                            if (viewFlipper4 != null) {
                                viewFlipper4.setInAnimation(fragmentWidgetPicker.getContext(), R.anim.slide_in_right_widget_picker);
                                ViewFlipper viewFlipper5 = fragmentWidgetPicker.viewFlipper;
                                if (viewFlipper5 != null) {
                                    viewFlipper5.setOutAnimation(fragmentWidgetPicker.getContext(), R.anim.slide_out_left_widget_picker);
                                    ViewFlipper viewFlipper6 = fragmentWidgetPicker.viewFlipper;
                                    if (viewFlipper6 != null) {
                                        View view2 = fragmentWidgetPicker.getView();
                                        viewFlipper6.setDisplayedChild(viewFlipper6.indexOfChild(view2 == null ? null : view2.findViewById(R.id.container_widget_edit_fragment)));
                                    } else {
                                        oc.f_2.z("viewFlipper");
                                        throw null;
                                    }
                                } else {
                                    oc.f_2.z("viewFlipper");
                                    throw null;
                                }
                            } else {
                                oc.f_2.z("viewFlipper");
                                throw null;
                            }
                        }
                        // Stores the displayed page index in the view model after every switch,
                        // including for ids that didn't flip the page.
                        WidgetListViewModel viewModel = fragmentWidgetPicker.getViewModel();
                        ViewFlipper viewFlipper7 = fragmentWidgetPicker.viewFlipper;
                        if (viewFlipper7 != null) {
                            viewModel.lastWidgetId = viewFlipper7.getDisplayedChild();
                        } else {
                            oc.f_2.z("viewFlipper");
                            throw null;
                        }
                    }
                    selected = true;
                    break;
                }
            }
            // The menu callback reports true when the listener rejects the selection.
            if (!selected) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the window insets on top of the values already held in padding, mutating it in place.
     * It then applies the sum to the view and passes the insets on unchanged.
     */
    @Override
    public InsetsSnapshot onApplyWindowInsets(View view, InsetsSnapshot insets, PaddingState padding) {
        int bottom = padding.bottom;
        padding.bottom = insets.getBottom() + bottom;
        WeakHashMap weakHashMap = ViewState.viewMap;
        boolean z = true;
        // Direction 1 is View.LAYOUT_DIRECTION_RTL; in RTL the start side is the right edge.
        if (ViewLayout.getLayoutDirection(view) != 1) {
            z = false;
        }
        int c = insets.getLeft();
        int d = insets.getRight();
        int i2 = c;
        if (z) {
            i2 = d;
        }
        // Example: LTR with left inset 10, right inset 24, start 8 and end 8 gives start 18 and
        // end 32; in RTL the same values give start 32 and end 18.
        int i3 = padding.start + i2;
        padding.start = i3;
        if (!z) {
            c = d;
        }
        int i4 = padding.end + c;
        padding.end = i4;
        ViewLayout.setPaddingRelative(view, i3, padding.top, i4, padding.bottom);
        return insets;
    }

    /**
     * Needs target to be a FormErrorReporter only for the cast; the report itself goes through a
     * static method.
     */
    @Override
    public void onCallbackResult(FormError formError) {
        ((FormErrorReporter) this.target).getClass();
        FormErrorReporter.reportFormError(formError);
    }

    /**
     * Needs target to be a Type; anything else fails with ClassCastException.
     */
    @Override
    public Type getType() {
        return (Type) this.target;
    }

    /**
     * Logs an automatic event only when the clx origin is not excluded and
     * EventRules.isValidBundle accepts the bundle; otherwise it does nothing.
     */
    @Override
    public void logAutoEvent(Bundle bundle) {
        EventConnectorImpl connector = (EventConnectorImpl) (EventConnector) this.target;
        connector.getClass();
        if (!EventRules.excludedOrigins.contains("clx") && EventRules.isValidBundle(bundle)) {
            // Writes _r=1 into the caller's own bundle, so the caller sees this change.
            bundle.putLong("_r", 1);
            f1_2 measurement = (f1_2) connector.sdk.target;
            measurement.getClass();
            // The event is packaged as an r1_2 with origin clx and name _ae and passed to the
            // measurement's f.
            measurement.f(new r1_2(measurement, "clx", "_ae", bundle));
        }
    }

    /**
     * Stores the connection handle as target under type 5.
     */
    public ActionDispatcher(ConnectionHandle handle) {
        this.type = 5;
        this.target = handle;
    }

    /**
     * Returns the holder at once; the call's eventual result reaches it through the CallbackBridge
     * set on the call, which is given this dispatcher and the holder.
     */
    @Override
    public Object awaitResult(ResultCall call) {
        ResultHolder holder = new ResultHolder(call);
        call.setCallback(new CallbackBridge(1, this, holder));
        return holder;
    }

    /**
     * Registers a listener at most once per callback, compared by equals; a callback already in
     * measurement.e only produces a warning. The pair is recorded under the list's lock.
     * Registration is then tried directly, and it is queued as an h1_2 through measurement.f if
     * that attempt throws or measurement.i is null.
     */
    public void registerEventListener(EventCallback callback) {
        f1_2 measurement = (f1_2) this.target;
        measurement.getClass();
        d1_2 listener;
        synchronized (measurement.e) {
            for (int i = 0; i < measurement.e.size(); i++) {
                if (callback.equals(((Pair) measurement.e.get(i)).first)) {
                    Log.w(measurement.a, "OnEventListener already registered.");
                    return;
                }
            }
            // The d1_2 wrapper is created and stored inside the lock, so two threads can't both
            // add the same callback.
            listener = new d1_2(callback);
            measurement.e.add(new Pair(callback, listener));
        }
        // The direct call runs outside the lock, so a slow or failing remote call does not hold up
        // other registrations.
        if (measurement.i != null) {
            try {
                measurement.i.registerOnMeasurementEventListener(listener);
                // Returning here skips the queued fallback; only a caught exception falls through
                // to it.
                return;
            } catch (RemoteException | BadParcelableException | IllegalArgumentException | IllegalStateException | NetworkOnMainThreadException | NullPointerException | SecurityException | UnsupportedOperationException unused) {
                Log.w(measurement.a, "Failed to register event listener on calling thread. Trying again on the dynamite thread.");
            }
        }
        measurement.f(new h1_2(measurement, listener, 2));
    }

    /**
     * Type 13 wrapper whose onSuccess forwards to this listener's onCanceled.
     */
    public ActionDispatcher(CancelListener cancelListener) {
        this.type = 13;
        this.target = cancelListener;
    }

    /**
     * Needs target to be a TaskSource and marks its task canceled; an instance built from a
     * CancelListener fails this cast unless that listener is also a TaskSource.
     */
    @Override
    public void onCanceled() {
        ((TaskSource) this.target).task.setCanceled();
    }

    /**
     * Discards the success value, which must be null or a Void, and reports cancellation to the
     * target listener instead.
     */
    @Override
    public void onSuccess(Object obj) {
        Void result = (Void) obj;
        ((CancelListener) this.target).onCanceled();
    }

    /**
     * Sends a blocking binder call to the app set service; the ID comes back later through a
     * TaskAppSetIdCallback, which completes the TaskSource passed as obj. client must be an
     * AppSetServiceClient. target is not read, so any type works, as with the type 0 instance that
     * AppSetApi builds.
     */
    @Override
    public void requestAppSetId(BoundServiceClient client, Object obj) {
        try {
            BaseServiceClient serviceClient = (AppSetServiceClient) client;
            TaskSource source = (TaskSource) obj;
            AppSetServiceProxy proxy = (AppSetServiceProxy) serviceClient.getService();
            TaskAppSetIdCallback callback = new TaskAppSetIdCallback(source);
            Parcel obtain = Parcel.obtain();
            // The token must match the descriptor the service enforces, or the remote side rejects
            // the call.
            obtain.writeInterfaceToken("com.google.android.gms.appset.internal.IAppSetService");
            int marker = MediaSettingsType.initMarker;
            // 1 marks a present parcelable argument; its body follows, framed by beginHeader and
            // finishHeader with nothing written between them.
            obtain.writeInt(1);
            ParcelWriter.finishHeader(ParcelWriter.beginHeader(20293, obtain), obtain);
            // The callback binder gives the service a way to reply, and AppSetIdCallbackStub
            // handles that reply as the result.
            obtain.writeStrongBinder(callback);
            Parcel obtain2 = Parcel.obtain();
            try {
                // Transaction 1 with flags 0 is a two-way call that waits for the reply;
                // readException rethrows any exception the service wrote into the reply.
                proxy.binder.transact(1, obtain, obtain2, 0);
                obtain2.readException();
            } finally {
                // Both parcels are recycled even on failure, returning them to the pool.
                obtain.recycle();
                obtain2.recycle();
            }
        } catch (Throwable th) {
            // Any throwable, including a checked RemoteException, is rethrown unchanged through
            // rethrow.
            throw rethrow(th);
        }
    }

    /**
     * Runs on the tracker's worker thread. When the prefs say a session is due now, it marks one
     * pending and begins it at once only if this process is in the foreground; otherwise the
     * pending flag is left for handleSessionStart to act on.
     */
    public final void detectForeground() {
        ((SessionTracker) this.target).checkOnWorkerThread();
        TrackingPrefs prefs = ((SessionTracker) this.target).getPrefs();
        ((SystemClockSource) ((SessionTracker) this.target).getClock()).getClass();
        if (prefs.shouldStartSession(System.currentTimeMillis())) {
            ((SessionTracker) this.target).getPrefs().sessionPending.set(true);
            ActivityManager.RunningAppProcessInfo runningAppProcessInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(runningAppProcessInfo);
            // Importance 100 is ActivityManager's IMPORTANCE_FOREGROUND.
            if (runningAppProcessInfo.importance == 100) {
                ((SessionTracker) this.target).getLogger().verbose.log("Detected application was in foreground");
                ((SystemClockSource) ((SessionTracker) this.target).getClock()).getClass();
                beginSession(System.currentTimeMillis());
            }
        }
    }

    /**
     * Holds the controller's lock for the whole handling, so crashes from several threads are
     * processed one at a time. The work runs on controller.worker while this thread blocks in
     * TaskWaiter.await; a timeout or any other exception is logged and swallowed.
     */
    public final void handleUncaughtException(SettingsProvider settingsProvider, Thread thread, Throwable th) {
        CrashController controller = (CrashController) this.target;
        synchronized (controller) {
            String str = "Handling uncaught exception \"" + th + "\" from thread " + thread.getName();
            // Level 3 is Log.DEBUG: the message is always built, but it is printed only when debug
            // logging is on for this tag.
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", str, null);
            }
            // The crash time is taken before submitting, so queueing delay on the worker does not
            // shift it.
            long currentTimeMillis = System.currentTimeMillis();
            try {
                TaskWaiter.await(controller.worker.submit(new UncaughtExceptionTask(controller, currentTimeMillis, th, thread, settingsProvider)));
            } catch (TimeoutException unused) {
                Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", null);
            } catch (Exception e) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", e);
            }
        }
    }

    /**
     * Type 10 logs the event at once through an EventRecorder when appId is empty. Every other
     * type treats target as an EventService, needs a non-empty appId, and posts the log to its
     * scheduler as a DeferredAction.
     */
    public final void logEvent(String appId, String name, Bundle bundle) {
        switch (this.type) {
            case 10:
                if (!TextUtils.isEmpty(appId)) {
                    ((TrackingService) ((EventRecorder) this.target).service).verifyState();
                    throw null;
                }
                EventRecorder recorder = (EventRecorder) this.target;
                ((SystemClockSource) recorder.getClock()).getClass();
                recorder.logEvent("auto", name, bundle, true, true, System.currentTimeMillis());
                return;
            default:
                // With no appId the event is dropped; a warning is logged only if the service
                // exists.
                if (TextUtils.isEmpty(appId)) {
                    TrackingService service = ((EventService) this.target).service;
                    if (service != null) {
                        TrackingLogger logger = service.logger;
                        TrackingService.ensureInitialized(logger);
                        logger.warn.logValue(name, "AppId not known when logging event");
                    }
                } else {
                    ((EventService) this.target).getScheduler().post(new DeferredAction(this, appId, name, bundle, 13));
                }
                return;
        }
    }

    /**
     * Starts a new session at timestamp, in milliseconds, on the worker thread and only while the
     * tracking service is enabled. When the service is disabled nothing changes, including the
     * pending flag.
     */
    public final void beginSession(long timestamp) {
        ((SessionTracker) this.target).checkOnWorkerThread();
        if (((TrackingService) ((SessionTracker) this.target).service).isEnabled()) {
            ((SessionTracker) this.target).getPrefs().sessionTimestamp.set(timestamp);
            ((SystemClockSource) ((SessionTracker) this.target).getClock()).getClass();
            long elapsedRealtime = SystemClock.elapsedRealtime();
            ((SessionTracker) this.target).getLogger().verbose.logValue(Long.valueOf(elapsedRealtime), "Session started, time");
            // The session id is the timestamp in whole seconds; for example, 5,250 ms gives 5.
            long sessionId = timestamp / 1000;
            ((SessionTracker) this.target).getEventRecorder().setUserProperty("auto", "_sid", Long.valueOf(sessionId), timestamp);
            ((SessionTracker) this.target).getPrefs().sessionId.set(sessionId);
            ((SessionTracker) this.target).getPrefs().sessionPending.set(false);
            Bundle bundle = new Bundle();
            bundle.putLong("_sid", sessionId);
            ((SessionTracker) this.target).getEventRecorder().logEventAt(timestamp, bundle, "auto", "_s");
            String referrer = ((SessionTracker) this.target).getPrefs().sessionReferrer.get();
            // A stored referrer adds a second event, _ssr, carrying it as _ffr at the same
            // timestamp; an empty or null referrer adds nothing.
            if (!TextUtils.isEmpty(referrer)) {
                Bundle bundle2 = new Bundle();
                bundle2.putString("_ffr", referrer);
                ((SessionTracker) this.target).getEventRecorder().logEventAt(timestamp, bundle2, "auto", "_ssr");
            }
        }
    }

    /**
     * The timestamp is stored even when no session starts. A session begins whenever one is
     * pending, whether from this check or from an earlier detectForeground.
     */
    public final void handleSessionStart(boolean z, long timestamp) {
        ((SessionTracker) this.target).checkOnWorkerThread();
        ((SessionTracker) this.target).ensureActive();
        if (((SessionTracker) this.target).getPrefs().shouldStartSession(timestamp)) {
            ((SessionTracker) this.target).getPrefs().sessionPending.set(true);
            ma_2.a();
            // With the flag on, the session helper is reset as soon as a new session becomes due.
            if (((SessionTracker) this.target).getConfig().isFlagEnabled(null, FeatureFlags.sessionFlag)) {
                ((SessionTracker) this.target).getSessionHelper().resetSession();
            }
        }
        ((SessionTracker) this.target).getPrefs().sessionTimestamp.set(timestamp);
        if (((SessionTracker) this.target).getPrefs().sessionPending.get()) {
            beginSession(timestamp);
        }
    }

    /**
     * Clamps 0.1 and 0.6 into the range 0 to 1, which leaves them unchanged, before storing them
     * in f and g, and zeroes d; target stays null.
     */
    public ActionDispatcher(SwipeDismissBehavior swipeDismissBehavior) {
        this.type = 19;
        swipeDismissBehavior.getClass();
        float min = Math.min(Math.max(0.0f, 0.1f), 1.0f);
        swipeDismissBehavior.f = min;
        float min2 = Math.min(Math.max(0.0f, 0.6f), 1.0f);
        swipeDismissBehavior.g = min2;
        swipeDismissBehavior.d = 0;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast erases to Throwable, so checked exceptions escape. The
        // RuntimeException return type only lets callers write throw rethrow(th); no value is ever
        // returned.
        throw (T) thrown;
    }
}
