/*
 * Works out, once at construction, whether Firebase data collection is enabled by default for the
 * given name, and keeps the answer in a final field. A value stored in device-protected shared
 * preferences wins. Otherwise the manifest meta-data key of the same name is used. If neither
 * holds the key, the result is true.
 */
package app.analytics2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;

import androidx.core.content.ContextCompat;

public final class DataCollectionFlag {
    public final boolean dataCollectionEnabled;

    public DataCollectionFlag(Context context, String str) {
        boolean enabled = true;
        // Device-protected storage can be read before the user unlocks the device, so the flag is
        // available during direct boot.
        Context createDeviceProtectedStorageContext = ContextCompat.createDeviceProtectedStorageContext(context);
        // The file name is the fixed prefix plus str, so each name gets its own preferences file.
        SharedPreferences sharedPreferences = createDeviceProtectedStorageContext.getSharedPreferences("com.google.firebase.common.prefs:" + str, 0);
        if (sharedPreferences.contains("firebase_data_collection_default_enabled")) {
            // The stored value is taken as is; the default true passed here is only used if the
            // value disappears between the contains check and this read.
            enabled = sharedPreferences.getBoolean("firebase_data_collection_default_enabled", true);
        } else {
            // No stored preference: fall back to the manifest meta-data, defaulting to enabled.
            try {
                PackageManager packageManager = createDeviceProtectedStorageContext.getPackageManager();
                if (packageManager != null) {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(createDeviceProtectedStorageContext.getPackageName(), 128);
                    if (applicationInfo != null) {
                        BaseBundle bundle = applicationInfo.metaData;
                        if (bundle != null) {
                            // Meta-data that lacks the key leaves enabled at true.
                            if (bundle.containsKey("firebase_data_collection_default_enabled")) {
                                enabled = applicationInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
                            }
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        this.dataCollectionEnabled = enabled;
    }
}
