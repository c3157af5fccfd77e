/*
 * Wraps one object in value, tagged with an int kind, and serves many unrelated menu, font,
 * timing, connection, insets and ad callbacks by casting value to the type each method expects and
 * forwarding to it. Each constructor fixes kind and either builds value itself, often choosing an
 * implementation by SDK level, or stores the argument. Kind matters only in onMenuModeChange and
 * onMenuItemSelected, where 1 means a ToolbarAppBar and any other kind a Toolbar. A caller must
 * build the wrapper with the value type the methods it invokes cast to; a mismatch fails with
 * ClassCastException.
 */
package app.core;

import android.content.ClipData;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.d1_2;
import androidx.appcompat.widget.l2_2;
import androidx.work.impl.WorkDatabase;

import accessibility.NodeInfo;
import accessibility.NodeProviderWrapper;
import adconfig.ConfigHolder;
import adrequest.FormatType;
import adrequest.LoadRequest;
import banner.BannerFactory;
import callbacks.LoadCallback;
import client.ConnectionRelay;
import compat.LegacyImpl;
import compat.ModernImpl;
import connection.ConnectionListener;
import dynamic.ObjectHandle;
import emoji.TextViewSupport;
import fonts.FontEntry;
import inject.ValueProvider;
import menu.CascadingPopup;
import menu.MenuCallback;
import menu.MenuEntry;
import menu.MenuModel;
import menu.MenuRunnable;
import menu.PresenterCallback;
import menu.ShownMenu;
import menu.SubMenuModel;
import metrics.TimingListener;
import network.HandlerExecutor;
import network.NetRequest;
import network.NetResponse;
import platform.StatusBarController;
import provide.ContextProvider;
import stats.StatsHolder;
import tasks.TaskRunnable;
import typeface.StyleReader;

import com.google.android.gms.internal.ads.af;
import com.google.android.gms.internal.ads.dv0;
import com.google.android.gms.internal.ads.js;
import com.google.android.gms.internal.ads.m6_2;
import com.google.android.gms.internal.ads.mo;
import com.google.android.gms.internal.ads.o6_2;
import com.google.android.gms.internal.ads.q11;
import com.google.android.gms.internal.ads.s61;
import com.google.android.gms.internal.ads.we;
import com.google.android.gms.internal.ads.ws;
import com.google.android.gms.internal.ads.zf;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import viewcompat.ContentBuilder31;
import viewcompat.ContentBuilderBase;
import viewcompat.InsetsBuilder;
import viewcompat.InsetsBuilder29;
import viewcompat.InsetsBuilder30;
import viewcompat.InsetsBuilderBase;
import viewcompat.InsetsSnapshot;
import viewcompat.LoadTask;
import viewcompat.MenuHook;

/**
 * Holds a value whose type and role depend on {@link #kind}.
 */
public class ObjectWrapper
        implements MenuCallback, l2_2, PresenterCallback, d1_2, StyleReader, ValueProvider,
        TimingListener, m6_2, dv0, q11, ConnectionListener {

    /**
     * Set once by each constructor; fixed values are 7, 9, 11, 15, 16, 17, 18, 19 and 20, while
     * ObjectWrapper(int) and ObjectWrapper(Object, int) take it from the caller.
     */
    public final int kind;
    /**
     * Public and mutable, so code outside this class may replace it; every delegating method reads
     * it at call time.
     */
    public Object value;

    @Override
    public final void onConnected() {
        ((ConnectionRelay) value).onConnected();
    }

    @Override
    public final void onMenuModeChange(MenuModel menu) {
        // Kind 1 reads value as a ToolbarAppBar; every other kind falls to the default branch and
        // reads it as a Toolbar.
        switch (kind) {
            default:
                androidx.appcompat.widget.n_2 panel =
                        ((Toolbar) value).x.Q;
                boolean hasOverflowMenu =
                        panel != null && panel.h();
                // When the action menu view's presenter reports h() true, the registered menu
                // hooks are skipped; otherwise each hook is handed the menu in list order.
                if (!hasOverflowMenu) {
                    for (MenuHook hook :
                            (CopyOnWriteArrayList<MenuHook>) ((Toolbar) value).g0_3.providers) {
                        ((androidx.fragment.app.s0_2) hook).a.s(menu);
                    }
                }
                // The toolbar's own listener is told in either case, after the hooks, and only
                // when one is set.
                MenuCallback listener =
                        ((Toolbar) value).o0;
                if (listener != null) listener.onMenuModeChange(menu);
                break;
            case 1:
                // Becomes true only when the wrapped action menu view exists, has a presenter, and
                // that presenter's h() returns true.
                boolean preparedSplit = false;
                ActionMenuView av =
                        ((ToolbarAppBar) value).wrapper.a.x;
                if (av != null) {
                    androidx.appcompat.widget.n_2 p =
                            av.Q;
                    if (p != null && p.h()) {
                        preparedSplit = true;
                    }
                }
                // With that presenter state the panel is reported closed; otherwise the options
                // panel is prepared, and menu opened is reported only if preparation returned
                // true.
                if (preparedSplit) ((ToolbarAppBar) value).windowCallback.onPanelClosed
                        (AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menu);
                else if (((ToolbarAppBar) value).windowCallback.onPreparePanel
                        (Window.FEATURE_OPTIONS_PANEL, null, menu))
                    ((ToolbarAppBar) value).windowCallback.onMenuOpened
                            (AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menu);
                break;
        }
    }

    @Override
    public final boolean onOpenSubMenu(MenuModel menu) {
        // Value must be the presenter here; onCloseMenu relies on the same.
        androidx.appcompat.widget.n_2 presenter =
                (androidx.appcompat.widget.n_2) value;
        // The presenter's own z menu is refused and neither V nor the callback is touched.
        if (menu == presenter.z) return false;
        // The submenu's item id is stored on the presenter before the callback is consulted, so it
        // is kept even when the result is false.
        presenter.V = ((SubMenuModel) menu).item.id;
        PresenterCallback callback = presenter.B;
        // Without a callback B the open is refused.
        return callback != null && callback.onOpenSubMenu(menu);
    }

    @Override
    public final void onCloseMenu(MenuModel menu, boolean allMenusAreClosing) {
        // Closing a submenu also closes its whole root menu, passing false, before the callback
        // hears of it.
        if (menu instanceof SubMenuModel)
            menu.getRootMenu().close(false);
        PresenterCallback callback =
                ((androidx.appcompat.widget.n_2) value).B;
        if (callback != null)
            callback.onCloseMenu(menu, allMenusAreClosing);
    }

    @Override
    public final void e(MenuModel parent,
                        MenuEntry view) {
        ((CascadingPopup) value).handler.removeCallbacksAndMessages(null);
        int position = -1;
        int count = ((CascadingPopup) value)
                .showingMenus.size();
        for (int i = 0; i < count; i++)
            if (parent == ((ShownMenu) ((CascadingPopup) value)
                    .showingMenus.get(i)).menu) {
                position = i;
                break;
            }
        // A parent that is not among the showing menus gets nothing posted, though earlier posts
        // were already cleared.
        if (position == -1) return;
        // The menu shown after the hovered one, if any
        ShownMenu below;
        // Picks the entry after the hovered one: with three showing menus and the parent at index
        // 1, below is index 2; with the parent at index 2, below is null.
        position++;
        if (position < ((CascadingPopup) value)
                .showingMenus.size()) below = ((ShownMenu) ((CascadingPopup) value)
                .showingMenus.get(position));
        else below = null;
        Runnable runnable = new MenuRunnable(this, below, view, parent, 0);
        // The runnable fires 200 ms of uptime later, for example at 5200 when uptimeMillis is
        // 5000.
        long mighty = SystemClock.uptimeMillis() + 200;
        ((CascadingPopup) value)
                .handler.postAtTime(runnable, parent, mighty);
    }

    /**
     * Removes only work posted with this menu as token, which is how a run posted by e for that
     * parent is cancelled.
     */
    @Override
    public final void f(MenuModel menu, MenuItem menuItem) {
        ((CascadingPopup) value)
                .handler.removeCallbacksAndMessages(menu);
    }

    /**
     * This callback and j below ignore the status.
     */
    @Override
    public void a(int status) {
    }

    @Override
    public void j(int status) {
    }

    @Override
    public final void c(o6_2 rewardedAd) {
        ((ws) value).c(rewardedAd);
    }

    /**
     * Kind 1 never reports the item handled; other kinds report true only when the toolbar has a
     * listener and it returns true.
     */
    @Override
    public final boolean onMenuItemSelected(MenuModel menu, MenuItem menuItem) {
        boolean handled = false;
        switch (kind) {
            case 1:
                break;
            default:
                MenuCallback listener =
                        ((Toolbar) value).o0;
                if (listener != null &&
                        listener.onMenuItemSelected(menu, menuItem))
                    handled = true;
                break;
        }
        return handled;
    }

    /**
     * Reads from the font argument, not from value; isItalic below does the same.
     */
    @Override
    public final int getWeight(Object font) {
        return ((FontEntry) font).weight;
    }

    @Override
    public final boolean isItalic(Object font) {
        return ((FontEntry) font).italic;
    }

    @Override
    public final void onSuspended(int id) {
        ((ConnectionRelay) value).onSuspended(id);
    }

    /**
     * The recorded duration is wall-clock now minus timeStart, so with timeStart 1000 and now 1250
     * it is 250; timeStart must be a System.currentTimeMillis reading.
     */
    @Override
    public final void onTiming(int gesture, long timeStart) {
        ((StatsHolder) value)
                .recorder.record(gesture,
                        System.currentTimeMillis() - timeStart);
    }

    /**
     * Elapsed time is worked out the same way from apChangeElapsed, with the message passed after
     * two null arguments.
     */
    @Override
    public final void onTimingMessage(String debugStatusApChange, int uid,
                                      long apChangeElapsed) {
        ((StatsHolder) value).recorder
                .recordWithMessage(uid, System.currentTimeMillis() -
                                apChangeElapsed,
                        null, null, debugStatusApChange);

    }

    /**
     * Yields the package name of the context that the wrapped provider supplies.
     */
    @Override
    public final Object get() {
        String provideApp =
                ((Context) ((ContextProvider) value).get())
                        .getPackageName();
        // A null package name fails here with a NullPointerException instead of being returned.
        if (provideApp == null)
            throw new NullPointerException(
                    "Cannot return null from a " +
                            "non-@Nullable @Provides method");
        return provideApp;
    }

    /**
     * Each call asks the wrapped builder for a fresh build, so the result reflects its state at
     * that moment.
     */
    public final InsetsSnapshot getSession() {
        return ((InsetsBuilder) value).build();
    }


    /**
     * This method and the two below do nothing and return null or false.
     */
    public NodeInfo getStyleFor(int gravity) {
        return null;
    }

    public NodeInfo getOverrideStyle(int contentType) {
        return null;
    }

    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return false;
    }

    public final androidx.appcompat.widget.s_2 createFontRequest(
            ProviderInfo provider,
            PackageManager pm) throws PackageManager.NameNotFoundException {
        String providerAuthority = provider.authority;
        String providerPackage = provider.packageName;
        // Signatures for the provider's package come from the wrapped controller using the given
        // PackageManager.
        Signature[] signatures =
                ((StatusBarController) value)
                        .getSignatures(pm, providerPackage);
        List<byte[]> byteSignature = new ArrayList<>();
        // Each signature becomes its byte form in the order returned; no signatures gives an empty
        // inner list.
        for (Signature signature : signatures)
            byteSignature.add(signature.toByteArray());
        // All the signatures form one certificate set, so the request carries exactly one inner
        // list.
        List<List<byte[]>> cert = Collections.singletonList(byteSignature);
        return new androidx.appcompat.widget.s_2(
                providerAuthority, providerPackage,
                "emojicompat-emoji-font", cert);
    }

    /**
     * Static and independent of any wrapper instance; loads a banner for the given request and
     * reports to the callback.
     */
    public static void loadBannerAd(Context context, LoadRequest request,
                                    LoadCallback callback) {
        FormatType adSize = FormatType.BANNER;
        we key;
        // Runs before the flag checks, which read values it may set up.
        af.a(context);
        // Both flags must be true for the task path, and the second is read only when the first is
        // true; otherwise an mo is built with the request payload and L is called right here on
        // the calling thread.
        if (((Boolean) zf.j.k()).booleanValue()
                && ((Boolean) ConfigHolder.instance.flags.a(key = af.x9)).booleanValue()) {
            js.b.execute(new LoadTask(
                    context, adSize, request, null, callback, 2));
        } else {
            new mo(context, adSize, request.payload, null, 0).L(callback);
        }
    }

    public final void postResponse(NetRequest request, NetResponse response,
                                   androidx.appcompat.widget.j_2 callback) {
        // Marking happens on the calling thread before the hand-off, so the request is already
        // marked when the runnable executes on value's executor.
        request.markDelivered();
        request.addMarker("post-response");
        ((Executor) value).execute(new TaskRunnable(request, response, callback, 4, 0));
    }

    @Override
    public final ObjectHandle zza_3() {
        BannerFactory pub = (BannerFactory) value;
        // Creates a banner with the factory's own settings and the literal format "BANNER", then
        // returns c.zzb() cast to ObjectHandle.
        return (ObjectHandle) pub
                .create(pub.settings, null, "BANNER", null, null).c.zzb();
    }

    public ObjectWrapper(int kind) {
        this.kind = kind;
        // Kind 11 picks an insets builder by SDK: 30 or above, exactly 29, or anything lower; on
        // SDK 29, for example, InsetsBuilder29 is used.
        switch (kind) {
            case 11:
                if (Build.VERSION.SDK_INT >= 30)
                    value = new InsetsBuilder30();
                else if (Build.VERSION.SDK_INT >= 29)
                    value = new InsetsBuilder29();
                else value = new InsetsBuilderBase();
                break;
            case 12:
                // The node provider gets a reference to this wrapper before the constructor
                // returns.
                value = new NodeProviderWrapper(this);
                break;
            case 21:
                // Kind 21 leaves value null.
                break;
            default:
                // Kinds other than 11, 12 and 21 start with an empty ArrayDeque.
                value = new ArrayDeque<>();
        }
    }

    public ObjectWrapper(TextView textView) {
        this.kind = 16;
        // A null text view is rejected before any support object is made.
        if (textView == null)
            throw new NullPointerException("textView cannot be null");
        value = new TextViewSupport(textView);
    }

    public ObjectWrapper(Handler handler) {
        this.kind = 20;
        value = new HandlerExecutor(handler);
    }

    public ObjectWrapper(Object o, int kind) {
        this.kind = kind;
        value = o;
    }

    public ObjectWrapper(s61 sync) {
        this.kind = 7;
        value = sync;
    }

    /**
     * Seeds the builder chosen by the same SDK rule as kind 11 with an existing snapshot.
     */
    public ObjectWrapper(InsetsSnapshot input) {
        kind = 11;
        if (Build.VERSION.SDK_INT >= 30)
            value = new InsetsBuilder30(input);
        else if (Build.VERSION.SDK_INT >= 29)
            value = new InsetsBuilder29(input);
        else value = new InsetsBuilderBase(input);
    }

    public ObjectWrapper(ViewGroup rootView) {
        this.kind = 17;
        // Stores the view's overlay rather than the view; a null rootView throws here.
        value = rootView.getOverlay();
    }

    public ObjectWrapper(WorkDatabase workDatabase) {
        this.kind = 18;
        oc.f_2.j(workDatabase, "workDatabase");
        value = workDatabase;
    }

    public ObjectWrapper(ClipData clip, int source) {
        kind = 9;
        // SDK 31 and above get ContentBuilder31; lower levels get the base builder.
        if (Build.VERSION.SDK_INT >= 31)
            value = new ContentBuilder31(clip, source);
        else value = new ContentBuilderBase(clip, source);
    }

    public ObjectWrapper(Object o) {
        // Kind 19 keeps no reference to its argument and leaves value null.
        this.kind = 19;
    }

    public ObjectWrapper() {
        this.kind = 15;
        // SDK 28 and above get ModernImpl; lower levels get LegacyImpl.
        if (Build.VERSION.SDK_INT >= 28)
            value = new ModernImpl();
        else value = new LegacyImpl();
    }
}
