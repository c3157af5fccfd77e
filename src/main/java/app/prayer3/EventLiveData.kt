/*
 * LiveData that delivers each sent value once, so re-observing after a rotation does not replay an
 * old click.
 */
package app.prayer3

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/** A click event for the main screen: each sent value reaches the observer once, not again on re-observe. */
class EventLiveData<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)

    fun send(value: T) {
        pending.set(true)
        setValue(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Each observer is wrapped. The first to see a pending value clears the flag, so a second
        // observer, or a re-observe, gets nothing.
        super.observe(owner) { if (pending.compareAndSet(true, false)) observer.onChanged(it) }
    }
}
