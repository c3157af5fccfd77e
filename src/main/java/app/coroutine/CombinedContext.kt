/*
 * Implements CoroutineContext as a left-leaning linked list, where each node pairs one element
 * with the context to its left. For example, A+B+C is stored as CombinedContext(C,
 * CombinedContext(B, A)). Lookups walk the list from the newest element towards the oldest. fold
 * visits the elements from oldest to newest, and minusKey rebuilds only when an element is
 * actually removed. Equality treats the elements as a set, so the order does not matter.
 */
package app.coroutine

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class CombinedContext(
    val element: CoroutineContext.Element,
    val left: CoroutineContext
) : CoroutineContext, Serializable {

    /**
     * Recursing into left before applying the operation gives A, B, C order for the example chain.
     */
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
            operation(left.fold(initial, operation), element)

    /**
     * This walks the list in a loop instead of recursing, and the last left that is not combined
     * answers the lookup itself.
     */
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        var cur: CombinedContext = this
        while (true) {
            val result = cur.element.get<E>(key)
            result?.let { return it }

            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return next.get(key)
            }
        }
    }

    /**
     * Removing a key returns this unchanged when nothing matches, returns the lone element when
     * only it remains, and otherwise builds a new node.
     */
    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        var result = element
        if (result.get(key) != null) {
            return left
        } else {
            var initial: CoroutineContext = left.minusKey(key)
            if (initial === left) {
                return this
            } else {
                if (initial === EmptyCoroutineContext) {
                    return result
                } else {
                    return CombinedContext(result, initial)
                }
            }
        }
    }

    private fun size(): Int {
        var cur = this
        // The count starts at 2, covering this element plus the final non-combined left.
        // CombinedContext(C, CombinedContext(B, A)) gives 2, then 3.
        var size = 2
        while (true) {
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
                size++
            } else {
                return size
            }
        }
    }

    private fun contains(element: CoroutineContext.Element): Boolean {
        return get(element.key) == element
    }

    private fun containsAll(context: CombinedContext): Boolean {
        var cur = context
        while (true) {
            if (!contains(cur.element)) {
                return false
            }
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                // The final left is expected to be a single Element, and the cast throws
                // otherwise.
                return contains(next as CoroutineContext.Element)
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        return if (this === other) true
        else if (other !is CombinedContext) false
        else {
            // Equal sizes plus every element being found with an equal value means the same set of
            // elements, whatever the order.
            if (other.size() == this.size() && other.containsAll(this)) true
            else false
        }
    }

    override fun hashCode(): Int {
        return left.hashCode() + element.hashCode()
    }

    /**
     * The example chain prints as "[A, B, C]".
     */
    override fun toString(): String {
        return "[" + fold("", { acc, element ->
                    if (acc.isEmpty()) element.toString() else acc + ", $element"
                }) as String + "]"
    }
}
