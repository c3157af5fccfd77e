/*
 * Returns System.currentTimeMillis() as a boxed Long each time it is invoked.
 */
package app.image

import kotlin.jvm.internal.h_2

object CurrentTimeMillisFunction : h_2(
    0,
    System::class.java, "currentTimeMillis", "currentTimeMillis()J", 0
), Function0<Any?> {

    override fun invoke(): Any = System.currentTimeMillis()
}
