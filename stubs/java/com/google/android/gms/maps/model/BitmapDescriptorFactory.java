// Stand-in for Google Maps (play-services-maps): Google Play services are absent on the host, so the
// real MapView never calls getMapAsync back under Robolectric. This plain stand-in keeps the members
// the app calls. BitmapDescriptorFactory (com.google.android.gms.maps.model.BitmapDescriptorFactory):
// makes the default marker icon in a given hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static final float HUE_MAGENTA = 300.0f;

    private BitmapDescriptorFactory() {
    }

    /**
     * The hue is ignored; the real factory tints the default marker with it.
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor();
    }
}
