/*
 * Keeps the current location and time zone in preferences and mirrors them into BehaviorSubjects
 * that other code can observe. On construction it seeds the subjects from storage and starts or
 * stops background location work according to the stored flag. On first run it also writes a
 * default address and zone derived from the device locale. A location can arrive as a device fix
 * through locateWithTimeout, a coordinate through resolveLatLng, or a picked Place through
 * resolvePlace. Each result is handed to a LocationResultConsumer on success. The two auto flags
 * are linked: enabling auto location enables auto time zone, and disabling auto time zone disables
 * auto location.
 */
package app.location

import preferences.PreferenceUtils
import android.location.Address
import app.api.ValueSelector
import app.geo.TimeZones
import app.model.LocationInfo
import app.model.TimeZoneInfo
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import reporting.ErrorReporter
import settings.LocationPrefs
import settings.LocationStorage
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Locale
import java.util.Objects
import java.util.TimeZone

class AutoLocationManager : LocationProvider, KoinComponent {
  @JvmField internal val locationRepository: LocationRepository = get()
  @JvmField val locationPrefs: LocationStorage = get()
  private val workManager: BackgroundLocationWorkManager = get()
  /**
   * Each subject replays its latest value to new subscribers, so observers always start with the
   * stored state.
   */
  @JvmField val timeZoneState: BehaviorSubject<TimeZoneInfo>
  @JvmField val locationState: BehaviorSubject<LocationInfo>
  @JvmField val autoTimeZoneState: BehaviorSubject<Boolean>
  @JvmField val autoLocationState: BehaviorSubject<Boolean>

  init {
    // The subjects must exist before the first-run block below, because that block pushes onto
    // locationState and timeZoneState and calls setAutoTimeZoneEnabled.
    timeZoneState = BehaviorSubject.createDefault(resolveTimeZone())
    locationState = BehaviorSubject.createDefault(loadStoredLocation())
    autoTimeZoneState = BehaviorSubject.createDefault((locationPrefs as LocationPrefs).preferences.getBoolean("LOCATION_AUTO_TIME_ZONE_ENABLED", true))
    autoLocationState = BehaviorSubject.createDefault((locationPrefs as LocationPrefs).preferences.getBoolean("LOCATION_AUTO_LOCATION_ENABLED", false))
    // Background work is started or stopped on every construction, so it always follows the stored
    // flag (default false).
    if ((locationPrefs as LocationPrefs).preferences.getBoolean("LOCATION_AUTO_LOCATION_ENABLED", false)) {
      workManager.startWork()
    } else {
      workManager.stopWork()
    }
    var prefs = locationPrefs as LocationPrefs
    var preferences = prefs.preferences
    // The flag is written before the defaults, so the block runs once per install even if a later
    // step fails.
    var initialized = preferences.getBoolean("LOCATION_STORAGE_INITIALIZED", false)
    if (!initialized) {
      PreferenceUtils.putBoolean(preferences, "LOCATION_STORAGE_INITIALIZED", true)
      var locale = Locale.getDefault()
      var address = Address(locale)
      var countryCode = locale.country ?: "SA"
      // The country code is upper-cased for the table lookup; an unknown country falls back to a
      // fixed coordinate and is reported rather than thrown.
      var coordinate = TimeZones.coordinatesByCountry[countryCode.uppercase(Locale.ROOT)]
      if (coordinate == null) {
        coordinate = LatLng(21.4224, 39.8262)
        ErrorReporter.getInstance().report(java.lang.Exception("Unknown locale: $countryCode"))
      }
      address.countryCode = countryCode
      address.countryName = locale.displayCountry
      address.latitude = coordinate.latitude
      address.longitude = coordinate.longitude
      // The zone comes from the polygon lookup first, then the device default id, then
      // "Asia/Riyadh".
      var zoneId = PolygonStore.findZoneId(address.latitude, address.longitude)
        ?: TimeZone.getDefault().id ?: "Asia/Riyadh"
      prefs.saveAddress(address)
      locationState.onNext(toLocationData(address))
      // The address is saved and emitted before the zone is checked, so an invalid zone never
      // blocks the location; it is replaced by the device default.
      if (!isValidZoneId(zoneId)) {
        zoneId = TimeZone.getDefault().id
      }
      // On first run the chosen zone and the auto zone are stored as the same id.
      prefs.saveTimeZoneId(zoneId)
      prefs.saveAutoTimeZoneId(zoneId)
      timeZoneState.onNext(TimeZoneInfo(zoneId))
      preferences.edit().putBoolean("LOCATION_STORAGE_DEFAULT_LOCATION", true).apply()
      // This call also emits getDetectedZoneId's value onto timeZoneState, after the zone pushed
      // just above; with true it does not touch auto location.
      setAutoTimeZoneEnabled(true)
    }
  }

  /**
   * The two setters call each other only in one direction each (true here, false there), so they
   * cannot loop.
   */
  fun setAutoLocationEnabled(enabled: Boolean) {
    PreferenceUtils.putBoolean((locationPrefs as LocationPrefs).preferences, "LOCATION_AUTO_LOCATION_ENABLED", enabled)
    autoLocationState.onNext(enabled)
    val workManager = this.workManager
    if (enabled) {
      setAutoTimeZoneEnabled(true)
      workManager.startWork()
    } else {
      workManager.stopWork()
    }
  }

  /**
   * The value is saved and emitted even if unchanged. The detected zone id is re-read, stored as
   * the auto id and emitted whether enabling or disabling.
   */
  fun setAutoTimeZoneEnabled(enabled: Boolean) {
    var preferences = locationPrefs as LocationPrefs
    PreferenceUtils.putBoolean(preferences.preferences, "LOCATION_AUTO_TIME_ZONE_ENABLED", enabled)
    autoTimeZoneState.onNext(enabled)
    preferences.saveAutoTimeZoneId(preferences.getDetectedZoneId())
    var zoneId = preferences.getDetectedZoneId()
    var info = TimeZoneInfo(zoneId)
    timeZoneState.onNext(info)
    if (!enabled) {
      setAutoLocationEnabled(false)
    }
  }

  /**
   * The steps run in this order: a one-shot current-location request, LocationFreshnessMapper with
   * the given timeout, ReverseGeocodeMapper, then the result consumer. TaskRunnable runs if the
   * subscription is disposed, and the Completable drops the value.
   */
  fun locateWithTimeout(timeout: Long): Completable {
    val source = Single.create(CurrentLocationRequester(locationRepository, 1))
    val freshnessMapper = LocationFreshnessMapper(timeout, this)
    val chain = source.flatMap(freshnessMapper)
    val chain1 = chain.flatMap(ReverseGeocodeMapper(this))
    val resultConsumer = LocationResultConsumer(this, 0)
    val transformed = chain1.doOnSuccess(resultConsumer)
    val completed = transformed.doOnDispose(TaskRunnable(this, 0))
    return completed.ignoreElement()
  }

  /**
   * Missing strings stay null. Coordinates are stored as Float, so they carry float precision
   * before widening, and default to 21.422491, 39.8262.
   */
  override fun loadStoredLocation(): LocationInfo {
    var preferences = (locationPrefs as LocationPrefs).preferences
    var address = Address(Locale.getDefault())
    address.locality =  preferences.getString("LOCATION_STORAGE_LOCALITY", null)
    address.subLocality = preferences.getString("LOCATION_STORAGE_SUB_LOCALITY", null)
    address.adminArea = preferences.getString("LOCATION_STORAGE_ADMIN_AREA", null)
    address.subAdminArea = preferences.getString("LOCATION_STORAGE_SUB_ADMIN_AREA", null)
    address.featureName = preferences.getString("LOCATION_STORAGE_FEATURE", null)
    address.countryName = preferences.getString("LOCATION_STORAGE_COUNTRY_NAME", null)
    address.countryCode = preferences.getString("LOCATION_STORAGE_COUNTRY_CODE", null)
    address.latitude = preferences.getFloat("LOCATION_STORAGE_LAT", 21.422491f).toDouble()
    address.longitude = preferences.getFloat("LOCATION_STORAGE_LON", 39.8262f).toDouble()
    return toLocationData(address)
  }

  /**
   * When auto time zone is on (default), the detected id is used; otherwise the custom id is used,
   * defaulting to the device zone.
   */
  fun resolveTimeZone(): TimeZoneInfo {
    val prefs = locationPrefs as LocationPrefs
    val timeZoneInfo: TimeZoneInfo
    if (prefs.preferences.getBoolean("LOCATION_AUTO_TIME_ZONE_ENABLED", true)) {
      timeZoneInfo = TimeZoneInfo(prefs.getDetectedZoneId())
    } else {
      val defaultId = TimeZone.getDefault().id
      val customId = prefs.preferences.getString("LOCATION_ZONE_ID_CUSTOM", defaultId)!!
      timeZoneInfo = TimeZoneInfo(customId)
    }
    return timeZoneInfo
  }

  /**
   * ValueSelector(1) supplies the key compared by distinctUntilChanged, so repeated equal values
   * are dropped. hide() keeps callers from casting back to the subject and pushing values.
   */
  fun observeLocationData(): Observable<LocationInfo> {
    val selector = ValueSelector<LocationInfo>(1)
    val state = locationState
    val distinct = state.distinctUntilChanged(selector)
    return distinct.hide()
  }

  /**
   * zip waits for both the address from ReverseGeocodeTask and the repository's zone lookup. An
   * error from the address task fails the Completable, since the zone lookup has its own fallback.
   * Work and delivery both run on the io scheduler.
   */
  fun resolveLatLng(latLng: LatLng): Completable {
    var latitude = latLng.latitude
    var longitude = latLng.longitude
    val repository = locationRepository
    var geocodeTask = ReverseGeocodeTask(repository, latitude, longitude)
    var zipped = Single.zip(Single.create(geocodeTask), repository.reverseGeocode(latitude, longitude), AddressZoneFactory.INSTANCE_0)
    var scheduler = Schedulers.io()
    var scheduled = zipped.subscribeOn(scheduler).observeOn(scheduler)
    var resultConsumer = LocationResultConsumer(this, 1)
    var transformed = scheduled.doOnSuccess(resultConsumer)
    return transformed.ignoreElement()
  }

  fun resolvePlace(place: Place): Completable {
    val addressComponents = place.getAddressComponents()
    val latLng = place.getLatLng()
    // A Place without a LatLng throws NullPointerException here, before any work is scheduled.
    Objects.requireNonNull(latLng)
    val latLng1 = place.getLatLng()
    val latitude = latLng!!.latitude
    val longitude = latLng1!!.longitude
    val repository = locationRepository
    val addressSource: Single<Address>
    if (addressComponents != null) {
      var address = Address(Locale.getDefault())
      address.latitude = latitude
      address.longitude = longitude
      address.featureName = place.getName()
      // Each component fills only the first matching field, in the order country, locality,
      // sublocality, admin level 1, admin level 2. A later component with the same type overwrites
      // an earlier one.
      for (addressComponent in addressComponents.asList()) {
        if (addressComponent.getTypes().contains("country")) {
          address.countryName = addressComponent.getName()
          address.countryCode = addressComponent.getShortName()
        } else if (addressComponent.getTypes().contains("locality")) {
          address.locality = addressComponent.getName()
        } else if (addressComponent.getTypes().contains("sublocality")) {
          address.subLocality = addressComponent.getName()
        } else if (addressComponent.getTypes().contains("administrative_area_level_1")) {
          address.adminArea = addressComponent.getName()
        } else if (addressComponent.getTypes().contains("administrative_area_level_2")) {
          address.subAdminArea = addressComponent.getName()
        }
      }
      addressSource = Single.just(address)
    } else {
      var geocodeTask = ReverseGeocodeTask(repository, latitude, longitude)
      addressSource = Single.create(geocodeTask)
    }
    // The address source is paired with the zone lookup, just as in resolveLatLng.
    var zipped = Single.zip(addressSource, repository.reverseGeocode(latitude, longitude), AddressZoneFactory.INSTANCE_1)
    val scheduler = Schedulers.io()
    val scheduled = zipped.subscribeOn(scheduler).observeOn(scheduler)
    val resultConsumer = LocationResultConsumer(this, 2)
    val transformed = scheduled.doOnSuccess(resultConsumer)
    return transformed.ignoreElement()
  }

  companion object {
    /**
     * Clears the default-location flag, saves and emits the address, then stores and emits the
     * zone, falling back to the device default if the id is invalid. Only the chosen zone id is
     * saved here. The final setAutoTimeZoneEnabled(true) then stores and emits getDetectedZoneId's
     * value.
     */
    @JvmStatic
    fun applyDetectedLocation(manager: AutoLocationManager, selection: Pair<Address, String>) {
        var preferences = manager.locationPrefs as LocationPrefs
        PreferenceUtils.putBoolean(preferences.preferences, "LOCATION_STORAGE_DEFAULT_LOCATION", false)
        preferences.saveAddress(selection.first)
        var locationData = toLocationData(selection.first)
        manager.locationState.onNext(locationData)
        var zoneId = selection.second
        if (!isValidZoneId(zoneId)) {
            zoneId = TimeZone.getDefault().id
        }
        preferences.saveTimeZoneId(zoneId)
        var timeZoneInfo = TimeZoneInfo(zoneId)
        var timeZoneState = manager.timeZoneState
        timeZoneState.onNext(timeZoneInfo)
        manager.setAutoTimeZoneEnabled(true)
    }

    /**
     * ZoneId.of throws for malformed or unknown ids, e.g. "Mars/Base"; any exception is reported
     * and turned into false.
     */
    @JvmStatic
    fun isValidZoneId(zoneId: String): Boolean = try {
      ZonedDateTime.now(ZoneId.of(zoneId))
      true
    } catch (exception: Exception) {
      ErrorReporter.getInstance().report(java.lang.Exception("Invalid zoneId: $zoneId"))
      false
    }

    /**
     * Copies the address fields one to one, in LocationInfo's constructor order; unset Address
     * fields pass through as null.
     */
    @JvmStatic
    fun toLocationData(address: Address): LocationInfo {
      return LocationInfo(address.locality, address.subLocality, address.adminArea,
        address.subAdminArea, address.featureName, address.countryName, address.countryCode,
        address.latitude, address.longitude)
    }

  }
}
