/*
 * Component factory with two modes chosen by kind. Kind 0 asks the container for a Context and
 * builds a LibraryVersion named by tag. Its version text is read from the device or app according
 * to the payload's lambda kind. Any other kind delegates to the payload component's own factory
 * inside a system trace section named by tag.
 */
package app.library;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Trace;

import androidx.appcompat.widget.e4_2;

import com.google.firebase.FirebaseCommonRegistrar;

public final class VersionInfoProvider implements app.components.InstanceFactory {
    public final int kind;
    public final String tag;
    public final Object payload;

    public VersionInfoProvider(String tag, int kind, Object payload) {
        this.kind = kind;
        this.tag = tag;
        this.payload = payload;
    }

    @Override
    public final Object create(e4_2 container) {
        // This is the version when no case finds a value, for example when application info or
        // installer name is null or no listed feature is present.
        String str = "";
        int kind = this.kind;
        String tag = this.tag;
        Object payload = this.payload;
        switch (kind) {
            case 0:
                VersionReader reader = (VersionReader) payload;
                Context context = (Context) container.a(Context.class);
                // The payload must be both a VersionReader and an IndexedLambda, and the lambda's
                // kind selects what to read: 15 target SDK, 16 minimum SDK, 17 device type, and
                // anything else the installer package.
                switch (((app.lambdas.IndexedLambda) reader).kind) {
                    case 15:
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        if (applicationInfo != null) {
                            str = String.valueOf(applicationInfo.targetSdkVersion);
                            break;
                        }
                        break;
                    case 16:
                        ApplicationInfo applicationInfo2 = context.getApplicationInfo();
                        if (applicationInfo2 != null) {
                            str = String.valueOf(applicationInfo2.minSdkVersion);
                            break;
                        }
                        break;
                    case 17:
                        // The features are checked in order and the first match wins. A device
                        // reporting both television and watch is reported as tv.
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                            str = "tv";
                            break;
                        } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                            str = "watch";
                            break;
                        } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                            str = "auto";
                            break;
                        } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
                            str = "embedded";
                            break;
                        }
                        break;
                    default:
                        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                        if (installerPackageName != null) {
                            // The installer package name is passed through
                            // FirebaseCommonRegistrar.a before use.
                            str = FirebaseCommonRegistrar.a(installerPackageName);
                            break;
                        }
                        break;
                }
                return new LibraryVersion(tag, str);
            default:
                app.components.RegisteredComponent component = (app.components.RegisteredComponent) payload;
                try {
                    Trace.beginSection(tag);
                    return component.factory.create(container);
                } finally {
                    // endSection sits in finally, so the trace section is closed even when the
                    // factory throws.
                    Trace.endSection();
                }
        }
    }
}
