/*
 * Produces a lazy sequence. The first value comes from builder.b, and each later one comes from
 * builder.c applied to the previous value. The sequence stops at the first null, and each value is
 * computed only when hasNext or next needs it.
 */
package seq

import seq.m_2

class GeneratorSequenceIterator<T : Any>(private val builder: m_2<T>) : Iterator<T> {
    var `value`: T? = null
    /**
     * -2 means nothing has been computed yet, -1 means the current value was consumed, 1 means a
     * value is ready, and 0 means the sequence has ended.
     */
    private var state: Int  = -2

    private fun advance() {
        val next  = when (this.state) {
            -2 -> {
                (this.builder.b as () -> T?).invoke()
            }
            else -> {
                builder.c.invoke(value!!)
            }
        }
        value = next
        this.state = if (next == null) 0 else 1
    }

    override fun hasNext(): Boolean {
        if (state < 0) {
            advance()
        }

        return state == 1
    }

    override fun next(): T {
        if (state < 0) {
            advance()
        }
        if (state == 0) {
            throw NoSuchElementException()
        }
        val result  = value as T
        // Marking the value consumed makes the next call derive its successor from this value.
        state = -1
        return result
    }
}
