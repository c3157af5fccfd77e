/*
 * Wraps a reflective Type, keeping the form returned by i4_2.b together with the class from
 * i4_2.l. Equality goes through i4_2.h on the stored types, and toString goes through i4_2.v.
 */
package app.typetoken;

import com.google.android.gms.internal.measurement.i4_2;

import java.lang.reflect.Type;
import java.util.Objects;

public final class TypeToken {
    public final Class<?> rawClass;
    public final Type resolvedType;
    public final int hash; // 将 hash 作为类的成员变量

    public TypeToken(Type type) {
        // A null type fails here with NullPointerException before any other processing.
        Objects.requireNonNull(type);
        this.resolvedType = i4_2.b(type);
        this.rawClass = i4_2.l(resolvedType);
        this.hash = resolvedType.hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        return (o instanceof TypeToken) &&
                i4_2.h(this.resolvedType, ((TypeToken) o).resolvedType);
    }

    @Override
    public final int hashCode() {
        return hash; // 直接返回成员变量
    }

    @Override
    public final String toString() {
        return i4_2.v(resolvedType);
    }
}
