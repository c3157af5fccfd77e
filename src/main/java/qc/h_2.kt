/*
 * An abstract coroutine-lambda base on c_2 whose arity is supplied by the constructor. Its
 * toString renders a lambda only when there is no completion.
 */
package qc

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

public abstract class h_2(override val arity: Int, completion: Continuation<Any?>?) :
    c_2(completion),
    FunctionBase<Any?> {
    override fun toString(): String {
        return if (completion == null)
            Reflection.renderLambdaToString(this)
        else
            super.toString()
    }
}
