/*
 * Finds a custom sound file at its old location and moves it into device-protected storage.
 * resolveFile locates the file and migrateFile moves it, so a caller passes the first's non-null
 * result to the second.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Moves custom sound files of older versions (kept in the app's files folder, alone or in a folder
 * named after the prayer) into custom_sound_files of device-protected storage, where the alarm
 * settings and the player look for them.
 */
public final class SoundFileMigrator {
    public final Context context;
    public final SharedPreferences prefs;

    public SoundFileMigrator(Context context, SharedPreferences prefs) {
        this.context = context;
        this.prefs = prefs;
    }

    /** The old file of that name, or null when there is none (or it was moved already). */
    public File resolveFile(String fileName, String prayerName) {
        // The top-level file is checked first, so it wins over a file of the same name in the
        // prayer folder.
        File[] candidates = {
                new File(context.getFilesDir(), fileName),
                new File(new File(context.getFilesDir(), prayerName), fileName)};
        for (File file : candidates) {
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }

    /** Moves the file under its own name; a file already there is kept and the old one dropped. */
    public void migrateFile(File file) {
        File dir = new File(context.createDeviceProtectedStorageContext().getFilesDir(), "custom_sound_files");
        File target = new File(dir, file.getName());
        // Deletes only when the folder exists or was created and the target is present or the
        // rename worked; otherwise the old file is left in place. After a successful rename the
        // old path is already gone, so the delete matters only when the target already existed.
        if ((dir.isDirectory() || dir.mkdirs()) && (target.exists() || file.renameTo(target))) {
            file.delete();
        }
    }
}
