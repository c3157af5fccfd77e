/*
 * Declares RangesKt, a FacadeBase subclass that no outside code can construct.
 */
package kotlin.ranges

import support.FacadeBase

class RangesKt private constructor() : FacadeBase()
