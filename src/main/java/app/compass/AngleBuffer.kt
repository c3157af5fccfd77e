/*
 * Holds no logic; whatever fills it must keep index within 0..9, the bounds of the array.
 */
package app.compass

/** The last ten azimuth readings (radians), the next slot to fill and their circular mean. */
class AngleBuffer {
    val values = DoubleArray(10)
    var index = 0
    var isFull = false
    var average = 0.0
}
