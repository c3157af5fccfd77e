// Stand-in for Google Maps' UiSettings (the Maps SDK needs the Play services app): the map's
// control switches.
package com.google.android.gms.maps;

public class UiSettings {
    /**
     * Both switches start false here, where the real map starts with both on.
     */
    private boolean compassEnabled;
    private boolean mapToolbarEnabled;

    UiSettings() {}

    public boolean isCompassEnabled() { return compassEnabled; }
    public void setCompassEnabled(boolean enabled) { compassEnabled = enabled; }
    public boolean isMapToolbarEnabled() { return mapToolbarEnabled; }
    public void setMapToolbarEnabled(boolean enabled) { mapToolbarEnabled = enabled; }
}
