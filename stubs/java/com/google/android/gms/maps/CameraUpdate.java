// Stand-in for Google Maps (play-services-maps): Google Play services are absent on the host, so the
// real MapView never calls getMapAsync back under Robolectric. This plain stand-in keeps the members
// the app calls. CameraUpdate (com.google.android.gms.maps.CameraUpdate): a camera move, here the
// camera position it moves to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
