// Stand-in for Google Maps (play-services-maps): Google Play services are absent on the host, so the
// real MapView never calls getMapAsync back under Robolectric. This plain stand-in keeps the members
// the app calls. OnMapReadyCallback (com.google.android.gms.maps.OnMapReadyCallback): told by
// MapView.getMapAsync when the map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
