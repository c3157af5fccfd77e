/*
 * Answers point-to-zone lookups from one shared engine.
 */
package app.location

import net.iakovlev.timeshape.TimeZoneEngine

/**
 * The time zone of a point, from the time-zone border polygons of timeshape (OpenStreetMap
 * boundaries, loaded once on first use).
 */
object PolygonStore {
    /**
     * initialize loads all the zone polygons, so the first lookup blocks its thread for that load;
     * later calls reuse the engine.
     */
    private val engine: TimeZoneEngine by lazy { TimeZoneEngine.initialize() }

    /** The zone id at the point, or null where no zone is known. */
    @JvmStatic
    fun findZoneId(latitude: Double, longitude: Double): String? =
        engine.query(latitude, longitude).map { it.id }.orElse(null)

    /** As [findZoneId], with "unknown" where no zone is known. */
    @JvmStatic
    fun resolveZoneId(latitude: Double, longitude: Double): String = findZoneId(latitude, longitude) ?: "unknown"
}
