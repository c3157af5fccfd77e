package app.image

import androidx.lifecycle.q_2
import lambda.support.c_2

class CoroutineContinuation protected constructor() : c_2(null) {

    var owner: q_2? = null
    var host: kotlin.jvm.internal.q_2? = null
    var result: Any? = null

    /**
     * label holds the resume point; its sign bit marks a resumed call, set in invokeSuspend.
     */
    var label = 0

    public override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Set the sign bit so the suspend function knows it is being resumed
        this.label = this.label or Integer.MIN_VALUE
        return fd.v_2.c(null, this)
    }
}
