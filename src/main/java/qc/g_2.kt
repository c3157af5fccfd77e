/*
 * An abstract coroutine-lambda base on f_2 with its arity fixed at 2. With no completion, toString
 * renders it as a lambda; otherwise f_2's toString is used.
 */
package qc

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class g_2(completion: Continuation<Any?>?) : f_2(completion),
    FunctionBase<Any?> {
    override val arity: Int = 2

    override fun toString(): String {
        return if (completion == null)
            Reflection.renderLambdaToString(this)
        else
            super.toString()
    }

}
