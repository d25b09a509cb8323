// Stand-in for Google Maps' com.google.android.gms.maps.OnMapReadyCallback (Play services maps, not usable here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
