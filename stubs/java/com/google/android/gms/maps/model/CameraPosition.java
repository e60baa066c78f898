// Stand-in for Google Maps (play-services-maps): Google Play services are absent on the host, so the
// real MapView never calls getMapAsync back under Robolectric. This plain stand-in keeps the members
// the app calls. CameraPosition (com.google.android.gms.maps.model.CameraPosition): where the camera
// looks (target), its zoom level, tilt and bearing.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    /**
     * Nothing is checked here; the real one rejects a null target or a tilt outside 0 to 90.
     */
    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
