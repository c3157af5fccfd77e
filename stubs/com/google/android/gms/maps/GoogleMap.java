// Stand-in for Google Maps' GoogleMap (the Maps SDK needs the Play services app). The map keeps
// its camera, type and settings; it draws no tiles, markers or style. A long press on the map view
// (SupportMapFragment) is turned into the LatLng under the finger with the Web Mercator
// projection of the current camera and handed to the long-click listener.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    private CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), 2f, 0f, 0f);
    private final UiSettings uiSettings = new UiSettings();
    private OnMapLongClickListener longClickListener;
    private int mapType = MAP_TYPE_NORMAL;

    GoogleMap() {}

    public CameraPosition getCameraPosition() { return camera; }
    public UiSettings getUiSettings() { return uiSettings; }
    public int getMapType() { return mapType; }
    public void setMapType(int type) { mapType = type; }
    /**
     * Always true here; the library returns false when the style cannot be parsed.
     */
    public boolean setMapStyle(MapStyleOptions options) { return true; }
    public void setOnMapLongClickListener(OnMapLongClickListener listener) { longClickListener = listener; }
    public void moveCamera(CameraUpdate update) { camera = update.apply(camera); }
    /**
     * Moves at once here; the library animates the camera over time.
     */
    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    public Marker addMarker(MarkerOptions options) {
        // A missing position gives null here; the library rejects it with an exception.
        return options.getPosition() == null ? null : new Marker();
    }

    /** A long press at (dx, dy) dp from the centre of the map view. */
    void longPressAt(double dx, double dy) {
        double size = 256 * Math.pow(2, camera.zoom);
        double x = (camera.target.longitude + 180) / 360 * size + dx;
        double centerY = (1 - Math.log(Math.tan(Math.PI / 4 + Math.toRadians(camera.target.latitude) / 2)) / Math.PI) / 2 * size;
        double y = Math.max(0, Math.min(size, centerY + dy));
        double longitude = ((x / size * 360) % 360 + 360) % 360 - 180;
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp(Math.PI * (1 - 2 * y / size))) - Math.PI / 2);
        if (longClickListener != null) longClickListener.onMapLongClick(new LatLng(latitude, longitude));
    }
}
