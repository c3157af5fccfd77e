/*
 * Lazily provides ViewModel creation extras from the owner resolved by x5_2.a, falling back to
 * l1.a_2.b; every type value gives the same result.
 */
package widget2

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.h1_2
import com.google.android.gms.internal.measurement.x5_2

class ExtrasSupplier(private val ownerLazy: Lazy<h1_2>, private val type: Int) : () -> l1.b_2 {
  private fun creationExtras(): l1.b_2 {
    val owner = x5_2.a(ownerLazy)
    val factory = owner as? HasDefaultViewModelProviderFactory
    return factory?.defaultViewModelCreationExtras ?: l1.a_2.b
  }

  override fun invoke(): l1.b_2 =
    when (type) {
      0, 1, 2, 3, 4, 5, 6, 7, 8 -> creationExtras()
      else -> creationExtras()
    }
}
