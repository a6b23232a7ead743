// Stand-in for Google Maps' UiSettings (stubs/, see README).
package com.google.android.gms.maps;

public class UiSettings {
    private boolean zoomControlsEnabled;

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
