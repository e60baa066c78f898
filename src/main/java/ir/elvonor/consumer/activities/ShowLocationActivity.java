/*
 * Shows one location on a Google map. The coordinates and a title come from the intent, a magenta
 * marker is placed there, and the camera is animated to it. The MapView is created in onCreate
 * with any saved map state, and the activity's lifecycle callbacks are forwarded to it. Map state
 * is saved under MAP_VIEW_BUNDLE_KEY. onMapReady runs once the map is available and reads the
 * latitude, longitude and title fields set in onCreate.
 */
package ir.elvonor.consumer.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import com.andexert.library.RippleView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.CreatePageDetailsFile;
import ir.elvonor.consumer.classes.FormatHelper;
import ir.elvonor.consumer.classes.GeneratePageGuide;

import java.util.Objects;
import org.json.JSONObject;

public class ShowLocationActivity extends AppCompatActivity implements OnMapReadyCallback {

    private static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";
    /**
     * Set from the Latitude and Longitude extras. A missing extra reads as 0.0.
     */
    private double latitude = 0;
    private double longitude = 0;
    private String title;
    private MapView mapView;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the map is requested, so onMapReady sees them. requireNonNull throws if
        // there are no extras.
        latitude = Objects.requireNonNull(getIntent().getExtras()).getDouble("Latitude");
        longitude = getIntent().getExtras().getDouble("Longitude");
        title = getIntent().getStringExtra("Title");

        final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.activity_show_location);

        findViewById(R.id.main_layout).
                setBackground(AppCompatResources.getDrawable(ShowLocationActivity.this, R.drawable.ic_bg_menu));

        Window window = ShowLocationActivity.this.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        );

        final JSONObject isSuccessCreate = new CreatePageDetailsFile(this)
                .CreatePageDetails(this.getClass().getName(), "صفحه نمایش موقعیت در نقشه", true);
        new GeneratePageGuide(isSuccessCreate, this);

        // Map state is restored only from its own sub-bundle, which onSaveInstanceState writes. On
        // first launch null is passed.
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY);
        }

        mapView = findViewById(R.id.map);
        mapView.onCreate(mapViewBundle);
        // The map is delivered later to this activity's onMapReady.
        mapView.getMapAsync(this);
        final RippleView back = findViewById(R.id.btn_back);
        back.setOnClickListener(view -> {
            back.setEnabled(false);
            final Handler handler = new Handler();
            handler.postDelayed(() -> back.setEnabled(true), 3000);
            onBackPressed();
        });

    }

    @Override
    public void onMapReady(GoogleMap map) {
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        final MarkerOptions marker = new MarkerOptions();
        final LatLng latLng = new LatLng(latitude, longitude);
        // The title goes through FormatHelper.toPersianNumber before it becomes the marker title.
        marker.title(FormatHelper.toPersianNumber(title));
        marker.position(latLng);
        marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
        map.addMarker(marker);
        // Zooms to level 17 at the marker and keeps the map's current tilt and bearing. The
        // animation takes 4000 ms and has no completion callback.
        CameraPosition cameraPosition = new CameraPosition(latLng, 17, map.getCameraPosition().tilt, map.getCameraPosition().bearing);
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 4000, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reuses the sub-bundle if super already stored one, otherwise creates and stores it. This
        // way the MapView always writes into the bundle under MAP_VIEW_BUNDLE_KEY.
        Bundle mapViewBundle = outState.getBundle(MAP_VIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle);
        }

        mapView.onSaveInstanceState(mapViewBundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    protected void onPause() {
        // Pause and destroy reach the MapView before the activity's own handling. Start, resume,
        // stop and low memory reach it after.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
