/*
 * Lets the user place a new address on a map and posts it to the server. onCreate reads the
 * starting coordinates from the extras and starts the MapView, whose lifecycle calls must all be
 * forwarded in the methods below. onMapReady stores the GoogleMap and flies the camera to the
 * start point. saveAddress then takes the camera target as the chosen point, checks the form,
 * blocks the screen with a progress dialog and enqueues the insert; a good reply closes the
 * activity with a result. The latitude and longitude fields are shared by these steps: they hold
 * the start point first and the saved point after a save.
 */
package ir.elvonor.consumer.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import com.andexert.library.RippleView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.pd.chocobar.ChocoBar;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.PersonalAddress;
import ir.elvonor.consumer.intefaces.PersonalAddressOperation;
import ir.elvonor.consumer.webservice.RetrofitClientInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Second step of a new address, started by ParishActivity with the parish and its coordinates.
 * The map opens on the parish; the point under the pin in the middle of the map is the chosen
 * location (a tap moves the map there). "Save" adds the address with PersonalAddressOperation
 * optype 7 and, on returnValue 1 of the first row, returns the sent "latitude"/"longitude" (as
 * Strings) and the user's address list of the reply as "personalAddressList".
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * The MapView's own state is nested under this key inside the activity's saved state, so its
     * keys cannot clash with the activity's.
     */
    private static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";
    /**
     * Operation code sent as the first argument of PersonalAddressOperation.sendParameters to
     * insert a new address.
     */
    private static final int OPTYPE_INSERT_ADDRESS = 7;
    /**
     * These stay 0 only until onCreate reads the extras; saveAddress overwrites them with the
     * camera target once the map is ready.
     */
    private double latitude = 0;
    private double longitude = 0;
    private MapView mapView;
    /**
     * Stays null until onMapReady runs; saveAddress checks it before reading the camera.
     */
    private GoogleMap googleMap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        latitude = Objects.requireNonNull(getIntent().getExtras()).getDouble("latitude");
        longitude = getIntent().getExtras().getDouble("longitude");

        setContentView(R.layout.activity_maps);

        findViewById(R.id.main_layout).
                setBackground(AppCompatResources.getDrawable(MapsActivity.this, R.drawable.ic_bg_menu));

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // On a first start there is no saved state, and the MapView is created from a null bundle.
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY);
        }

        mapView = findViewById(R.id.map);
        // MapView.onCreate must run before getMapAsync and before any of the forwarded lifecycle
        // calls.
        mapView.onCreate(mapViewBundle);
        // onMapReady is called back later on the main thread, so googleMap can still be null when
        // the user first taps Save.
        mapView.getMapAsync(this);

        final RippleView back = findViewById(R.id.btn_back);
        back.setOnClickListener(view -> {
            back.setEnabled(false);
            new Handler().postDelayed(() -> back.setEnabled(true), 3000);
            onBackPressed();
        });

        final RippleView save = findViewById(R.id.btn_save);
        save.setOnClickListener(view -> {
            // Save is disabled for 3000 ms to stop double submits before the progress dialog
            // appears. While a request runs, the dialog, which cannot be cancelled, blocks further
            // taps.
            save.setEnabled(false);
            new Handler().postDelayed(() -> save.setEnabled(true), 3000);
            saveAddress();
        });
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Zoom 16 is used only for the first view. The current tilt and bearing are kept, so only
        // the target and zoom change.
        CameraPosition cameraPosition = new CameraPosition(new LatLng(latitude, longitude), 16, map.getCameraPosition().tilt, map.getCameraPosition().bearing);
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, null);
        // A tap centres the map, and so the pin, on the tapped point.
        map.setOnMapClickListener(latLng -> {
            // Only the target changes. Zoom, tilt and bearing are copied from the current camera,
            // so a tap pans the map without zooming it.
            CameraPosition position = new CameraPosition(latLng, map.getCameraPosition().zoom, map.getCameraPosition().tilt, map.getCameraPosition().bearing);
            map.animateCamera(CameraUpdateFactory.newCameraPosition(position), 500, null);
        });
    }

    private void saveAddress() {
        // Before the map is ready the parish's own coordinates are saved.
        if (googleMap != null) {
            // The camera target is the centre of the map, which is where the pin sits. After a tap
            // it is the tapped point once the 500 ms animation ends.
            LatLng target = googleMap.getCameraPosition().target;
            latitude = target.latitude;
            longitude = target.longitude;
        }
        // The same strings are sent and returned, so the caller gets exactly the text the server
        // received. For example 35.7 becomes "35.7".
        final String latitudeText = String.valueOf(latitude);
        final String longitudeText = String.valueOf(longitude);

        EditText inputTitle = findViewById(R.id.input_title);
        EditText inputAddress = findViewById(R.id.input_address);
        // The home telephone is optional. It is sent trimmed, and it may be empty.
        EditText inputHomeTel = findViewById(R.id.input_home_tel);
        final String title = inputTitle.getText().toString().trim();
        final String address = inputAddress.getText().toString().trim();
        // An address needs its title and its text: the order questionnaire shows it as both.
        if (title.isEmpty() || address.isEmpty()) {
            ChocoBar.builder().setActivity(this).setActionText(" عنوان و نشانی را بدرستی وارد نمایید ").setDuration(3000).red().show();
            // The method returns before the dialog is built or the request sent, so nothing needs
            // dismissing here.
            return;
        }

        // A new dialog is built for each save. With no title and a transparent window background,
        // only the progress layout shows.
        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The argument order must match PersonalAddressOperation.sendParameters. UserId, CityId
        // and ParishId come from the starter's extras, and getLong or getInt give 0 for a missing
        // key. enqueue returns at once, and Retrofit on Android delivers the callback on the main
        // thread.
        RetrofitClientInstance.getRetrofitInstance().create(PersonalAddressOperation.class).sendParameters(
                OPTYPE_INSERT_ADDRESS,
                Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"),
                0,
                inputHomeTel.getText().toString().trim(),
                title,
                address,
                true,
                getIntent().getExtras().getInt("CityId"),
                getIntent().getExtras().getInt("ParishId"),
                latitudeText,
                longitudeText,
                "YOUR_API_USERNAME",
                "YOUR_API_PASSWORD",
                "MainConStr").enqueue(new Callback<List<PersonalAddress>>() {
            @Override
            public void onResponse(@NonNull Call<List<PersonalAddress>> call, @NonNull Response<List<PersonalAddress>> response) {
                progressDialog.dismiss();
                // Retrofit gives a null body for an unsuccessful HTTP status, so that case gets
                // the connection-error message too.
                List<PersonalAddress> personalAddressList = response.body();
                if (personalAddressList == null) {
                    ChocoBar.builder().setActivity(MapsActivity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
                } else if (personalAddressList.size() > 0 && personalAddressList.get(0).getReturnValue() == 1) {
                    Intent result = new Intent();
                    result.putExtra("latitude", latitudeText);
                    result.putExtra("longitude", longitudeText);
                    // Copying into an ArrayList makes the Serializable overload of putExtra apply,
                    // which List alone does not.
                    result.putExtra("personalAddressList", new ArrayList<>(personalAddressList));
                    // setResult must come before finish, so the starter receives RESULT_OK with
                    // this intent.
                    setResult(RESULT_OK, result);
                    finish();
                } else {
                    ChocoBar.builder().setActivity(MapsActivity.this).setActionText(getResources().getString(R.string.please_try_again)).setDuration(3000).red().show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<PersonalAddress>> call, @NonNull Throwable t) {
                // The dialog is dismissed on failure as well. It cannot be cancelled, so it would
                // otherwise block the screen.
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(MapsActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView writes into this same Bundle object, which is already attached to outState.
        // Its state is saved even though nothing is put back afterwards.
        Bundle mapViewBundle = outState.getBundle(MAP_VIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle);
        }

        mapView.onSaveInstanceState(mapViewBundle);
    }

    /**
     * MapView must receive each activity lifecycle call. Pause and destroy forward before super,
     * while the others forward after it.
     */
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
