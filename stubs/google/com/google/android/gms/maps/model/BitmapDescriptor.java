// Stand-in for the Google Maps SDK's BitmapDescriptor: holds the decoded marker image.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** For tests: the decoded image. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
