/*
 * Immutable pair of a permission type and its outcome that can be written to and rebuilt from a
 * Parcel. Both enums are stored by name and read back with valueOf. The creator therefore reads
 * them in the same order that writeToParcel writes them: type first, then result.
 */
package app.permission;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class PermissionResult implements Parcelable {

    public static final Parcelable.Creator<PermissionResult> CREATOR = new Parcelable.Creator<PermissionResult>() {
        @Override
        public PermissionResult createFromParcel(Parcel parcel) {
            // valueOf throws IllegalArgumentException for a name that is not a constant, so
            // renaming an enum constant breaks reading a parcel written with the old name.
            return new PermissionResult(PermissionType.valueOf(parcel.readString()), PermissionStatus.valueOf(parcel.readString()));
        }

        @Override
        public PermissionResult[] newArray(int size) {
            return new PermissionResult[size];
        }
    };
    public final PermissionType permissionType;
    public final PermissionStatus result;

    /**
     * The null checks mean equals, hashCode, toString and writeToParcel never meet a null field.
     */
    public PermissionResult(PermissionType permissionType, PermissionStatus result) {
        Intrinsics.checkNotNullParameter(permissionType, "permissionType");
        Intrinsics.checkNotNullParameter(result, "result");
        this.permissionType = permissionType;
        this.result = result;
    }

    public final int describeContents() {
        return 0;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PermissionResult)) {
            return false;
        }
        PermissionResult permissionResult = (PermissionResult) obj;
        return this.permissionType == permissionResult.permissionType && this.result == permissionResult.result;
    }

    public final int hashCode() {
        // Multiplies the type's hash by 31 and adds the result's hash. This matches equals, which
        // compares both enum fields by identity.
        return this.result.hashCode() + (this.permissionType.hashCode() * 31);
    }

    public final String toString() {
        return "PermissionResult(permissionType=" + this.permissionType + ", result=" + this.result + ")";
    }

    public final void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "out");
        parcel.writeString(this.permissionType.name());
        parcel.writeString(this.result.name());
    }
}
