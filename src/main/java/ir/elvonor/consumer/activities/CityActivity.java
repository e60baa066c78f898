/*
 * Shows a searchable list of cities and, once one is tapped, registers the user's city with a web
 * service and then fetches the menu for that city. The full list downloaded in onCreate is kept in
 * cityList, and readCity copies the matching entries into filterCityList, which is the list the
 * adapter draws. A tap runs a fixed chain: InsertUser, then generateDataList (which stores the
 * user locally), then sendParameters, then setMenu. setMenu starts MenuActivity with the intent
 * extras this screen received plus the chosen city and menu data, then finishes. Each network step
 * shows a non-cancelable progress dialog that is dismissed in both the success and the failure
 * callback.
 */
package ir.elvonor.consumer.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pd.chocobar.ChocoBar;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.adapter.CityAdapter;
import ir.elvonor.consumer.classes.City;
import ir.elvonor.consumer.classes.CreatePageDetailsFile;
import ir.elvonor.consumer.classes.CustomEditText;
import ir.elvonor.consumer.classes.FormatHelper;
import ir.elvonor.consumer.classes.GeneratePageGuide;
import ir.elvonor.consumer.classes.Menu;
import ir.elvonor.consumer.classes.RecyclerTouchListener;
import ir.elvonor.consumer.classes.Users;
import ir.elvonor.consumer.database.SQLController;
import ir.elvonor.consumer.intefaces.GetDataCity;
import ir.elvonor.consumer.intefaces.GetDataMenu;
import ir.elvonor.consumer.intefaces.UserOperation;
import ir.elvonor.consumer.webservice.RetrofitClientInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CityActivity extends AppCompatActivity {

    /**
     * Every city from the last non-empty service response; the search filter always starts from
     * this list.
     */
    private List<City> cityList = new ArrayList<>();
    /**
     * Backing list handed to CityAdapter. It is cleared and refilled in place, never replaced, so
     * the adapter keeps seeing the same instance.
     */
    private List<City> filterCityList = new ArrayList<>();
    private CityAdapter cityAdapter;
    /**
     * Filled in onCreate; InsertUser reads its packageName and versionCode.
     */
    private PackageInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        CustomEditText input_city = (CustomEditText) findViewById(R.id.input_city);
        input_city.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(CityActivity.this, R.drawable.ic_search), null);
        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(CityActivity.this, R.drawable.ic_bg_personal_name));
        // Pans the window instead of resizing it when the keyboard opens, and keeps the keyboard
        // hidden on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        PackageManager manager1 = getPackageManager();
        try {
            info = manager1.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        CreatePageDetailsFile createPageDetailsFile = new CreatePageDetailsFile(this);
        // Builds the page-details JSON for this screen from the class name, a title and a flag,
        // and passes it to GeneratePageGuide.
        JSONObject jsonObject = createPageDetailsFile.CreatePageDetails(getClass().getName(), "صفحه انتخاب شهر", true);
        new GeneratePageGuide(jsonObject, CityActivity.this);

        input_city.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filter by the whole current text, also after characters are deleted
                if (s.length() > 0) {
                    String str = s.toString().trim();
                    readCity(str);
                } else {
                    readCity("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Makes the field focusable when it is touched; returning false lets the normal touch
        // handling still run.
        input_city.setOnTouchListener((v, event) -> {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        cityAdapter = new CityAdapter(filterCityList);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(cityAdapter);
        // The position comes from the adapter, so it indexes filterCityList, the list the user
        // sees, and not cityList.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {

            @Override
            public void onClick(View view, final int position) {

                // Forwards the user details from the launching intent with the tapped city.
                // requireNonNull throws NullPointerException if the activity was started without
                // extras.
                InsertUser(getIntent().getStringExtra("MobileNumber"),
                        getIntent().getStringExtra("FirstName"),
                        getIntent().getStringExtra("LastName"),
                        filterCityList.get(position).getId(),
                        filterCityList.get(position).getTitle(),
                        Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"),
                        getIntent().getStringExtra("AvatarLogo")
                );

            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // If no cities are held yet, download them; otherwise only re-apply the current search
        // text to the held list.
        if (cityList.size() == 0) {
            final Dialog progressDialog = new Dialog(CityActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_progress);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }
            progressDialog.setCancelable(false);
            progressDialog.show();

            final GetDataCity getDataCity = RetrofitClientInstance.getRetrofitInstance().create(GetDataCity.class);
            Call<List<City>> call = getDataCity.sendParameters("YOUR_API_USERNAME",
                    "YOUR_API_PASSWORD", "MainConStr");
            // Retrofit on Android runs these callbacks on the main thread, so they can dismiss the
            // dialog and touch views directly.
            call.enqueue(new Callback<List<City>>() {
                @Override
                public void onResponse(Call<List<City>> call, Response<List<City>> response) {
                    progressDialog.dismiss();
                    // A null body, such as from a non-2xx reply, shows a red ChocoBar for three
                    // seconds and leaves the list empty.
                    if (response.body() != null) {
                        InsertRecords(response.body());
                    } else {
                        ChocoBar.builder().setActivity(CityActivity.this)
                                .setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red()
                                .show();
                    }
                }

                @Override
                public void onFailure(Call<List<City>> call, Throwable t) {
                    progressDialog.dismiss();
                    t.printStackTrace();
                    Toast.makeText(CityActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();

                }
            });
        } else {
            readCity(Objects.requireNonNull(input_city.getText()).toString().trim());
        }
    }

    /**
     * Rebuilds filterCityList from cityList with a case-sensitive substring match. For example,
     * with titles "Tehran" and "Tabriz", the text "Ta" keeps only "Tabriz", and "" keeps both,
     * because contains("") is always true. Any exception, such as a null title, is printed and the
     * adapter is not notified.
     */
    public void readCity(String str) {

        try {

            filterCityList.clear();

            for (int i = 0; i < cityList.size(); i++) {
                if (cityList.get(i).getTitle().contains(str)) {
                    filterCityList.add(cityList.get(i));
                }
            }

            cityAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An empty response changes nothing, so cities already shown stay. A non-empty one replaces
     * both lists and shows every city, whatever text is in the search field.
     */
    private void InsertRecords(List<City> cities) {

        if (cities.size() > 0) {
            cityList.clear();
            cityList.addAll(cities);

            filterCityList.clear();
            filterCityList.addAll(cities);
            cityAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Sends the user's names, userId and chosen cityId, together with this app's package name and
     * version code, to the user service. A non-null body goes to generateDataList with the values
     * it needs later. userMobile and cityTitle are not sent here; they are only carried forward.
     */
    private void InsertUser(final String userMobile, final String firstName, final String lastName, final int cityId, final String cityTitle,
                            final long userId, final String avatarLogo) {
        final Dialog progressDialog = new Dialog(CityActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        progressDialog.setCancelable(false);
        progressDialog.show();

        final UserOperation userOperation = RetrofitClientInstance.getRetrofitInstance().create(UserOperation.class);
        Call<List<Users>> call = userOperation.sendParameters(3, userId, "",
                firstName, lastName, cityId, "", "", true, 0, info.packageName,
                info.versionCode, "", "YOUR_API_USERNAME", "YOUR_API_PASSWORD", "MainConStr");
        call.enqueue(new Callback<List<Users>>() {
            @Override
            public void onResponse(Call<List<Users>> call, Response<List<Users>> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    generateDataList(response.body(), userMobile, firstName, lastName, cityId, cityTitle, userId, avatarLogo);
                } else {
                    ChocoBar.builder().setActivity(CityActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red()
                            .show();
                }
            }

            @Override
            public void onFailure(Call<List<Users>> call, Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(CityActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requests the menu for the chosen city and mobile number. A non-null body is passed to
     * setMenu, which leaves this screen.
     */
    private void sendParameters(final String userMobile, final int cityId, final String cityTitle) {

        final Dialog progressDialog = new Dialog(CityActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        progressDialog.setCancelable(false);
        progressDialog.show();

        final GetDataMenu getDataMenu = RetrofitClientInstance.getRetrofitInstance().create(GetDataMenu.class);
        Call<List<Menu>> call = getDataMenu.sendParameters(1, userMobile, cityId, 0, "",
                0, "YOUR_API_USERNAME", "YOUR_API_PASSWORD", "MainConStr");
        call.enqueue(new Callback<List<Menu>>() {
            @Override
            public void onResponse(Call<List<Menu>> call, Response<List<Menu>> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    setMenu(response.body(), cityId, cityTitle);
                } else {
                    ChocoBar.builder().setActivity(CityActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red()
                            .show();
                }
            }

            @Override
            public void onFailure(Call<List<Menu>> call, Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(CityActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds three parallel lists where index i describes the same menu entry. banners,
     * logesticTell and newVersionFirstView keep the values of the last entry. An empty list sends
     * empty lists, "" for both strings and true.
     */
    private void setMenu(List<Menu> menuList, int cityId, String cityTitle) {
        ArrayList<String> listTitle = new ArrayList<>();
        ArrayList<String> listId = new ArrayList<>();
        ArrayList<String> listLogo = new ArrayList<>();
        String banners = "";
        String logesticTell = "";
        boolean newVersionFirstView = true;

        for (Menu menu : menuList) {
            listId.add(String.valueOf(menu.getId()));
            listTitle.add(menu.getTitle());
            listLogo.add(menu.getLogo());
            banners = menu.getBanners();
            logesticTell = menu.getLogesticTell();
            newVersionFirstView = menu.getNewVersionFirstView();
        }

        Intent intent = new Intent(CityActivity.this, MenuActivity.class);
        intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
        intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
        intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
        intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
        intent.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
        intent.putExtra("CityId", cityId);
        intent.putExtra("CityTitle", cityTitle);
        // Passes CreditAmount along from the launching intent, or 0 when it was not supplied.
        intent.putExtra("CreditAmount", getIntent().getLongExtra("CreditAmount", 0));
        intent.putStringArrayListExtra("MenuIdList", listId);
        intent.putStringArrayListExtra("MenuTitleList", listTitle);
        intent.putStringArrayListExtra("MenuLogoList", listLogo);
        intent.putExtra("Banners", banners);
        intent.putExtra("logesticTell", logesticTell);
        intent.putExtra("newVersionFirstView", newVersionFirstView);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
        // Finishing here removes the city picker from the back stack, so Back from MenuActivity
        // does not return to it.
        finish();
    }

    /**
     * Only entries whose return value is 1 go further. Each one wipes the local user table before
     * inserting, so the table ends up holding just the last user written. When none is 1, the
     * user is asked to try again.
     */
    private void generateDataList(List<Users> response, String userMobile, String firstName, String lastName, int cityId,
                                  String cityTitle, long userId, String avatarLogo) {

        boolean saved = false;
        for (Users addUsers : response) {
            if (addUsers.getReturnValue() == 1) {
                saved = true;
                String realMobile;
                // A new controller is opened and closed for each accepted entry.
                SQLController sqlcon = new SQLController(this);
                try {

                    sqlcon.open();
                    sqlcon.deleteAllUser();
                    // Only the stored copy of the mobile number goes through
                    // FormatHelper.toEnglishNumber; the menu request gets the value as received.
                    realMobile = FormatHelper.toEnglishNumber(userMobile);
                    sqlcon.insertUser(realMobile, avatarLogo, "", firstName, lastName, userId, cityId,
                            cityTitle);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    sqlcon.close();
                    // Because this is in finally, the menu request runs even when the local write
                    // throws. It runs once for each accepted entry.
                    sendParameters(userMobile, cityId, cityTitle);
                }
            }
        }
        if (!saved)
            Toast.makeText(CityActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
    }

    /**
     * Immersive mode with hidden navigation keeps the navigation bar hidden until the user swipes
     * from the edge.
     */
    private void hideSystemUI() {
        // Enables regular immersive mode.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }


}
