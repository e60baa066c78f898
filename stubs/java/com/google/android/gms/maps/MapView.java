// Stand-in for Google Maps (play-services-maps): Google Play services are absent on the host, so the
// real MapView never calls getMapAsync back under Robolectric. This plain stand-in keeps the members
// the app calls. MapView (com.google.android.gms.maps.MapView): a FrameLayout whose getMapAsync
// hands its one GoogleMap to the callback on the main looper. The lifecycle calls the activity
// forwards do nothing. Stand-in only (for tests, not in the real API): getMap() returns that map.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /** Stand-in only: the map this view hands to getMapAsync callbacks. */
    public GoogleMap getMap() {
        return map;
    }

    /**
     * These lifecycle methods do nothing here; the real MapView needs them forwarded to run its
     * map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
