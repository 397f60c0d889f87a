// Stand-in for the Google Maps SDK's BitmapDescriptorFactory: decodes a drawable resource of the
// running application into a bitmap, and fails as the real one does when it is not a bitmap.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() { }

    public static BitmapDescriptor fromResource(int resourceId) {
        Bitmap bitmap = BitmapFactory.decodeResource(application().getResources(), resourceId);
        if (bitmap == null) {
            throw new IllegalArgumentException("resource is not a bitmap: 0x" + Integer.toHexString(resourceId));
        }
        return new BitmapDescriptor(bitmap);
    }

    // The real factory takes no Context either; the running Application is read from the framework.
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
