/*
 * Immutable value pairing a library name with its version. It compares, hashes and prints by both
 * fields.
 */
package app.library;

import common.StringUtils;

public final class LibraryVersion {
    public final String libraryName;
    public final String version;

    /**
     * Both fields are required; a null name or version throws NullPointerException naming that
     * field.
     */
    public LibraryVersion(String libraryName, String str) {
        if (libraryName == null) {
            throw new NullPointerException("Null libraryName");
        }
        this.libraryName = libraryName;
        if (str != null) {
            this.version = str;
            return;
        }
        throw new NullPointerException("Null version");
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof LibraryVersion) {
            LibraryVersion libraryVersion = (LibraryVersion) obj;
            // Two instances are equal only when both name and version are equal.
            if (!this.libraryName.equals(libraryVersion.libraryName) || !this.version.equals(libraryVersion.version)) {
                return false;
            }
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // The name's hash is XORed with 1000003, multiplied by 1000003 with int overflow wrapping,
        // and then XORed with the version's hash. Equal pairs therefore always hash alike.
        return ((this.libraryName.hashCode() ^ 1000003) * 1000003) ^ this.version.hashCode();
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("LibraryVersion{libraryName=");
        sb.append(this.libraryName);
        sb.append(", version=");
        return StringUtils.appendAndBuild(sb, this.version, "}");
    }
}
