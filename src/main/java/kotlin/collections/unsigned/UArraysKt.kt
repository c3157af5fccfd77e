/*
 * Declares UArraysKt, a FacadeBase subclass whose private constructor blocks instantiation from
 * outside.
 */
package kotlin.collections.unsigned

import support.FacadeBase

class UArraysKt private constructor() : FacadeBase()
