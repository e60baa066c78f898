/*
 * Shows one level of a nested menu that arrives in the launching Intent, and lets the user go down
 * into it or search it. Tapping an item whose getIsLast is false fetches its children from the web
 * service and refills the shown list in place, and the old contents are pushed onto upperLists.
 * Tapping a last item opens PreOrderActivity with that item and the user, city and menu extras
 * passed through unchanged. The back button pops that stack, so level always equals
 * upperLists.size(). On start, if a network is connected, a second request loads the city's
 * service groups into the search field's dropdown, and a pick from it also opens PreOrderActivity.
 */
package ir.elvonor.consumer.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ahmadrosid.svgloader.SvgLoader;
import com.andexert.library.RippleView;
import com.pd.chocobar.ChocoBar;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.adapter.ServiceGroupAdapter;
import ir.elvonor.consumer.adapter.SubMenuAdapter;
import ir.elvonor.consumer.classes.CreatePageDetailsFile;
import ir.elvonor.consumer.classes.GeneratePageGuide;
import ir.elvonor.consumer.classes.Menu;
import ir.elvonor.consumer.classes.RecyclerTouchListener;
import ir.elvonor.consumer.classes.ServiceGroup;
import ir.elvonor.consumer.intefaces.GetDataMenu;
import ir.elvonor.consumer.intefaces.GetTotalServiceGroup;
import ir.elvonor.consumer.webservice.RetrofitClientInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SubMenuActivity extends AppCompatActivity {

    /**
     * Built once over subMenuList and notified after every in-place refill of that list.
     */
    private SubMenuAdapter subMenuAdapter;
    /**
     * The adapter draws this same list object from onCreate on, so level changes only clear and
     * refill it and never reassign it.
     */
    private List<Menu> subMenuList;
    /**
     * Depth below the menu passed in; it starts at 0, rises in setSubMenu and falls in the back
     * button handler, together with each push to and pop from upperLists.
     */
    private int level;
    /** The lists of the levels above this one, the nearest last. */
    private final List<List<Menu>> upperLists = new ArrayList<>();
    /**
     * Overwritten in each onCreate, so getInstance returns the most recently created instance, or
     * null if none has been created yet.
     */
    private static  SubMenuActivity subMenuActivity ;

    /**
     * It has no adapter, and so offers no suggestions, until the service-group request succeeds.
     */
    private AutoCompleteTextView inputSearch;

    public static SubMenuActivity getInstance (){
        return subMenuActivity;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_menu);

        View relativeLayout = findViewById(R.id.main_layout);
        relativeLayout.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));

        View imageView = findViewById(R.id.start_image);
        imageView.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_parish));

        // The keyboard stays hidden when the page opens, and the window pans rather than resizes
        // when it does appear.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        subMenuActivity = this ;

        new GeneratePageGuide(new CreatePageDetailsFile(this).
                CreatePageDetails(this.getClass().getName(), "صفحه زیر منو", true), this);

        ImageView imgLogo = findViewById(R.id.img_logo);
        // Loads the image named by the "Pic" extra into the logo, with nopicture set as the
        // placeholder.
        SvgLoader.pluck()
                .with(this)
                .setPlaceHolder(R.mipmap.nopicture, R.mipmap.nopicture)
                .load(getIntent().getStringExtra("Pic"), imgLogo);

        TextView txtTitle = findViewById(R.id.tv_title);
        txtTitle.setText(getIntent().getStringExtra("Title"));

        inputSearch = findViewById(R.id.input_search);
        inputSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(this, R.drawable.ic_search), null);

        // With a threshold of 1, suggestions appear after the first typed character.
        inputSearch.setThreshold(1);
        // Makes the field focusable when touched. Returning false lets the touch continue to the
        // field's own handling, which places the cursor and opens the keyboard.
        inputSearch.setOnTouchListener((v, event) -> {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });
        // Dropdown items come from ServiceGroupAdapter as ServiceGroup objects. The group's id,
        // title, logo and description are forwarded, this page's title becomes MasterTitle, and
        // the remaining extras are copied from this Intent.
        inputSearch.setOnItemClickListener((parent, view, position, id) -> {
            ServiceGroup serviceGroup = (ServiceGroup) parent.getItemAtPosition(position);
            Intent intent = new Intent(getApplicationContext(), PreOrderActivity.class);
            intent.putExtra("ServiceTypeId", serviceGroup.getId());
            intent.putExtra("Title", serviceGroup.getTitle());
            intent.putExtra("MasterTitle", getIntent().getStringExtra("Title"));
            intent.putExtra("Pic", serviceGroup.getLogo());
            intent.putExtra("Description", serviceGroup.getDescription());
            // requireNonNull throws if the Intent has no extras at all; a missing "UserId" key
            // reads as 0 from the Bundle.
            intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
            intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
            intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
            intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
            intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
            intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
            intent.putStringArrayListExtra("MenuIdList", getIntent().getStringArrayListExtra("MenuIdList"));
            intent.putStringArrayListExtra("MenuTitleList", getIntent().getStringArrayListExtra("MenuTitleList"));
            intent.putStringArrayListExtra("MenuLogoList", getIntent().getStringArrayListExtra("MenuLogoList"));
            intent.putExtra("Banners", getIntent().getStringExtra("Banners"));
            intent.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
            intent.putExtra("logesticTell", getIntent().getStringExtra("logesticTell"));
            intent.putExtra("ImagePath", getIntent().getStringExtra("ImagePath"));
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        });

        inputSearch.setDropDownBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.white_shape_line));

        // Throws if there are no extras, and the cast fails if the serialized value is not an
        // ArrayList. The list must stay mutable because the level changes clear and refill it.
        subMenuList = (ArrayList<Menu>) Objects.requireNonNull(getIntent().getExtras()).getSerializable("SubMenuList");

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        subMenuAdapter = new SubMenuAdapter(subMenuList, this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(subMenuAdapter);

        // Only single taps act, by position in the current list; long presses do nothing.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                SetupActivity(position);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        RippleView backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(view12 -> {
            // The button is disabled for 3000 ms after each tap, so a quick second tap cannot pop
            // two levels.
            backButton.setEnabled(false);
            final Handler handelr = new Handler();
            handelr.postDelayed(() -> backButton.setEnabled(true), 3000);

            // At level 0 the button hides itself; at level 1 or more the list of the level above
            // comes back, and at level 0 again the button hides.
            if (level == 0)
                backButton.setVisibility(View.GONE);
            else if (level >= 1) {
                // Decrementing first makes level the index of the nearest upper list. For example,
                // at level 2 upperLists holds two lists, level becomes 1, and remove(1) returns
                // the list of level 1.
                level--;
                // The same list object is cleared and refilled so the adapter keeps drawing it.
                subMenuList.clear();
                subMenuList.addAll(upperLists.remove(level));
                subMenuAdapter.notifyDataSetChanged();
                if (level == 0)
                    backButton.setVisibility(View.GONE);
            }
        });

        final RippleView closeButton = findViewById(R.id.btn_close);
        // Uses the same 3000 ms guard. It runs the activity's back action and leaves the page
        // whatever the level, unlike the level-by-level back button.
        closeButton.setOnClickListener(view1 -> {
            closeButton.setEnabled(false);
            final Handler handlerClose = new Handler();
            handlerClose.postDelayed(() -> closeButton.setEnabled(true), 3000);
            onBackPressed();
        });

        // When offline the request is skipped and search stays without suggestions; no message is
        // shown unless the connectivity check itself threw.
        if (isInternetOn(this))
            getTotalServiceGroup(Objects.requireNonNull(getIntent().getExtras()).getInt("CityId"));

        // level is still 0 here on a fresh create, so the back button starts hidden.
        if (level == 0)
            backButton.setVisibility(View.GONE);
    }

    /**
     * Shows a non-cancelable progress dialog and enqueues the request asynchronously. Both
     * callbacks dismiss the dialog before doing anything else.
     */
    private void getTotalServiceGroup(int CityId) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(false);
        dialog.show();

        Retrofit retrofit = RetrofitClientInstance.getRetrofitInstance();
        GetTotalServiceGroup parameters = retrofit.create(GetTotalServiceGroup.class);
        // Sends the city id, 0, and fixed strings for the remaining parameters.
        Call<List<ServiceGroup>> call = parameters.sendParameters(CityId, 0, "YOUR_API_USERNAME", "YOUR_API_PASSWORD", "MainConStr");
        call.enqueue(new Callback<List<ServiceGroup>>() {
            @Override
            public void onResponse(Call<List<ServiceGroup>> call, Response<List<ServiceGroup>> response) {
                dialog.dismiss();
                // Retrofit gives a null body for unsuccessful responses; that case shows a red bar
                // for 3000 ms, while a network failure only prints the stack trace.
                if (response.body() != null) {
                    generateServiceGroupDataList(response.body());
                } else
                    ChocoBar.builder().setActivity(SubMenuActivity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
            }

            @Override
            public void onFailure(Call<List<ServiceGroup>> call, Throwable t) {
                dialog.dismiss();
                t.printStackTrace();
            }
        });
    }

    /**
     * Copies the response into a new list and installs a fresh ServiceGroupAdapter with the custom
     * row layout, replacing any earlier one.
     */
    private void generateServiceGroupDataList(List<ServiceGroup> body) {
        ArrayList<ServiceGroup> languages = new ArrayList<>(body);
        ServiceGroupAdapter adapter = new ServiceGroupAdapter(this, R.layout.autocomplete_custom_row, languages);
        inputSearch.setAdapter(adapter);
    }


    /**
     * Returns true when an active network exists and reports itself connected, whatever its type.
     * If the lookup throws, it shows the connection-error bar and returns false.
     */
    private boolean isInternetOn(Context con) {
        boolean haveConnectedWifi = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected())
                haveConnectedWifi = true;
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity(this).setActionText(R.string.action_connection_error).setDuration(3000).red().show();
        }
        return haveConnectedWifi;
    }

    /**
     * The first else belongs to the inner connectivity check and the second to the outer getIsLast
     * check. A non-last item is fetched only when online; otherwise a red bar is shown.
     */
    private void SetupActivity(int position) {
        if (!subMenuList.get(position).getIsLast())
            if (isInternetOn(this))
                sendParameters(position);
            else
                ChocoBar.builder().setActivity(this).setActionText(" دستگاه به اینترنت متصل نمی باشد ").setDuration(3000).red().show();
        else {
            // Unlike the search path, this passes this page's own "Pic" as the picture, and takes
            // the description from the item's getDecription.
            Intent intent = new Intent(getApplicationContext(), PreOrderActivity.class);
            intent.putExtra("ServiceTypeId", subMenuList.get(position).getId());
            intent.putExtra("Title", subMenuList.get(position).getTitle());
            intent.putExtra("MasterTitle", getIntent().getStringExtra("Title"));
            intent.putExtra("Pic", getIntent().getStringExtra("Pic"));
            intent.putExtra("Description", subMenuList.get(position).getDecription());
            intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
            intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
            intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
            intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
            intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
            intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
            intent.putStringArrayListExtra("MenuIdList", getIntent().getStringArrayListExtra("MenuIdList"));
            intent.putStringArrayListExtra("MenuTitleList", getIntent().getStringArrayListExtra("MenuTitleList"));
            intent.putStringArrayListExtra("MenuLogoList", getIntent().getStringArrayListExtra("MenuLogoList"));
            intent.putExtra("Banners", getIntent().getStringExtra("Banners"));
            intent.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
            intent.putExtra("logesticTell", getIntent().getStringExtra("logesticTell"));
            intent.putExtra("ImagePath", getIntent().getStringExtra("ImagePath"));
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
    }

    /**
     * The item's id is read now, before the call is enqueued, so the request always targets the
     * item that was tapped. The progress dialog cannot be dismissed with back while the request is
     * pending.
     */
    private void sendParameters(int position) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(false);
        dialog.show();

        Retrofit retrofit = RetrofitClientInstance.getRetrofitInstance();
        GetDataMenu parameters = retrofit.create(GetDataMenu.class);
        // Asks GetDataMenu for the children of that item, passing 5, empty strings, zeros and
        // fixed strings for the other parameters.
        Call<List<Menu>> call = parameters.sendParameters(5, "", 0, subMenuList.get(position).getId(), "", 0, "YOUR_API_USERNAME", "YOUR_API_PASSWORD", "MainConStr");
        call.enqueue(new Callback<List<Menu>>() {
            @Override
            public void onResponse(Call<List<Menu>> call, Response<List<Menu>> response) {
                dialog.dismiss();
                if (response.body() != null) {
                    // Refill the list shared with the adapter
                    setSubMenu(response.body());
                } else
                    ChocoBar.builder().setActivity(SubMenuActivity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
            }

            @Override
            public void onFailure(Call<List<Menu>> call, Throwable t) {
                // On a network failure the dialog closes, the trace is printed and a short toast
                // is shown, and the current level stays as it was.
                dialog.dismiss();
                t.printStackTrace();
                Toast.makeText(getApplicationContext(), "لطفاً مجدداً تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * An empty response leaves the current list on screen, so an item with no children changes
     * nothing. Calling clear and addAll on the same list keeps the adapter's reference valid.
     * The list shown before is kept for the back button, which now shows.
     */
    private void setSubMenu(List<Menu> body) {
        if (body.size() > 0) {
            // The copy must be taken before the clear below. Storing subMenuList itself would
            // store the very list about to be emptied and refilled. Example: at level 0 showing
            // list A, a tap with children leaves upperLists as [copy of A] and level as 1.
            upperLists.add(new ArrayList<>(subMenuList));
            level++;
            // The back button is only a local in onCreate, so it is looked up again here.
            findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
            subMenuList.clear();
            subMenuList.addAll(body);
            subMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * On each ACTION_DOWN, if an EditText such as the search field has focus and the raw touch
     * point lies outside its global visible rectangle, focus is cleared and the keyboard is
     * hidden. The event is always passed on, so the tap still reaches its target.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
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

    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
    }

    /**
     * requireNonNull throws if the input method service is unavailable; flag 0 requests no special
     * hiding behaviour.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
