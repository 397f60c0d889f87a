// Stand-in for Play services' LocationCallback: subclasses receive each LocationResult.
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) { }
}
