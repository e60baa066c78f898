/*
 * Hosts the order-tracking screen as two swipeable tabs, with archived orders at index 0 and
 * current orders at index 1, and opens on the current tab. Both fragment instances are kept in
 * fields so that onActivityResult can route results back to them using the returned TabPosition
 * and StatusId extras, and can switch tabs when needed. One footer button copies the launching
 * intent's user extras into an intent for MenuActivity. The other calls the warranty web service
 * first and then opens SpecificationActivity with those extras plus a HasWarranty flag. Back
 * presses go through a confirmation dialog held in messageDialog, which the warranty response also
 * dismisses.
 */
package ir.elvonor.consumer.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.google.android.material.tabs.TabLayout;
import com.pd.chocobar.ChocoBar;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.CreatePageDetailsFile;
import ir.elvonor.consumer.classes.GeneratePageGuide;
import ir.elvonor.consumer.classes.Result;
import ir.elvonor.consumer.constants.OrdersStatus;
import ir.elvonor.consumer.fragments.ArchiveOrdersFragment;
import ir.elvonor.consumer.fragments.CurrentOrdersFragment;
import ir.elvonor.consumer.intefaces.GetHasWarranty;
import ir.elvonor.consumer.webservice.RetrofitClientInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import org.json.JSONObject;

public class SearchOrdersActivity extends AppCompatActivity {

    /**
     * Request codes compared in onActivityResult. A result under any other code is passed only to
     * super.
     */
    private static final int CANCEL_ORDER_REQUEST = 1;
    private static final int TECHNICIAN_ORDER_REQUEST = 2;
    private static final int SUGGESS_TECHNICIAN_ORDER = 3;
    private static final int ALLOCATED_TECHNICIAN_ORDER = 4;
    private static final int ORDER_DETAIL = 5;
    /**
     * Kept in a field so onActivityResult can switch tabs after a result moves an order from one
     * list to the other.
     */
    private ViewPager viewPager;
    /**
     * The exit confirmation dialog built in onBackPressed. It is null until the first back press,
     * so every dismiss checks for null and for showing first.
     */
    private MaterialDialog messageDialog;
    /**
     * Both fragments are created once in setupViewPager and held here so results can be forwarded
     * directly to each tab.
     */
    private ArchiveOrdersFragment archiveOrdersFragment;
    private CurrentOrdersFragment currentOrdersFragment;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_orders);


        findViewById(R.id.main_layout).
                setBackground(AppCompatResources.getDrawable(SearchOrdersActivity.this, R.drawable.ic_ft_menu));

        Window window = SearchOrdersActivity.this.getWindow();
        // The window pans instead of resizing when the keyboard opens, and the keyboard starts
        // hidden.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        );

        viewPager = findViewById(R.id.viewpager);
        // Must run before setupWithViewPager below, because the tab layout takes its tabs and
        // titles from the adapter set here.
        setupViewPager(viewPager);

        // Calls CreatePageDetails with this class name, a fixed title string and true, then passes
        // the returned JSON to GeneratePageGuide.
        final JSONObject isSuccessCreate = new CreatePageDetailsFile(this)
                .CreatePageDetails(this.getClass().getName(), "صفحه پیگیری سفارشات", true);
        new GeneratePageGuide(isSuccessCreate, this);

        final TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Child 0 of the TabLayout holds the tab views. Each tab is asked to lay out again after
        // the tabs were created from the adapter.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
            tab.requestLayout();
        }

        final RippleView newOrder = findViewById(R.id.btn_neworder);
        // Disables the button for 3000 ms to ignore repeated taps. It then opens MenuActivity with
        // the user, city, credit, menu and banner extras copied from this activity's intent, and
        // finishes this screen.
        newOrder.setOnRippleCompleteListener(view -> {
            newOrder.setEnabled(false);
            final Handler handler = new Handler();
            handler.postDelayed(() -> newOrder.setEnabled(true), 3000);

            final Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
            // requireNonNull throws if the activity was started without extras. Otherwise a
            // missing numeric extra reads as 0.
            intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
            intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
            intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
            intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
            intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
            intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
            intent.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
            intent.putExtra("ImagePath", getIntent().getStringExtra("ImagePath"));
            intent.putExtra("CreditAmount", getIntent().getLongExtra("CreditAmount", 0));
            intent.putStringArrayListExtra("MenuIdList", getIntent().getStringArrayListExtra("MenuIdList"));
            intent.putStringArrayListExtra("MenuTitleList", getIntent().getStringArrayListExtra("MenuTitleList"));
            intent.putStringArrayListExtra("MenuLogoList", getIntent().getStringArrayListExtra("MenuLogoList"));
            intent.putExtra("Banners", getIntent().getStringExtra("Banners"));
            intent.putExtra("logesticTell", getIntent().getStringExtra("logesticTell"));
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
            SearchOrdersActivity.this.finish();
        });

        final RippleView profile = findViewById(R.id.btn_profile);
        // Same 3000 ms debounce as the new-order button. Navigation waits until the warranty check
        // in getHasWarranty answers.
        profile.setOnRippleCompleteListener(view -> {
            profile.setEnabled(false);
            final Handler handler = new Handler();
            handler.postDelayed(() -> profile.setEnabled(true), 3000);
            getHasWarranty(Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
        });
    }

    /**
     * Add Fragments to Tabs
     */
    private void setupViewPager(ViewPager viewPager) {
        final ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        currentOrdersFragment = CurrentOrdersFragment.newInstance(Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"), SearchOrdersActivity.this, getIntent());
        archiveOrdersFragment = ArchiveOrdersFragment.newInstance(Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"), SearchOrdersActivity.this, getIntent());
        // The order of addFragment calls fixes the tab indices: archive is 0 and current is 1. The
        // casts in onPageSelected and the TabPosition checks in onActivityResult depend on this
        // order.
        adapter.addFragment(archiveOrdersFragment, getResources().getString(R.string.archive_orders));
        adapter.addFragment(currentOrdersFragment, getResources().getString(R.string.current_orders));
        viewPager.setAdapter(adapter);
        // Opens on the current orders tab.
        viewPager.setCurrentItem(1, true);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0: {
                        ((ArchiveOrdersFragment) adapter.getItem(position)).update();
                        break;
                    }
                    case 1: {
                        ((CurrentOrdersFragment) adapter.getItem(position)).update();
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CANCEL_ORDER_REQUEST || requestCode == SUGGESS_TECHNICIAN_ORDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // requireNonNull throws if the returned intent carries no extras.
                if (Objects.requireNonNull(data.getExtras()).getInt("TabPosition") == 1) {
                    currentOrdersFragment.onActivityResult(requestCode, resultCode, data);
                } else {
                    archiveOrdersFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else if (requestCode == TECHNICIAN_ORDER_REQUEST) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (Objects.requireNonNull(data.getExtras()).getInt("TabPosition") == 1) {
                    // On the current tab, a StatusId other than CANCELED_BY_CUSTOMER keeps the
                    // order in the current list. If there is no StatusId extra, neither branch
                    // runs and the result is dropped.
                    if (data.hasExtra("StatusId") && Objects.requireNonNull(data.getExtras()).getInt("StatusId") != OrdersStatus.CANCELED_BY_CUSTOMER) {
                        currentOrdersFragment.onActivityResult(requestCode, resultCode, data);
                    } else if (data.hasExtra("StatusId") && Objects.requireNonNull(data.getExtras()).getInt("StatusId") == OrdersStatus.CANCELED_BY_CUSTOMER) {
                        // A customer cancellation updates the current list first. Switching to tab
                        // 0 then fires onPageSelected, which calls the archive's update when the
                        // pager was on tab 1. After that the archive also receives the result.
                        currentOrdersFragment.onActivityResult(requestCode, resultCode, data);
                        viewPager.setCurrentItem(0, true);
                        archiveOrdersFragment.onActivityResult(requestCode, resultCode, data);
                    }

                } else {
                    archiveOrdersFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else if (requestCode == ALLOCATED_TECHNICIAN_ORDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (Objects.requireNonNull(data.getExtras()).getInt("TabPosition") == 1) {
                    if (data.hasExtra("StatusId") && Objects.requireNonNull(data.getExtras()).getInt("StatusId") != OrdersStatus.CANCELED_BY_CUSTOMER) {
                        currentOrdersFragment.onActivityResult(requestCode, resultCode, data);
                    } else if (data.hasExtra("StatusId") && Objects.requireNonNull(data.getExtras()).getInt("StatusId") == OrdersStatus.CANCELED_BY_CUSTOMER) {
                        // The cancelled row is in the current tab's list, so its adapter marks it;
                        // the archive tab reloads when it is selected.
                        viewPager.setCurrentItem(0, true);
                        currentOrdersFragment.onActivityResult(requestCode, resultCode, data);
                    }
                } else {
                    archiveOrdersFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else if (requestCode == ORDER_DETAIL) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (Objects.requireNonNull(data.getExtras()).getInt("TabPosition") == 1) {
                    // Here DONE, not a cancellation, is the status that sends an order to the
                    // archive. Any other status only updates the current list.
                    if (data.hasExtra("StatusId") && Objects.requireNonNull(data.getExtras()).getInt("StatusId") != OrdersStatus.DONE) {
                        currentOrdersFragment.onActivityResult(requestCode, resultCode, data);
                    } else if (data.hasExtra("StatusId") && Objects.requireNonNull(data.getExtras()).getInt("StatusId") == OrdersStatus.DONE) {
                        // For DONE, only the archive fragment gets the result, after the pager
                        // moves to tab 0. The current fragment is not told.
                        viewPager.setCurrentItem(0, true);
                        archiveOrdersFragment.onActivityResult(requestCode, resultCode, data);
                    }
                } else {
                    archiveOrdersFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * init view pager adapter
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * The two lists are parallel: index i holds a fragment and its tab title, so addFragment
         * must append to both.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance stored here, which is why the activity can cast adapter.getItem
            // results in onPageSelected.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Shows a non-cancelable progress dialog, then calls the GetHasWarranty service asynchronously
     * with client type 2, the user id and fixed service parameters. A non-null body goes to
     * generateHasWarranty. A null body shows a red three-second ChocoBar, and a failure shows a
     * short toast. Both callbacks dismiss the progress dialog so the screen does not stay blocked.
     */
    private void getHasWarranty(long userId) {
        final int clientTypeId = 2;
        final String mobileNumber = "YOUR_SERVICE_USER";
        final String password = "YOUR_SERVICE_PASSWORD";
        final String key = "MainConStr";
        final Dialog progress = new Dialog(this);
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.setContentView(R.layout.dialog_progress);
        if (progress.getWindow() != null) {
            progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progress.setCancelable(false);
        progress.show();

        final GetHasWarranty service = RetrofitClientInstance.getRetrofitInstance().create(GetHasWarranty.class);
        final Call<List<Result>> call = service.sendParameters(clientTypeId, userId, mobileNumber, password, key);
        call.enqueue(new Callback<List<Result>>() {
            @Override
            public void onResponse(@NonNull Call<List<Result>> call, @NonNull Response<List<Result>> response) {
                progress.dismiss();
                // Any open exit dialog is closed before a navigation that may finish this
                // activity.
                if (response.body() != null) {
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }
                    generateHasWarranty(response.body());
                } else {
                    ChocoBar.builder().setActivity(SearchOrdersActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000).red().show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Result>> call, @NonNull Throwable t) {
                progress.dismiss();
                t.printStackTrace();
                Toast.makeText(SearchOrdersActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }

        });
    }

    private void generateHasWarranty(List<Result> results) {
        // Only the last Result's return value counts, and an empty list leaves 0, so nothing
        // happens. Example: values [1, 2] give 2, which opens SpecificationActivity with
        // HasWarranty false.
        long returnValue = 0;
        for (Result result : results) {
            returnValue = result.getReturnValue();
        }
        if (returnValue > 0) {
            // A value of 1 opens SpecificationActivity with HasWarranty true, and 2 opens it with
            // false. Both copy the launching intent's user, city, credit, menu and banner extras
            // and then finish this screen.
            if (returnValue == 1) {
                final Intent intent = new Intent(SearchOrdersActivity.this, SpecificationActivity.class);
                intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
                intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
                intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
                intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
                intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
                intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
                intent.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
                intent.putExtra("logesticTell", getIntent().getStringExtra("logesticTell"));
                intent.putExtra("ImagePath", getIntent().getStringExtra("ImagePath"));
                intent.putExtra("HasWarranty", true);
                intent.putExtra("CreditAmount", getIntent().getLongExtra("CreditAmount", 0));
                intent.putStringArrayListExtra("MenuIdList", getIntent().getStringArrayListExtra("MenuIdList"));
                intent.putStringArrayListExtra("MenuTitleList", getIntent().getStringArrayListExtra("MenuTitleList"));
                intent.putStringArrayListExtra("MenuLogoList", getIntent().getStringArrayListExtra("MenuLogoList"));
                intent.putExtra("Banners", getIntent().getStringExtra("Banners"));
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
                finish();
            } else if (returnValue == 2) {
                final Intent intent = new Intent(SearchOrdersActivity.this, SpecificationActivity.class);
                intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
                intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
                intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
                intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
                intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
                intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
                intent.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
                intent.putExtra("logesticTell", getIntent().getStringExtra("logesticTell"));
                intent.putExtra("ImagePath", getIntent().getStringExtra("ImagePath"));
                intent.putExtra("HasWarranty", false);
                intent.putExtra("CreditAmount", getIntent().getLongExtra("CreditAmount", 0));
                intent.putStringArrayListExtra("MenuIdList", getIntent().getStringArrayListExtra("MenuIdList"));
                intent.putStringArrayListExtra("MenuTitleList", getIntent().getStringArrayListExtra("MenuTitleList"));
                intent.putStringArrayListExtra("MenuLogoList", getIntent().getStringArrayListExtra("MenuLogoList"));
                intent.putExtra("Banners", getIntent().getStringExtra("Banners"));
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
                finish();
            } else {
                ChocoBar.builder().setActivity(this).setActionText("Error Number : " + returnValue).setDuration(3000).red().show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        final View dialogView = getLayoutInflater().inflate(R.layout.exit_dialog, null);
        final TextView title = (TextView) dialogView.findViewById(R.id.tv_title);
        title.setText(R.string.action_exit);
        final View btnYes = dialogView.findViewById(R.id.btn_confirm);
        btnYes.setOnClickListener(view -> {
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.dismiss();
            }
            super.onBackPressed();
            finish();
        });

        final View btnNo = dialogView.findViewById(R.id.btn_cancel);
        btnNo.setOnClickListener(view -> {
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.dismiss();
            }
        });

        final View closeDialog = dialogView.findViewById(R.id.btn_close);
        closeDialog.setOnClickListener(view -> {
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.dismiss();
            }
        });

        // Each back press builds a new dialog and overwrites messageDialog. With
        // cancelable(false), the dialog closes only through its three buttons or the warranty
        // response.
        messageDialog = new MaterialDialog.Builder(this)
                .customView(dialogView, false)
                .cancelable(false)
                .build();
        // A transparent window background leaves only the custom layout's own background visible.
        Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        messageDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    public boolean dispatchTouchEvent(View view, MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN && view.getTag().toString().equals("view_container")) {
            hideKeyboard(view);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void hideKeyboard(View view) {
        // Hides the soft keyboard attached to the given view's window. requireNonNull throws if
        // the input method service is unavailable.
        final InputMethodManager inputMethodManager = (InputMethodManager) Objects.requireNonNull(getSystemService(Activity.INPUT_METHOD_SERVICE));
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
