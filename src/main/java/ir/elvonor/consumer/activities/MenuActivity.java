/*
 * Runs the app's main menu screen. It takes the user, city, menu and banner data from the
 * launching Intent's extras, shows a profile header, a menu grid driven by MenuAdapter and a
 * horizontal banner carousel, and fills the search box's suggestions with the service groups
 * fetched for the current city. Choosing another city starts a chain of calls: InsertUser updates
 * the user on the server, generateDataList rewrites the local user row and calls sendParameters,
 * and that reloads the menu and then the service groups. The activity's own Intent acts as shared
 * state: a city change is written back into it, and every screen started from here receives copies
 * of its extras. Each server request goes through Retrofit behind a progress dialog that cannot be
 * cancelled, and the request's callback dismisses that dialog.
 */
package ir.elvonor.consumer.activities;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ahmadrosid.svgloader.SvgLoader;
import com.airbnb.lottie.LottieAnimationView;
import com.andexert.library.RippleView;
import com.google.android.material.appbar.AppBarLayout;
import com.marcok.stepprogressbar.StepProgressBar;
import com.pd.chocobar.ChocoBar;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.adapter.CityAdapter;
import ir.elvonor.consumer.adapter.MenuAdapter;
import ir.elvonor.consumer.adapter.PhotoAdapter;
import ir.elvonor.consumer.adapter.ServiceGroupAdapter;
import ir.elvonor.consumer.classes.City;
import ir.elvonor.consumer.classes.CreatePageDetailsFile;
import ir.elvonor.consumer.classes.ExpandableHeightGridView;
import ir.elvonor.consumer.classes.FormatHelper;
import ir.elvonor.consumer.classes.GeneratePageGuide;
import ir.elvonor.consumer.classes.Menu;
import ir.elvonor.consumer.classes.Parish;
import ir.elvonor.consumer.classes.Photo;
import ir.elvonor.consumer.classes.RecyclerTouchListener;
import ir.elvonor.consumer.classes.Result;
import ir.elvonor.consumer.classes.ServiceGroup;
import ir.elvonor.consumer.classes.Users;
import ir.elvonor.consumer.database.SQLController;
import ir.elvonor.consumer.intefaces.GetDataCity;
import ir.elvonor.consumer.intefaces.GetDataMenu;
import ir.elvonor.consumer.intefaces.GetDataParish;
import ir.elvonor.consumer.intefaces.GetHasWarranty;
import ir.elvonor.consumer.intefaces.GetTotalServiceGroup;
import ir.elvonor.consumer.intefaces.UserOperation;
import ir.elvonor.consumer.webservice.RetrofitClientInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MenuActivity extends AppCompatActivity {
    /**
     * Every city received from the server. Only InsertRecords fills it, and only when the response
     * is not empty. readCity filters from this list and never changes it.
     */
    private List<City> cityList = new ArrayList<>();
    /**
     * The list that the city dialog's CityAdapter shows. readCity and InsertRecords change it in
     * place rather than replacing it, because the adapter holds this same list object and only
     * sees new contents after notifyDataSetChanged.
     */
    List<City> filterCityList = new ArrayList<>();
    /**
     * Stays null until the city dialog is first opened, and a new adapter is created each time the
     * dialog opens. InsertRecords checks for null before refreshing it.
     */
    private CityAdapter cityAdapter;

    /**
     * Shows the current city name. It starts from the CityTitle extra and changes only after the
     * server accepts a city change in generateDataList.
     */
    private TextView tvCityTitle;

    /**
     * Holds whichever MaterialDialog was opened last: the city picker, the help dialog or the exit
     * dialog. The network callbacks and the dialog buttons dismiss whatever it points to at that
     * moment, if it is showing.
     */
    private MaterialDialog messageDialog;

    /**
     * Its suggestion adapter is set only when the service groups arrive, so until then typing
     * shows no suggestions.
     */
    private AutoCompleteTextView inputSearch;
    /**
     * Hidden at start. Its click handler moves the menu grid back one level, or to the top menu.
     */
    public RippleView btnBackMenu;
    private ExpandableHeightGridView gridView;
    /**
     * Null when the Intent's menu list is empty, until setMenu builds an adapter from a server
     * response. Banner taps of type 1 and the back button use it.
     */
    private MenuAdapter menuAdapter;

    private List<Parish> parishList = new ArrayList<>();

    /**
     * Stays null if the package lookup in onCreate fails. InsertUser reads the package name and
     * version code from it.
     */
    private PackageInfo info;
    /**
     * Together with the next two lists, this forms three parallel lists in which the same index
     * describes one menu entry (id, title, logo). onCreate replaces all three with the Intent's
     * lists, and setMenu replaces them with new ones built from the server.
     */
    private ArrayList<String> menuTitleList = new ArrayList<>();
    private ArrayList<String> menuIdList = new ArrayList<>();
    private ArrayList<String> menuLogoList = new ArrayList<>();
    /**
     * The service groups for the current city. Banner taps of type 2 search this list for a
     * matching id, so those taps do nothing until getTotalServiceGroup has returned.
     */
    private List<ServiceGroup> _serviceGroupList = new ArrayList<>();

    /**
     * Builds the whole screen from the Intent extras, wires every listener, starts the banner
     * timer, and finally starts the city and service-group requests when a network connection is
     * available.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(MenuActivity.this, R.drawable.ic_ft_menu));

        // The window pans instead of resizing when the keyboard opens, and the keyboard stays
        // hidden when the screen first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        PackageManager manager = getPackageManager();
        try {
            // If this throws, info stays null. InsertUser later reads fields from it.
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Builds page details for this activity's class name with a fixed title and a true flag,
        // then passes them with this activity to GeneratePageGuide. The object created is not
        // kept.
        new GeneratePageGuide(new CreatePageDetailsFile(this).CreatePageDetails(this.getClass().getName(), "صفحه اصلی نرم افزار", true), this);

        // These three extras replace the empty initial lists. A missing MenuIdList makes the value
        // null, and the non-null check before the menu grid is built would then throw, so callers
        // must always pass it.
        menuIdList = getIntent().getStringArrayListExtra("MenuIdList");
        menuTitleList = getIntent().getStringArrayListExtra("MenuTitleList");
        menuLogoList = getIntent().getStringArrayListExtra("MenuLogoList");

        tvCityTitle = findViewById(R.id.tv_citytitle);
        tvCityTitle.setText(getIntent().getStringExtra("CityTitle"));

        TextView tvName = findViewById(R.id.tv_name);
        tvName.setTypeface(ResourcesCompat.getFont(MenuActivity.this, R.font.iran_yekan_regular));
        tvName.setText(getIntent().getStringExtra("FirstName"));

        TextView tvFamily = findViewById(R.id.tv_family);
        tvFamily.setTypeface(ResourcesCompat.getFont(MenuActivity.this, R.font.iran_yekan_regular));
        tvFamily.setText(getIntent().getStringExtra("LastName"));

        CircleImageView imgAvatar = findViewById(R.id.img_avatar_logo);
        // A remote avatar is loaded only when the Retrofit base URL uses https. Otherwise a
        // bundled mipmap is shown through Picasso.
        if(RetrofitClientInstance.getRetrofitInstance().baseUrl().isHttps()) {
            // The text after the last dot of AvatarLogo decides which loader runs, and AvatarLogo
            // must be non-null here. For ".../me.png", lastIndexOf finds the final dot and the
            // substring is "png". With no dot at all, -1 + 1 gives 0, the whole string is
            // compared, and neither branch runs, which leaves the view as it is.
            if (Objects.requireNonNull(getIntent().getStringExtra("AvatarLogo")).substring(Objects.requireNonNull(getIntent().getStringExtra("AvatarLogo")).lastIndexOf(".") + 1).equals("png")) {
                // The URL's entry is cleared from Picasso's cache, and the load below skips both
                // memory and disk cache, so a new image stored at the same URL is actually
                // fetched.
                Picasso.get().invalidate(getIntent().getStringExtra("AvatarLogo"));
                Picasso.get().load(getIntent().getStringExtra("AvatarLogo")).placeholder(R.mipmap.ic_profile).error(R.mipmap.ic_profile).
                        memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(imgAvatar);
            } else if (Objects.requireNonNull(getIntent().getStringExtra("AvatarLogo")).substring(Objects.requireNonNull(getIntent().getStringExtra("AvatarLogo")).lastIndexOf(".") + 1).equals("svg")) {
                // SVG avatars go through SvgLoader, with the same profile mipmap as the
                // placeholder image and the error image.
                SvgLoader.pluck().with(MenuActivity.this).setPlaceHolder(R.mipmap.ic_profile, R.mipmap.ic_profile).load(getIntent().getStringExtra("AvatarLogo"), imgAvatar);
            }
        }else{
            Picasso.get().load(R.mipmap.test).placeholder(R.mipmap.test).error(R.mipmap.test).
                    memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(imgAvatar);
        }

        gridView = findViewById(R.id.grid);
        gridView.setExpanded(true);
        // The carousel is built only when Banners is present and has non-blank text. If not, the
        // slider stays empty and no timer is created.
        if(getIntent().hasExtra("Banners")){
            if(Objects.requireNonNull(getIntent().getStringExtra("Banners")).trim().length() > 0){
                List<Photo> photoList;
                String[] bannerString;
                String banner;
                StringTokenizer token;
                // Banners holds comma-separated records. Each record has four '|'-separated fields
                // (a string, two integers, a string), passed in that order to the Photo
                // constructor; for example "a|7|2|b" becomes Photo("a", 7, 2, "b"). A record with
                // fewer than four fields throws NoSuchElementException, and a non-numeric middle
                // field throws NumberFormatException.
                bannerString = Objects.requireNonNull(getIntent().getStringExtra("Banners")).split(",");
                photoList = new ArrayList<>();
                for (String s : bannerString) {
                    banner = s;
                    token = new StringTokenizer(banner, "|");
                    photoList.add(new Photo(token.nextToken(), Integer.parseInt(token.nextToken()), Integer.parseInt(token.nextToken()), token.nextToken()));
                }

                final RecyclerView recyclerView = findViewById(R.id.slider_recycler_view);
                recyclerView.setLayoutManager(new LinearLayoutManager(MenuActivity.this));

                final PhotoAdapter photoAdapter = new PhotoAdapter(photoList, this);

                // A horizontal, reversed layout puts position 0 at the right edge and lays out
                // later banners toward the left. The dot indicator below counts in the opposite
                // direction to match.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MenuActivity.this, LinearLayoutManager.HORIZONTAL, false);
                linearLayoutManager.setReverseLayout(true);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(photoAdapter);

                // After a fling, the snap helper settles the list so that one banner is centred.
                LinearSnapHelper snapHelper = new LinearSnapHelper();
                snapHelper.attachToRecyclerView(recyclerView);
                recyclerView.addOnItemTouchListener(new RecyclerTouchListener(MenuActivity.this,
                        recyclerView, new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // Type 1 opens a submenu. The banner's photo id is turned into a string
                        // and looked up in menuIdList; for example, id 12 finds "12" at index 4,
                        // and SetupActivity(4) is called. An id that is not in the list gives -1,
                        // and the tap is then ignored.
                        if (photoList.get(position).getTypeId() == 1 && menuIdList.size() > 0) {
                            // GetMenu
                            int indx = menuIdList.indexOf(String.valueOf(photoList.get(position).getPhotoId()));
                            if (indx > -1) {
                                menuAdapter.SetupActivity(indx);
                            }
                        } else if (photoList.get(position).getTypeId() == 2) {
                            // GetServiceGroup
                            for (ServiceGroup serviceGroup : _serviceGroupList) {
                                // Type 2 searches the loaded service groups for the first one
                                // whose id equals the banner's photo id and opens PreOrderActivity
                                // for it. The break stops the loop after one match, and with no
                                // match nothing happens.
                                if (serviceGroup.getId() == photoList.get(position).getPhotoId()) {
                                    Intent intent = new Intent(getApplicationContext(), PreOrderActivity.class);
                                    intent.putExtra("ServiceTypeId", serviceGroup.getId());
                                    intent.putExtra("Title", serviceGroup.getTitle());
                                    // MasterTitle comes from this screen's own Title extra, not
                                    // from the service group.
                                    intent.putExtra("MasterTitle", getIntent().getStringExtra("Title"));
                                    intent.putExtra("Pic", serviceGroup.getLogo());
                                    intent.putExtra("Description", serviceGroup.getDescription());
                                    // UserId is read from the extras Bundle with getLong, which
                                    // gives 0 if the key is missing. The CityId read below
                                    // likewise gives 0 if its key is missing.
                                    intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
                                    intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
                                    intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
                                    intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
                                    intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
                                    intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
                                    intent.putStringArrayListExtra("MenuIdList", menuIdList);
                                    intent.putStringArrayListExtra("MenuTitleList", menuTitleList);
                                    intent.putStringArrayListExtra("MenuLogoList", menuLogoList);
                                    intent.putExtra("Banners", getIntent().getStringExtra("Banners"));
                                    intent.putExtra("AvatarLogo",getIntent().getStringExtra("AvatarLogo"));
                                    intent.putExtra("logesticTell",getIntent().getStringExtra("logesticTell"));
                                    intent.putExtra("ImagePath",getIntent().getStringExtra("ImagePath"));
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                    break;
                                }
                            }
                        } else if (photoList.get(position).getTypeId() == 3) {
                            //GetWeb
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(photoList.get(position).getUrl()));
                            // Type 3 opens the banner's URL in whatever app handles ACTION_VIEW.
                            // Any other type id falls through every branch and does nothing.
                            startActivity(intent);
                        }

                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }

                }));

                // One dot is shown per banner, and the last dot is lit first because the reversed
                // layout starts at position 0.
                final StepProgressBar mStepProgressBar = findViewById(R.id.stepProgressBar);
                mStepProgressBar.setNumDots(photoAdapter.getItemCount());
                mStepProgressBar.setCurrentProgressDot(photoAdapter.getItemCount() - 1);

                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // The dot index is count - 1 - first visible position. With 4 banners,
                        // position 0 lights dot 3 and position 3 lights dot 0, so the dots follow
                        // the reversed direction of the layout.
                        mStepProgressBar.setCurrentProgressDot(photoAdapter.getItemCount() - 1 - (((LinearLayoutManager) Objects.requireNonNull(recyclerView.getLayoutManager())).findFirstVisibleItemPosition()));
                    }
                });

                // Auto-advance begins 2 s after creation and repeats every 6 s. nextBannerId
                // cycles 0, 1, ..., count - 1, then wraps to 0. For example, with 3 banners it
                // scrolls to 0, 1, 2, 0, 1, .... The scroll itself runs on the UI thread.
                bannerTimer = new Timer();
                bannerTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // The index is copied before nextBannerId changes, so the posted lambda
                        // scrolls to this tick's banner rather than the next one. TimerTask runs
                        // on the timer's own thread, and only this task changes nextBannerId.
                        final int position = nextBannerId;
                        runOnUiThread(() -> recyclerView.smoothScrollToPosition(position));
                        if (nextBannerId == photoAdapter.getItemCount() - 1) {
                            nextBannerId = 0;
                        } else {
                            nextBannerId++;
                        }

                    }
                }, 2000, 6000);
            }
        }

        // The grid is built only when the Intent supplied at least one menu entry. With an empty
        // list, menuAdapter stays null until setMenu runs.
        if (Objects.requireNonNull(menuIdList).size() > 0) {

            // The trailing 0 is the same value that setBaseMenu receives when the back button
            // returns to the top menu.
            menuAdapter = new MenuAdapter(MenuActivity.this, menuIdList, menuTitleList, menuLogoList, getIntent(), 0);
            gridView.setAdapter(menuAdapter);
        }

        inputSearch = findViewById(R.id.input_search);
        inputSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(this, R.drawable.ic_search), null);
        // Suggestions start appearing after one typed character.
        inputSearch.setThreshold(1);

        // A touch makes the field focusable again after dispatchTouchEvent has cleared its focus.
        // Returning false lets the normal touch handling go on to focus the field and open the
        // keyboard.
        inputSearch.setOnTouchListener((v, event) -> {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });
        // When the field gains focus, the app bar is collapsed, which leaves more of the screen
        // for the field and its dropdown.
        inputSearch.setOnFocusChangeListener((view, b) -> {
            if (b) {
                AppBarLayout appBar = findViewById(R.id.abl_main);
                appBar.setExpanded(false);
            }
        });

        inputSearch.setOnItemClickListener((parent, view, position, id) -> {
            // The dropdown's items are ServiceGroup objects supplied by ServiceGroupAdapter. The
            // extras passed on are the same ones a type 2 banner tap sends.
            ServiceGroup selectedServiceGroup = (ServiceGroup) parent.getItemAtPosition(position);
            Intent intent = new Intent(getApplicationContext(), PreOrderActivity.class);
            intent.putExtra("ServiceTypeId", selectedServiceGroup.getId());
            intent.putExtra("Title", selectedServiceGroup.getTitle());
            intent.putExtra("MasterTitle", this.getIntent().getStringExtra("Title"));
            intent.putExtra("Pic", selectedServiceGroup.getLogo());
            intent.putExtra("Description", selectedServiceGroup.getDescription());
            intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
            intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
            intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
            intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
            intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
            intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
            intent.putStringArrayListExtra("MenuIdList", menuIdList);
            intent.putStringArrayListExtra("MenuTitleList", menuTitleList);
            intent.putStringArrayListExtra("MenuLogoList", menuLogoList);
            intent.putExtra("Banners", getIntent().getStringExtra("Banners"));
            intent.putExtra("AvatarLogo",getIntent().getStringExtra("AvatarLogo"));
            intent.putExtra("logesticTell",getIntent().getStringExtra("logesticTell"));
            intent.putExtra("ImagePath",getIntent().getStringExtra("ImagePath"));
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        });
        inputSearch.setDropDownBackgroundDrawable(ContextCompat.getDrawable(MenuActivity.this, R.drawable.white_shape_line));

        RippleView btnCity = findViewById(R.id.btn_city);
        btnCity.setOnClickListener(v -> {
            // The button is disabled for 3 s so that repeated taps cannot open several dialogs.
            // The Handler, created on the main thread, re-enables it.
            btnCity.setEnabled(false);
            new Handler().postDelayed(() -> btnCity.setEnabled(true), 3000);
            LayoutInflater inflater;
            View dialogView;
            RecyclerView recyclerView;
            LinearLayoutManager mLayoutManager;
            inflater = this.getLayoutInflater();
            dialogView = inflater.inflate(R.layout.list_dialog, null);

            TextView tvTitle = dialogView.findViewById(R.id.tv_title);
            tvTitle.setVisibility(View.GONE);
            TextView inputCity = dialogView.findViewById(R.id.input_city);
            // Each change to the text refilters the city list with the trimmed text. The before
            // and after callbacks do nothing.
            inputCity.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //after the change calling the method and passing the search input
                    readCity(s.toString().trim());
                }

                @Override
                public void afterTextChanged(Editable e) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            inputCity.setOnTouchListener((v1, event1) -> {
                v1.setFocusable(true);
                v1.setFocusableInTouchMode(true);
                return false;
            });
            recyclerView = dialogView.findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(MenuActivity.this);
            // A new adapter is made each time the dialog opens, but it always wraps the same
            // filterCityList, so InsertRecords and readCity can refresh it.
            cityAdapter = new CityAdapter(filterCityList);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(MenuActivity.this, DividerItemDecoration.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(cityAdapter);
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(MenuActivity.this,
                    recyclerView, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // Picking the city already stored in the Intent does nothing. Any other city
                    // is sent to InsertUser, together with the user's details read from the
                    // Intent.
                    if (filterCityList.get(position).getId() != Objects.requireNonNull(getIntent().getExtras()).getInt("CityId")) {
                        InsertUser(getIntent().getStringExtra("MobileNumber"), getIntent().getStringExtra("FirstName"), getIntent().getStringExtra("LastName")
                                , filterCityList.get(position).getId(), filterCityList.get(position).getTitle(),
                                Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"), getIntent().getStringExtra("AvatarLogo"));
                    }

                }

                @Override
                public void onLongClick(View view, int position) {

                }

            }));

            // If no cities are in memory yet, they are fetched while the dialog opens. When they
            // arrive, InsertRecords fills the shared lists and refreshes this dialog's adapter.
            // Otherwise the list is refiltered with the field's current text; an empty field
            // matches every city, because contains("") is true.
            if (cityList.size() == 0) {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_progress);
                if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false);
                dialog.show();


                Call<List<City>> call = RetrofitClientInstance.getRetrofitInstance().create(GetDataCity.class)
                        .sendParameters("SERVICE_USER_PLACEHOLDER", "SERVICE_PASSWORD_PLACEHOLDER", "MainConStr");
                // Retrofit delivers these callbacks on the Android main thread, so they can touch
                // views directly.
                call.enqueue(new Callback<List<City>>() {
                    @Override
                    public void onResponse(Call<List<City>> call, Response<List<City>> response) {
                        dialog.dismiss();
                        // A null body, as with an error HTTP status, shows a connection error
                        // instead.
                        if (response.body() != null) {
                            InsertRecords(response.body());
                        } else {
                            ChocoBar.builder().setActivity(MenuActivity.this)
                                    .setActionText(R.string.action_connection_error)
                                    .setDuration(3000)
                                    .red()
                                    .show();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<City>> call, Throwable t) {
                        dialog.dismiss();
                        t.printStackTrace();
                        ChocoBar.builder().setActivity(MenuActivity.this)
                                .setActionText(" لطفاً مجددا تلاش نمایید ")
                                .setDuration(3000)
                                .red()
                                .show();
                    }
                });
            } else {
                readCity(Objects.requireNonNull(inputCity.getText()).toString().trim());
            }

            // messageDialog now refers to the city picker, so a successful InsertUser call closes
            // it.
            messageDialog = new MaterialDialog.Builder(this).customView(dialogView, false).build();
            Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            messageDialog.show();
        });

        btnBackMenu = findViewById(R.id.btn_back_menu);
        btnBackMenu.setOnClickListener(v -> {
            btnBackMenu.setEnabled(false);
            new Handler().postDelayed(() -> btnBackMenu.setEnabled(true), 3000);
            // At level 1, the button hides itself and the grid returns to the top menu built from
            // the current lists. At a higher level it steps down one, so level 3 calls
            // setBackMenu(2).
            if (menuAdapter.getLevel() == 1) {
                btnBackMenu.setVisibility(View.GONE);
                menuAdapter.setBaseMenu(menuIdList, menuTitleList, menuLogoList, 0);
            } else {
                menuAdapter.setBackMenu(menuAdapter.getLevel() - 1);
            }
        });
        btnBackMenu.setVisibility(View.GONE);
        RippleView btnProfile = findViewById(R.id.btn_profile);
        // The action runs only when the ripple animation finishes. getHasWarranty's response
        // decides which screen opens next.
        btnProfile.setOnRippleCompleteListener(rippleView -> {
            btnProfile.setEnabled(false);
            new Handler().postDelayed(() -> btnProfile.setEnabled(true), 3000);
            getHasWarranty(Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
        });

        // Tapping the avatar opens the profile with the same extras that the name area below
        // sends.
        imgAvatar.setOnClickListener(view -> {
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
            intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
            intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
            intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
            intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
            intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
            intent.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        });

        findViewById(R.id.ll_fullname).setOnClickListener(view -> {
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
            intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
            intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
            intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
            intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
            intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
            intent.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        });

        RippleView btnMyOrder = findViewById(R.id.btn_myorder);
        // My Orders opens SearchOrdersActivity with the user, menu and banner extras and then
        // finishes this screen. CreditAmount defaults to 0 if it is missing.
        btnMyOrder.setOnRippleCompleteListener(rippleView -> {
            btnMyOrder.setEnabled(false);
            new Handler().postDelayed(() -> btnMyOrder.setEnabled(true), 3000);
            Intent intent = new Intent(this, SearchOrdersActivity.class);
            intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
            intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
            intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
            intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
            intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
            intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
            intent.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
            intent.putExtra("ImagePath", getIntent().getStringExtra("ImagePath"));
            intent.putExtra("CreditAmount", getIntent().getLongExtra("CreditAmount", 0));
            intent.putStringArrayListExtra("MenuIdList", menuIdList);
            intent.putStringArrayListExtra("MenuTitleList", menuTitleList);
            intent.putStringArrayListExtra("MenuLogoList", menuLogoList);
            intent.putExtra("Banners", getIntent().getStringExtra("Banners"));
            intent.putExtra("logesticTell",getIntent().getStringExtra("logesticTell"));
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
            finish();
        });

        // With no connection, neither the city list nor the service groups are requested. In that
        // case the search box gets no suggestions and type 2 banners do nothing.
        if (isInternetOn(MenuActivity.this)) {
            // The city list is fetched only when the local City table is empty. InsertRecords
            // keeps the response in memory only, so the table is not changed here.
            if (ReadCount() == 0) {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_progress);
                if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false);
                dialog.show();


                Call<List<City>> call = RetrofitClientInstance.getRetrofitInstance().create(GetDataCity.class)
                        .sendParameters("SERVICE_USER_PLACEHOLDER", "SERVICE_PASSWORD_PLACEHOLDER", "MainConStr");
                call.enqueue(new Callback<List<City>>() {
                    @Override
                    public void onResponse(Call<List<City>> call, Response<List<City>> response) {
                        dialog.dismiss();
                        if (response.body() != null) {
                            InsertRecords(response.body());
                        } else {
                            ChocoBar.builder().setActivity(MenuActivity.this)
                                    .setActionText(R.string.action_connection_error)
                                    .setDuration(3000)
                                    .red()
                                    .show();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<City>> call, Throwable t) {
                        dialog.dismiss();
                        t.printStackTrace();
                        ChocoBar.builder().setActivity(MenuActivity.this)
                                .setActionText(R.string.please_try_again)
                                .setDuration(3000)
                                .red()
                                .show();
                    }
                });
            }
            // The service groups for the Intent's city are requested whether or not the city fetch
            // ran.
            getTotalServiceGroup(Objects.requireNonNull(getIntent().getExtras()).getInt("CityId"));
        }
    }

    /**
     * Counts the rows of the local City table. Any exception from the query leaves the count at 0,
     * and the connection is closed in every case.
     */
    private int ReadCount() {
        int count = 0;

        SQLController sqlcon = new SQLController(this);
        sqlcon.open();
        try {
            count = sqlcon.count("City");
        } catch (Exception ignored) {
        } finally {
            sqlcon.close();
        }

        return count;
    }

    /**
     * Ignores an empty response, so cities fetched earlier stay in place. Otherwise both lists are
     * replaced in place, and the open dialog's adapter, if there is one, is refreshed.
     */
    final void InsertRecords(List<City> response) {
        if (response.size() > 0) {
            cityList.clear();
            cityList.addAll(response);

            filterCityList.clear();
            filterCityList.addAll(response);
            if (cityAdapter != null) {
                cityAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebuilds filterCityList with every city whose title contains the text; the match is
     * case-sensitive and can occur anywhere in the title. For example, "ab" keeps "Tabriz" but not
     * "AB". Exceptions are printed rather than thrown, so a failed filter leaves a partial list.
     */
    public void readCity(String text) {
        try {
            filterCityList.clear();
            for (City ca : cityList) {
                if (ca.getTitle().contains(text)) {
                    filterCityList.add(ca);
                }
            }
            cityAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the user's id, names and chosen city to the server, along with this app's package name
     * and version code, so info must be non-null. On a non-null body, the city dialog is closed
     * and generateDataList receives the same arguments. On a failure the dialog stays open, so the
     * user can pick again.
     */
    final void InsertUser(String mobilenumber, String firstname, String lastname, int cityid, String cityTitle, long userid, String AvatarLogoUrl) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.show();


        Call<List<Users>> call = RetrofitClientInstance.getRetrofitInstance().create(UserOperation.class)
                .sendParameters(3, userid, "", firstname, lastname, cityid, "", "", true, 0, info.packageName, info.versionCode, "", "SERVICE_USER_PLACEHOLDER", "SERVICE_PASSWORD_PLACEHOLDER", "MainConStr");
        call.enqueue(new Callback<List<Users>>() {
            @Override
            public void onResponse(Call<List<Users>> call, Response<List<Users>> response) {
                dialog.dismiss();
                if (response.body() != null) {
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }
                    generateDataList(response.body(), mobilenumber, firstname, lastname, cityid, cityTitle, userid, AvatarLogoUrl);
                } else {
                    ChocoBar.builder().setActivity(MenuActivity.this)
                            .setActionText(R.string.action_connection_error)
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(Call<List<Users>> call, Throwable t) {
                dialog.dismiss();
                t.printStackTrace();
                ChocoBar.builder().setActivity(MenuActivity.this)
                        .setActionText(R.string.please_try_again)
                        .setDuration(3000)
                        .red()
                        .show();
            }
        });
    }

    /**
     * Handles each returned row whose ReturnValue is 1. For each such row it shows the new city
     * title and writes the city into this Intent, so later reads (the same-city check, the parish
     * count and the extras passed on) use it. It then replaces the local user row and reloads the
     * menu. With no such row, the city stays unchanged.
     */
    private void generateDataList(List<Users> body, String mobilenumber, String firstname, String lastname, int cityid, String cityTitle, long userid, String AvatarLogoUrl) {
        for (Users result : body) {
            if (result.getReturnValue() == 1) {
                tvCityTitle.setText(cityTitle);
                getIntent().putExtra("CityId", cityid);
                getIntent().putExtra("CityTitle", cityTitle);



                SQLController sqlcon = new SQLController(this);
                try {
                    sqlcon.open();
                    sqlcon.deleteAllUser();
                    // The mobile number is stored after FormatHelper.toEnglishNumber, but
                    // sendParameters below is given the number exactly as received.
                    String englishMobileNumber = FormatHelper.toEnglishNumber(mobilenumber);
                    sqlcon.insertUser(englishMobileNumber, AvatarLogoUrl, "", firstname, lastname, userid, cityid, cityTitle);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    sqlcon.close();
                    // Called from finally, so the menu reload still runs if the database write
                    // throws.
                    sendParameters(mobilenumber, cityid);
                }
            }
        }

        // This runs after the loop whatever the return value was. Parishes are fetched only when
        // the local table has none for the Intent's CityId, which is the new city if the update
        // above succeeded.
        if (ReadCountparish() == 0) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_progress);
            if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.show();


            Call<List<Parish>> call = RetrofitClientInstance.getRetrofitInstance().create(
                    GetDataParish.class)
                    .sendParameters(Objects.requireNonNull(getIntent().getExtras()).getInt("CityId"), "SERVICE_USER_PLACEHOLDER", "SERVICE_PASSWORD_PLACEHOLDER", "MainConStr");
            call.enqueue(new Callback<List<Parish>>() {
                @Override
                public void onResponse(Call<List<Parish>> call, Response<List<Parish>> response) {
                    if (response.body() != null) {
                        InsertParishRecords(response.body());
                    } else {
                        ChocoBar.builder().setActivity(MenuActivity.this)
                                .setActionText(R.string.action_connection_error)
                                .setDuration(3000)
                                .red()
                                .show();
                    }
                    // Here the dialog is dismissed after the body is handled, whereas the other
                    // callbacks dismiss it first.
                    dialog.dismiss();
                }

                @Override
                public void onFailure(Call<List<Parish>> call, Throwable t) {
                    dialog.dismiss();
                    t.printStackTrace();
                    ChocoBar.builder().setActivity(MenuActivity.this)
                            .setActionText(R.string.please_try_again)
                            .setDuration(3000)
                            .red()
                            .show();
                }
            });
        }
    }

    /**
     * Counts the stored parishes for the Intent's CityId, using 0 if the extra is missing. Any
     * exception from the query yields 0.
     */
    private int ReadCountparish() {
        int count = 0;

        SQLController sqlcon = new SQLController(this);
        sqlcon.open();
        try {
            count = sqlcon.countParish(getIntent().getIntExtra("CityId", 0));
        } catch (Exception ignored) {
        } finally {
            sqlcon.close();
        }

        return count;
    }

    /**
     * An empty response changes nothing. Otherwise every stored parish row is deleted before the
     * new ones are inserted, so the table holds only this response's parishes, and parishList is
     * given the same contents.
     */
    private void InsertParishRecords(List<Parish> response) {
        if (response.size() > 0) {
            parishList.clear();
            parishList.addAll(response);

            SQLController sqlcon = new SQLController(this);
            try {
                sqlcon.open();
                sqlcon.deleteAllParish();
                for (Parish ji : response) {
                    sqlcon.insertParish(ji.getId(), ji.getTitle(), ji.getCityId(), ji.getModifiedDate(), ji.getLatitude(), ji.getLongitude());
                }
            } catch (Exception e) {
                e.printStackTrace();
                sqlcon.close();
            } finally {
                sqlcon.close();
            }
        }
    }

    /**
     * Fetches the menu for the given mobile number and city. On success, the grid is rebuilt and
     * only then are the service groups requested, so the order runs: user update, then menu, then
     * service groups.
     */
    private void sendParameters(String mobilenumber, int cityid) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.show();


        Call<List<Menu>> call = RetrofitClientInstance.getRetrofitInstance().create(GetDataMenu.class)
                .sendParameters(1, mobilenumber, cityid, 0, "", 0, "SERVICE_USER_PLACEHOLDER", "SERVICE_PASSWORD_PLACEHOLDER", "MainConStr");
        call.enqueue(new Callback<List<Menu>>() {
            @Override
            public void onResponse(Call<List<Menu>> call, Response<List<Menu>> response) {
                dialog.dismiss();
                if (response.body() != null) {
                    setMenu(response.body());
                    getTotalServiceGroup(cityid);
                } else {
                    ChocoBar.builder().setActivity(MenuActivity.this)
                            .setActionText(R.string.action_connection_error)
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(Call<List<Menu>> call, Throwable t) {
                dialog.dismiss();
                t.printStackTrace();
                ChocoBar.builder().setActivity(MenuActivity.this)
                        .setActionText(R.string.please_try_again)
                        .setDuration(3000)
                        .red()
                        .show();
            }
        });
    }

    /**
     * Creates new list objects rather than clearing the old ones, so any adapter built earlier
     * keeps its own lists. The new MenuAdapter starts at the top menu, and banner taps and the
     * back button use these lists from now on.
     */
    private void setMenu(List<Menu> body) {
        menuTitleList = new ArrayList<>();
        menuIdList = new ArrayList<>();
        menuLogoList = new ArrayList<>();
        for (Menu me : body) {
            menuIdList.add(String.valueOf(me.getId()));
            menuTitleList.add(me.getTitle());
            menuLogoList.add(me.getLogo());
        }

        menuAdapter = new MenuAdapter(MenuActivity.this, menuIdList, menuTitleList, menuLogoList, getIntent(), 0);
        gridView.setAdapter(menuAdapter);
    }

    /**
     * Fetches every service group for the city. A successful reply also closes messageDialog if it
     * is showing. A failure is only logged, with no message shown to the user.
     */
    private void getTotalServiceGroup(final int cityid) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.show();


        Call<List<ServiceGroup>> call = RetrofitClientInstance.getRetrofitInstance().create(GetTotalServiceGroup.class)
                .sendParameters(cityid, 0, "SERVICE_USER_PLACEHOLDER", "SERVICE_PASSWORD_PLACEHOLDER", "MainConStr");
        call.enqueue(new Callback<List<ServiceGroup>>() {
            @Override
            public void onResponse(Call<List<ServiceGroup>> call, Response<List<ServiceGroup>> response) {
                dialog.dismiss();
                if (response.body() != null) {
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }
                    generateServiceGroupDataList(response.body());
                } else {
                    ChocoBar.builder().setActivity(MenuActivity.this)
                            .setActionText(R.string.action_connection_error)
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(Call<List<ServiceGroup>> call, Throwable t) {
                dialog.dismiss();
                t.printStackTrace();
            }
        });
    }

    /**
     * _serviceGroupList serves banner lookups by id, and a separate copy of the list backs the
     * search dropdown's adapter.
     */
    private void generateServiceGroupDataList(List<ServiceGroup> body) {
        _serviceGroupList = new ArrayList<>();
        _serviceGroupList.addAll(body);

        ArrayList<ServiceGroup> serviceGroupArrayList = new ArrayList<>(body);

        ServiceGroupAdapter adapter = new ServiceGroupAdapter(this, R.layout.autocomplete_custom_row, serviceGroupArrayList);
        inputSearch.setAdapter(adapter);
    }

    /**
     * Returns true only when an active network exists and reports itself connected. Any exception,
     * such as a missing ConnectivityManager, returns false and shows a connection error.
     */
    private boolean isInternetOn(Context context) {
        boolean isOn = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = Objects.requireNonNull(manager).getActiveNetworkInfo();
            isOn = networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity(MenuActivity.this)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red()
                    .show();
        }
        return isOn;
    }

    /**
     * Asks the server about the user's warranty status. generateHasWarranty turns the reply into a
     * navigation decision or an error message.
     */
    private void getHasWarranty(final long userid) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.show();


        Call<List<Result>> call = RetrofitClientInstance.getRetrofitInstance().create(GetHasWarranty.class)
                .sendParameters(2, userid, "SERVICE_USER_PLACEHOLDER", "SERVICE_PASSWORD_PLACEHOLDER", "MainConStr");
        call.enqueue(new Callback<List<Result>>() {
            @Override
            public void onResponse(Call<List<Result>> call, Response<List<Result>> response) {
                dialog.dismiss();
                if (response.body() != null) {
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }
                    generateHasWarranty(response.body());
                } else {
                    ChocoBar.builder().setActivity(MenuActivity.this)
                            .setActionText(R.string.action_connection_error)
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(Call<List<Result>> call, Throwable t) {
                dialog.dismiss();
                t.printStackTrace();
                ChocoBar.builder().setActivity(MenuActivity.this)
                        .setActionText(R.string.please_try_again)
                        .setDuration(3000)
                        .red()
                        .show();
            }
        });
    }

    /**
     * Only the last row's ReturnValue counts, because each pass of the loop overwrites it; an
     * empty body leaves it at 0. 1 and 2 both open SpecificationActivity, with HasWarranty set to
     * true and false, and finish this screen. Any other positive value shows an error containing
     * the number, and zero or a negative value does nothing.
     */
    private void generateHasWarranty(List<Result> body) {
        long returnvalue = 0;
        for (Result res : body) {
            returnvalue = res.getReturnValue();
        }

        if (returnvalue > 0) {
            if (returnvalue == 1) {
                Intent intent = new Intent(this, SpecificationActivity.class);
                intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
                intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
                intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
                intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
                intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
                intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
                intent.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
                intent.putExtra("logesticTell",getIntent().getStringExtra("logesticTell"));
                intent.putExtra("ImagePath",getIntent().getStringExtra("ImagePath"));
                intent.putExtra("HasWarranty", true);
                intent.putExtra("CreditAmount", getIntent().getLongExtra("CreditAmount", 0));
                intent.putStringArrayListExtra("MenuIdList", menuIdList);
                intent.putStringArrayListExtra("MenuTitleList", menuTitleList);
                intent.putStringArrayListExtra("MenuLogoList", menuLogoList);
                intent.putExtra("Banners", getIntent().getStringExtra("Banners"));
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
                finish();
            } else if (returnvalue == 2) {
                Intent intent = new Intent(this, SpecificationActivity.class);
                intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
                intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
                intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
                intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
                intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
                intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
                intent.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
                intent.putExtra("logesticTell",getIntent().getStringExtra("logesticTell"));
                intent.putExtra("ImagePath",getIntent().getStringExtra("ImagePath"));
                intent.putExtra("HasWarranty", false);
                intent.putExtra("CreditAmount", getIntent().getLongExtra("CreditAmount", 0));
                intent.putStringArrayListExtra("MenuIdList", menuIdList);
                intent.putStringArrayListExtra("MenuTitleList", menuTitleList);
                intent.putStringArrayListExtra("MenuLogoList", menuLogoList);
                intent.putExtra("Banners", getIntent().getStringExtra("Banners"));
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
                finish();
            } else {
                ChocoBar.builder().setActivity(MenuActivity.this)
                        .setActionText("Error Number : " + returnvalue)
                        .setDuration(3000)
                        .red()
                        .show();
            }
        }
    }

    /**
     * Prints the page details and wires the info animation. A tap opens a dialog whose body is the
     * HTML from the "Help" key; if the key is missing, the dialog opens without body text and the
     * exception is printed.
     */
    public void generatePageHelp(JSONObject pageDetails, Context context) {
        System.out.println("PageDetails: " + pageDetails.toString());

        LottieAnimationView lotInfo = findViewById(R.id.lot_info);
        lotInfo.setOnClickListener(view -> {
            View dialogView = getLayoutInflater().inflate(R.layout.info_dialog, null);
            RippleView btnClose = dialogView.findViewById(R.id.btn_close);
            btnClose.setOnClickListener(v -> {
                if (messageDialog != null && messageDialog.isShowing()) {
                    messageDialog.dismiss();
                }
            });

            TextView tvHeaderText = dialogView.findViewById(R.id.tv_header_text);
            tvHeaderText.setText("راهنمای صفحه جاری");

            JustifiedTextView tvContent = dialogView.findViewById(R.id.tv_title);
            tvContent.setTypeface(ResourcesCompat.getFont(MenuActivity.this, R.font.yekan_bakh_regular));
            try {
                tvContent.setText(Html.fromHtml(pageDetails.getString("Help")), TextView.BufferType.SPANNABLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            messageDialog = new MaterialDialog.Builder(this).customView(dialogView, false).build();
            Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            messageDialog.show();
        });

        Handler handler = new Handler();
        lotInfo.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                lotInfo.cancelAnimation();
                // Whenever the animation ends, it is stopped and replayed 1.5 s later, so it loops
                // with a pause between runs.
                handler.postDelayed(lotInfo::playAnimation, 1500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void hideKeyboard(final View view) {
        InputMethodManager manager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        Objects.requireNonNull(manager).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On a press outside the focused text field, focus is cleared and the keyboard hidden. The
        // field's bounds are in screen coordinates, which is why the raw event coordinates are
        // compared. The event is still dispatched normally afterwards.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view instanceof EditText) {
                Rect outR = new Rect();
                view.getGlobalVisibleRect(outR);

                if (!outR.contains((int) (event.getRawX()), (int) (event.getRawY()))) {

                    view.clearFocus();
                    hideKeyboard(view);

                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Back does not leave right away. It shows a confirmation dialog that cannot be cancelled.
     * Confirm closes it and runs the default back handling and finish(); cancel and close only
     * dismiss it.
     */
    @Override
    public void onBackPressed() {
        View view = getLayoutInflater().inflate(R.layout.exit_dialog, null);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.action_exit);

        View btnConfirm = view.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(v -> {
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.dismiss();
            }

            super.onBackPressed();
            finish();
        });

        View btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(v -> {
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.dismiss();
            }
        });

        View btnClose = view.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(v -> {
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.dismiss();
            }
        });

        messageDialog = new MaterialDialog.Builder(this).customView(view, false).cancelable(false).build();
        Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        messageDialog.show();

    }

    /**
     * Index of the banner the timer scrolls to next. Only the timer task reads or changes it.
     */
    private int nextBannerId = 0;

    /** Moves the banners on; it ends with this screen. */
    private Timer bannerTimer;

    @Override
    protected void onDestroy() {
        // Stopping the timer ends the scroll tasks when the screen is destroyed. The timer is null
        // when no banners were shown.
        if (bannerTimer != null)
            bannerTimer.cancel();
        super.onDestroy();
    }
}
