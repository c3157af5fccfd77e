// Stand-in for the Places SDK's Place (the Places SDK is not served here): a found place's name,
// point and address parts, as the stand-in AutocompleteActivity fills them.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * Gives every value whatever fields were asked for, and is Serializable, where the real Place is
 * Parcelable.
 */
public class Place implements Serializable {
    public enum Field { ID, NAME, ADDRESS, LAT_LNG, ADDRESS_COMPONENTS }

    private final String name;
    private final double latitude;
    private final double longitude;
    private final AddressComponents addressComponents;

    public Place(String name, double latitude, double longitude, AddressComponents addressComponents) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.addressComponents = addressComponents;
    }

    public String getName() { return name; }
    public LatLng getLatLng() { return new LatLng(latitude, longitude); }
    public AddressComponents getAddressComponents() { return addressComponents; }
}
