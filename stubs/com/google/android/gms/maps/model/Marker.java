// Stand-in for Google Maps' Marker (the Maps SDK needs the Play services app): a point the map
// holds until it is removed.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public class Marker {
    private final LatLng position;
    private final Consumer<Marker> onRemove;

    public Marker(LatLng position, Consumer<Marker> onRemove) {
        this.position = position;
        this.onRemove = onRemove;
    }

    public LatLng getPosition() { return position; }
    public void remove() { onRemove.accept(this); }
}
