// Stand-ins for Google Maps' CameraUpdate and CameraUpdateFactory (the Maps SDK needs the Play
// services app): a change of the camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdate {
    private final CameraPosition camera;

    CameraUpdate(CameraPosition camera) { this.camera = camera; }

    CameraPosition apply(CameraPosition current) { return camera; }
}
