// Stand-in for the Google Maps SDK's Marker: keeps what addMarker was given and later changes.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private final String title;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        if (options.position == null) throw new IllegalArgumentException("no position");
        position = options.position;
        title = options.title;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** No window is drawn. */
    public void showInfoWindow() { }

    public String getTitle() {
        return title;
    }

    /** For tests: the icon given, or null for the default marker. */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
