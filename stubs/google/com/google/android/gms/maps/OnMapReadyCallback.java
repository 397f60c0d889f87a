// Stand-in for the Google Maps SDK's OnMapReadyCallback (no Play services on this host).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
