// Stand-in for Google Play services maps (com.google.android.gms.maps), which the Maven registry
// does not serve and whose renderer is not rebuilt here: a camera move, applied by GoogleMap.moveCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
