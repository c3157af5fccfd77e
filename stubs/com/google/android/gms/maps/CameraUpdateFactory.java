// Stand-in for Google Maps' CameraUpdateFactory (the Maps SDK needs the Play services app).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newCameraPosition(CameraPosition camera) { return new CameraUpdate(camera); }
}
