// Stand-in for Google Play services maps (com.google.android.gms.maps), which the Maven registry
// does not serve and whose renderer is not rebuilt here: makes camera moves. A bounds move centres on the bounds at the largest zoom whose
// 256-pixel world tiles fit them in a 1080-pixel view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    private static final int VIEW_PIXELS = 1080;

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }

    /**
     * Fits a fixed 1080-pixel view, unlike the real map, which uses its laid-out size.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                bounds.northeast.longitude - bounds.southwest.longitude);
        double pixels = Math.max(1, VIEW_PIXELS - 2 * padding);
        float zoom = span <= 0 ? 21 : (float) Math.min(21, Math.floor(Math.log(pixels * 360 / (256 * span)) / Math.log(2)));
        return new CameraUpdate(new CameraPosition(bounds.getCenter(), zoom));
    }
}
