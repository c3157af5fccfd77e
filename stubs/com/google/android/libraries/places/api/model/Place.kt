// Stand-in for the Places SDK's Place, AddressComponents and AddressComponent (the Places SDK is
// not served here): a found place's name, point and address parts, as the stand-in
// AutocompleteActivity fills them.
package com.google.android.libraries.places.api.model

import com.google.android.gms.maps.model.LatLng
import java.io.Serializable

class Place(
    private val name: String?,
    private val latitude: Double,
    private val longitude: Double,
    private val addressComponents: AddressComponents?,
) : Serializable {
    fun getName() = name
    fun getLatLng() = LatLng(latitude, longitude)
    fun getAddressComponents() = addressComponents

    enum class Field { ID, NAME, ADDRESS, LAT_LNG, ADDRESS_COMPONENTS }
}

class AddressComponents(private val components: List<AddressComponent>) : Serializable {
    fun asList() = components
}

class AddressComponent(
    private val name: String,
    private val shortName: String?,
    private val types: List<String>,
) : Serializable {
    fun getName() = name
    fun getShortName() = shortName
    fun getTypes() = types
}
