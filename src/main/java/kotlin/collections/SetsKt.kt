package kotlin.collections

import collections.Capacity

/**
 * Returns a set containing all elements of the original set and then the given [element].
 */
public operator fun <T> Set<T>.plus(element: T): java.util.LinkedHashSet<T> {
    // Sized for one extra entry; order keeps the set's elements first; a duplicate element adds
    // nothing.
    val result = LinkedHashSet<T>(Capacity.mapCapacity(size + 1))
    result.addAll(this)
    result.add(element)
    return result
}
