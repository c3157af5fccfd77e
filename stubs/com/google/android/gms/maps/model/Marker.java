// Stand-in for Google Maps' Marker (the Maps SDK needs the Play services app): the map draws no
// markers, so there is nothing to remove.
package com.google.android.gms.maps.model;

public class Marker {
    public void remove() {}
}
