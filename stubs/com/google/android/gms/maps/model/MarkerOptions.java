// Stand-in for Google Maps' MarkerOptions (the Maps SDK needs the Play services app).
package com.google.android.gms.maps.model;

public class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng latLng) { position = latLng; return this; }
    public LatLng getPosition() { return position; }
}
