// Stand-in for the Google Maps SDK's Circle: keeps the centre that addCircle was given.
package com.google.android.gms.maps.model;

public final class Circle {
    private final LatLng center;

    public Circle(CircleOptions options) {
        if (options.center == null) throw new IllegalArgumentException("no center");
        center = options.center;
    }

    public LatLng getCenter() {
        return center;
    }
}
