// Stand-in for Google Play services Maps (not served here): a camera move, applied by the GoogleMap stand-in.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width, height, padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /** Bounds are fitted into width x height (or the map's view size) minus padding on 256-pixel Web Mercator tiles. */
    CameraPosition apply(CameraPosition current, int viewWidth, int viewHeight) {
        if (bounds == null)
            return new CameraPosition(target, Float.isNaN(zoom) ? current.zoom : zoom, current.tilt, current.bearing);
        // Without a size, the view size passed in is used here, whereas the library throws if the
        // map has not been laid out yet.
        int w = width > 0 ? width : viewWidth, h = height > 0 ? height : viewHeight;
        double fx = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
        double fy = Math.abs(mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude));
        double z = Math.min(fit(w - 2 * padding, fx), fit(h - 2 * padding, fy));
        return new CameraPosition(bounds.getCenter(), (float) Math.max(2.0, Math.min(21.0, z)), current.tilt, current.bearing);
    }

    private static double fit(int pixels, double fraction) {
        return fraction <= 0 ? 21.0 : Math.log(Math.max(1, pixels) / 256.0 / fraction) / Math.log(2);
    }

    private static double mercatorY(double latitude) {
        double s = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, latitude))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
