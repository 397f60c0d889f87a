// Stand-in for the Google Maps SDK's UiSettings: no controls are drawn, so the flags are not kept.
package com.google.android.gms.maps;

public class UiSettings {
    UiSettings() { }

    public void setZoomControlsEnabled(boolean enabled) { }

    public void setMyLocationButtonEnabled(boolean enabled) { }
}
