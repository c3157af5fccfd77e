/*
 * Supplies the activity's default view-model creation extras on each invocation; kind is stored
 * but does not change the result.
 */
package app.prayer3

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasLambda(
    val owner: ComponentActivity,
    val kind: Int,
) : () -> CreationExtras {
    fun getCreationExtras(): CreationExtras {
        return owner.defaultViewModelCreationExtras
    }

    override fun invoke(): CreationExtras {
        return getCreationExtras()
    }
}
