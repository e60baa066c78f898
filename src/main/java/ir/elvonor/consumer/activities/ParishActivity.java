/*
 * Lets the user pick a parish in the city given by the "CityId" extra, then opens MapsActivity to
 * place an address. Parishes come from a local SQLite table through SQLController. When that table
 * holds none for the city, they are fetched once from the server with Retrofit, shown and stored.
 * Each edit of the search box re-queries the local table into parishList, the list the adapter
 * shows, so the list is cleared and refilled in place, never replaced. A row tap records the
 * chosen parish in fields and reveals the next button. A RESULT_OK reply from MapsActivity is
 * passed back to this activity's own caller before it finishes.
 */
package ir.elvonor.consumer.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.pd.chocobar.ChocoBar;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.adapter.ParishAdapter;
import ir.elvonor.consumer.classes.CreatePageDetailsFile;
import ir.elvonor.consumer.classes.CustomEditText;
import ir.elvonor.consumer.classes.GeneratePageGuide;
import ir.elvonor.consumer.classes.Parish;
import ir.elvonor.consumer.classes.RecyclerTouchListener;
import ir.elvonor.consumer.database.SQLController;
import ir.elvonor.consumer.intefaces.GetDataParish;
import ir.elvonor.consumer.webservice.RetrofitClientInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParishActivity extends AppCompatActivity {

    /**
     * Shared by the adapter, readParish and InsertRecords; the adapter keeps this reference, so
     * contents are changed with clear and add, never by assigning a new list.
     */
    private List<Parish> parishList = new ArrayList<>();
    private ParishAdapter parishAdapter;
    /**
     * Set together with parishtitle, latitude and longitude when a row is tapped, and forwarded to
     * MapsActivity by the next button.
     */
    private int parishid;
    private String parishtitle;
    private double latitude;
    private double longitude;
    /**
     * Request code for MapsActivity; onActivityResult acts only on replies carrying this code.
     */
    public static final int ADD_ADDRESS_REQUEST = 50;

    @SuppressLint({"SetTextI18n", "NotifyDataSetChanged"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parish);

        View view = findViewById(R.id.main_layout);
        view.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_bg_menu));

        View view2 = findViewById(R.id.start_image);
        view2.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_parish));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


        new GeneratePageGuide(new CreatePageDetailsFile(this).CreatePageDetails(getClass().getName(), "صفحه انتخاب محله", true), this);

        CustomEditText etSearchParish = findViewById(R.id.input_parish);
        etSearchParish.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(this, R.drawable.ic_search), null);
        etSearchParish.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both branches query the cache. Typed text is trimmed first, so "  ab " searches
                // for "ab", and every keystroke runs a new database read.
                if (s.length() > 0) {
                    readParish(getIntent().getIntExtra("CityId", 0), s.toString().trim());
                } else {
                    readParish(getIntent().getIntExtra("CityId", 0), "");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Returning false lets the field handle the touch as usual, placing the cursor and opening
        // the keyboard, after focus is enabled.
        etSearchParish.setOnTouchListener((v, event) -> {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });


        RippleView btnNextStep = findViewById(R.id.btn_next_step);
        btnNextStep.setOnClickListener(v -> {
            btnNextStep.setEnabled(false);
            new Handler().postDelayed(() -> btnNextStep.setEnabled(true), 3000);
                // Forwards the user details received here plus the chosen parish and its
                // coordinates, sent as doubles, and waits for a result.
                Intent intent = new Intent(ParishActivity.this, MapsActivity.class);
                intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
                intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
                intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
                intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
                intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
                intent.putExtra("ParishId", parishid);
                intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                startActivityForResult(intent, ADD_ADDRESS_REQUEST);

        });

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        parishAdapter = new ParishAdapter(parishList, this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(parishAdapter);


        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v, int position) {

                // Only a non-negative position is used to index parishList.
                if (position > -1) {
                    parishid = parishList.get(position).getId();
                    parishtitle = parishList.get(position).getTitle();
                    latitude = parishList.get(position).getLatitude();
                    longitude = parishList.get(position).getLongitude();

                    // The next step is made visible only once a parish has been picked.
                    btnNextStep.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLongClick(View v, int position) {
            }
        }));

        RippleView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view1 -> {

            btnBack.setEnabled(false);
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);

            onBackPressed();
        });


        // Nothing cached locally for this city yet: fetch the parishes from the server
        if (ReadCount() == 0) {

            final Dialog progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_progress);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            // The dialog cannot be dismissed by the user; only onResponse or onFailure closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();


            RetrofitClientInstance.getRetrofitInstance().create(GetDataParish.class).
                    sendParameters(Objects.requireNonNull(getIntent().getExtras()).getInt("CityId"), "YOUR_API_KEY", "YOUR_API_PASSWORD", "MainConStr").enqueue(new Callback<List<Parish>>() {
                @Override
                public void onResponse(@NonNull Call<List<Parish>> call, @NonNull Response<List<Parish>> response) {

                    // Retrofit gives a null body for unsuccessful HTTP responses, so that case
                    // gets the connection error bar instead of data.
                    if (response.body() != null) {
                        // InsertRecords ignores an empty list, so nothing is shown or cached and
                        // the next visit fetches again.
                        InsertRecords(response.body());
                    } else {
                        ChocoBar.builder().setActivity(ParishActivity.this)
                                .setActionText(" خطا در برقراری ارتباط ")
                                .setDuration(3000)
                                .red()
                                .show();
                    }
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(@NonNull Call<List<Parish>> call, @NonNull Throwable t) {
                    progressDialog.dismiss();
                    t.printStackTrace();
                    Toast.makeText(ParishActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // With a filled cache, the list is loaded at once using whatever text the search box
            // already holds.
            readParish(getIntent().getIntExtra("CityId", 0), Objects.requireNonNull(etSearchParish.getText()).toString().trim());
        }

    }

    /**
     * Opens the database, counts the cached parishes for the "CityId" extra (0 when absent), and
     * closes the connection in finally whether the count succeeds or not.
     */
    private int ReadCount() {
        SQLController sql = new SQLController(this);
        sql.open();
        int count = 0;
        try {
            count = sql.countParish(getIntent().getIntExtra("CityId", 0));
        } catch (Exception e) {
            return 0;
        } finally {
            sql.close();
        }
        return count;
    }

    /**
     * Replaces parishList with the rows that SQLController.readParish returns for the city and
     * query. Columns are read by name, so the table must have Id, Title, CityId, CreatedDate,
     * Latitude and Longitude. The adapter is notified after the cursor is read and closed, even
     * when no rows match.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void readParish(int cityId, String q) {
        SQLController sql = new SQLController(this);
        sql.open();
        try {
            parishList.clear();
            Cursor allRows = sql.readParish(cityId, q);
            if (allRows != null) {
                // An empty result leaves parishList cleared, so the screen shows an empty list.
                if (allRows.getCount() > 0) {
                    int rowCount = allRows.getCount();
                    allRows.moveToFirst();
                    // The loop runs for the cursor's row count, moving from first to next, and
                    // builds one Parish per row.
                    for (int i = 0; i < rowCount; i++) {
                        Parish parish = new Parish(allRows.getInt(allRows.getColumnIndex("Id")),
                                allRows.getString(allRows.getColumnIndex("Title")),
                                allRows.getInt(allRows.getColumnIndex("CityId")),
                                allRows.getString(allRows.getColumnIndex("CreatedDate")),
                                allRows.getDouble(allRows.getColumnIndex("Latitude")),
                                allRows.getDouble(allRows.getColumnIndex("Longitude")));

                        parishList.add(parish);
                        allRows.moveToNext();
                    }
                }
                allRows.close();
            }
            parishAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sql.close();
        }
    }

    /**
     * Shows the server list at once, then writes each parish into the local table, so the next
     * ReadCount for this city is above zero and the cache is used.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void InsertRecords(List<Parish> parishListArray) {
        if (parishListArray.size() > 0) {
            parishList.clear();
            parishList.addAll(parishListArray);
            parishAdapter.notifyDataSetChanged();


            SQLController sqlController = new SQLController(this);
            try {
                sqlController.open();

                // Each parish's modified date is stored as its date value, alongside its id,
                // title, city and coordinates.
                for (Parish p : parishListArray) {
                    sqlController.insertParish(p.getId(), p.getTitle(), p.getCityId(), p.getModifiedDate(), p.getLatitude(), p.getLongitude());
                }
            } catch (Exception e) {
                e.printStackTrace();
                sqlController.close();
            } finally {
                sqlController.close();
            }


        }
    }

    /**
     * Copies the map screen's latitude, longitude (read as strings) and personalAddressList onto
     * this activity's launching intent, returns that as RESULT_OK and finishes. The reply is
     * passed on one step up the chain. A cancelled result or missing data leaves this screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ADD_ADDRESS_REQUEST && resultCode == RESULT_OK && data != null) {

            Intent intent = getIntent();
            Bundle extras = new Bundle();

            extras.putString("latitude", data.getStringExtra("latitude"));
            extras.putString("longitude", data.getStringExtra("longitude"));
            extras.putSerializable("personalAddressList", data.getSerializableExtra("personalAddressList"));

            intent.putExtras(extras);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On touch down outside the on-screen bounds of a focused EditText, focus is cleared and
        // the keyboard hidden. The event is always passed on, so taps still reach their targets.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    hideKeyboard(v);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Hides the soft keyboard for the window holding the given view; the 0 flag sets no hide
     * options.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) Objects.requireNonNull(getSystemService(Activity.INPUT_METHOD_SERVICE));
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
