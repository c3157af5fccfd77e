/*
 * Holds a single set whose type depends on kind.
 */
package app.library;

import java.util.HashSet;
import java.util.LinkedHashSet;

public final class SetHolder {
    public static volatile SetHolder instance = null;
    public final HashSet set;

    public SetHolder(int kind) {
        // Kind 1 gives a LinkedHashSet, which keeps insertion order; any other kind gives a plain
        // HashSet.
        if (kind != 1) {
            this.set = new HashSet();
        } else {
            this.set = new LinkedHashSet();
        }
    }
}
