// Stand-in for Google Play services maps (com.google.android.gms.maps), which the Maven registry
// does not serve and whose renderer is not rebuilt here: told when a MapView's map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
