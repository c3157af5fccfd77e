/*
 * Key pairing a Uri with a descendants flag, compared by value so that equal pairs match in
 * hash-based collections.
 */
package app.work.support

import android.net.Uri

class UriTriggerKey(val forDescendants: Boolean, val uri: Uri) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as UriTriggerKey
        if (uri != other.uri) return false
        return forDescendants == other.forDescendants
    }

    override fun hashCode(): Int {
        // Mixes both fields that equals compares, so equal keys always hash alike.
        return uri.hashCode() * 31 + forDescendants.hashCode()
    }
}
