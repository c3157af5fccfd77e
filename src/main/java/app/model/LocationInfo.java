/*
 * Immutable record of a place: five address-name levels, a country name and code, and latitude and
 * longitude. displayName picks the most specific name that is set and falls back to
 * formatCoordinates when none is. toLatLng hands the coordinates to the Google Maps LatLng type.
 * equals and hashCode accept null for all seven strings and compare the doubles with
 * Double.compare, which counts NaN as equal to NaN and 0.0 as unequal to -0.0, matching
 * Double.hashCode.
 */
package app.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

public final class LocationInfo {
    public final String locality;
    public final String subLocality;
    public final String adminArea;
    public final String subAdminArea;
    public final String featureName;
    public final String countryName;
    public final String countryCode;
    public final double latitude;
    public final double longitude;

    public LocationInfo(String locality, String subLocality, String adminArea, String subAdminArea,
            String featureName, String countryName, String countryCode, double latitude, double longitude) {
        this.locality = locality;
        this.subLocality = subLocality;
        this.adminArea = adminArea;
        this.subAdminArea = subAdminArea;
        this.featureName = featureName;
        this.countryName = countryName;
        this.countryCode = countryCode;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public final String formatCoordinates() {
        // %.4f rounds to four decimals using the default locale, so the decimal separator can be a
        // comma. For example, 21.42251 and 39.82617 give "21.4225°  39.8262°", with two spaces
        // between the values.
        String lat = String.format("%.4f", latitude);
        String lng = String.format("%.4f", longitude);
        return String.format("%s°  %s°", lat, lng);
    }

    /** The first known place name with the country, or the coordinates if no place name is known. */
    public final String displayName() {
        // Tries locality, then subLocality, subAdminArea, adminArea and featureName, stopping at
        // the first non-null one. An empty string counts as a name and is used as it is.
        String name = locality;
        if (name == null) {
            name = subLocality;
            if (name == null) {
                name = subAdminArea;
                if (name == null) {
                    name = adminArea;
                    if (name == null) {
                        name = featureName;
                    }
                }
            }
        }
        // With locality null, subLocality "Riverside" and countryName "Norway", the result is
        // "Riverside - Norway". A null countryName is concatenated as "null".
        return name == null ? formatCoordinates() : name + " - " + countryName;
    }

    public final LatLng toLatLng() {
        // Builds a new LatLng on each call.
        return new LatLng(latitude, longitude);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LocationInfo)) return false;
        LocationInfo that = (LocationInfo) other;
        if (!Objects.equals(locality, that.locality)) return false;
        if (!Objects.equals(subLocality, that.subLocality)) return false;
        if (!Objects.equals(adminArea, that.adminArea)) return false;
        if (!Objects.equals(subAdminArea, that.subAdminArea)) return false;
        if (!Objects.equals(featureName, that.featureName)) return false;
        if (!Objects.equals(countryName, that.countryName)) return false;
        if (!Objects.equals(countryCode, that.countryCode)) return false;
        if (Double.compare(latitude, that.latitude) != 0) return false;
        return Double.compare(longitude, that.longitude) == 0;
    }

    @Override
    public final int hashCode() {
        // Null strings hash as 0, mirroring Objects.equals in equals.
        int result = (locality == null ? 0 : locality.hashCode()) * 31;
        result = (result + (subLocality == null ? 0 : subLocality.hashCode())) * 31;
        result = (result + (adminArea == null ? 0 : adminArea.hashCode())) * 31;
        result = (result + (subAdminArea == null ? 0 : subAdminArea.hashCode())) * 31;
        result = (result + (featureName == null ? 0 : featureName.hashCode())) * 31;
        result = (result + (countryName == null ? 0 : countryName.hashCode())) * 31;
        result = (result + (countryCode == null ? 0 : countryCode.hashCode())) * 31;
        result = (Double.hashCode(latitude) + result) * 31;
        return Double.hashCode(longitude) + result;
    }

    @Override
    public final String toString() {
        return "LocationInfo(locality=" + locality + ", subLocality=" + subLocality + ", adminArea=" + adminArea
                + ", subAdminArea=" + subAdminArea + ", featureName=" + featureName + ", countryName=" + countryName
                + ", countryCode=" + countryCode + ", latitude=" + latitude + ", longitude=" + longitude + ")";
    }
}
