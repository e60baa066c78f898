/*
 * Shows a user account menu built as a fixed-order list of rows, two of which appear only when the
 * launching intent's HasWarranty extra is true or the isElvonorSaraConsumer flag is set in the
 * ElvonorSara preferences. A tap is mapped from its visible position back to an index in the full
 * row order, and that index decides whether another activity starts with the user extras copied
 * over or a Retrofit request runs first. Each request shows a non-cancelable progress dialog, and
 * its callback dismisses that dialog and then either navigates or shows an error. One shared
 * messageDialog field holds whichever confirmation popup is current, so every close, cancel and
 * confirm handler dismisses that one dialog. The orders and new-order buttons forward the intent
 * extras and finish this screen.
 */
package ir.elvonor.consumer.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ahmadrosid.svgloader.SvgLoader;
import com.andexert.library.RippleView;
import com.pd.chocobar.ChocoBar;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.adapter.SpecificationAdapter;
import ir.elvonor.consumer.classes.CreatePageDetailsFile;
import ir.elvonor.consumer.classes.FormatHelper;
import ir.elvonor.consumer.classes.GeneratePageGuide;
import ir.elvonor.consumer.classes.ElvonorSaraDetails;
import ir.elvonor.consumer.classes.MyRoundedBottomSheetDialog;
import ir.elvonor.consumer.classes.RecyclerTouchListener;
import ir.elvonor.consumer.classes.Specification;
import ir.elvonor.consumer.classes.Users;
import ir.elvonor.consumer.classes.WarrantedProducts;
import ir.elvonor.consumer.database.SQLController;
import ir.elvonor.consumer.intefaces.GetElvonorSaraDetails;
import ir.elvonor.consumer.intefaces.GetWarrantyProducts;
import ir.elvonor.consumer.intefaces.UserOperation;
import ir.elvonor.consumer.webservice.RetrofitClientInstance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Expects these launch extras: UserId (long), CityId (int), the string extras MobileNumber,
 * FirstName, LastName, CityTitle, AvatarLogo and logesticTell, and the HasWarranty boolean.
 * AvatarLogo must be non-null, because onCreate passes it through Objects.requireNonNull. The
 * extras must not be null either, or every getExtras call wrapped this way throws
 * NullPointerException.
 */
public class SpecificationActivity extends AppCompatActivity {
    /**
     * Row order matters here: the index remapping and the switch in the click listener assume this
     * exact sequence. The list object is handed to SpecificationAdapter, so adding, removing or
     * reordering rows means changing both the remapping and the switch cases.
     */
    private List<Specification> specificationList = new ArrayList<>();
    private CircleImageView imgAvatarLogo;
    /**
     * Holds whichever MaterialDialog was created most recently: the sign-out confirmation, the
     * exit confirmation, or a call confirmation. Each new popup overwrites this reference, so
     * later dismiss checks act on the newest dialog only.
     */
    private MaterialDialog messageDialog;
    /**
     * Stays null until generateSupport receives a non-empty list. Because it is a field, a number
     * stored on one call keeps the ElvonorSara support row visible on later calls too.
     */
    private String elvonorSaraSupportNo = null;
    /**
     * Replaced by a new bottom sheet each time generateSupport runs. Nothing else in this class
     * reads it.
     */
    private MyRoundedBottomSheetDialog dialog;

    /**
     * Returns true when the package manager can find the named package and false when it throws
     * NameNotFoundException. The GET_ACTIVITIES flag only widens the returned PackageInfo, and
     * that info is ignored. intentMessageTelegram uses this result to choose between opening the
     * link and showing a toast.
     */
    public static boolean isAppAvailable(Context context, String appName) {
        PackageManager pm = context.getPackageManager();
        boolean bIsAppInstalled;

        try {
            // This call throws for a package that is not installed, and only the catch below turns
            // that into false.
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
            bIsAppInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            bIsAppInstalled = false;
        }

        return bIsAppInstalled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated before the findViewById calls below, or they return null
        // and setBackground throws.
        setContentView(R.layout.activity_specification);

        // The background comes from a vector resource through AppCompatResources, and the header
        // further down is set the same way.
        findViewById(R.id.main_layout).setBackground(

                AppCompatResources.getDrawable(
                        this,
                        R.drawable.ic_ft_menu
                )
        );

        // Pans the window instead of resizing it and keeps the keyboard hidden when the screen
        // opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        findViewById(R.id.rl_header).setBackground(

                AppCompatResources.getDrawable(
                        this,
                        R.drawable.ic_specification_header
                )
        );

        // The page description is built from the runtime class name plus a fixed title, with a
        // true flag, and the resulting JSON is handed to GeneratePageGuide together with this
        // activity.
        CreatePageDetailsFile createPageDetailsFile = new CreatePageDetailsFile(this);
        String pageName = this.getClass().getName();
        String pageTitle = "صفحه حساب کاربری";

        JSONObject jsonObject = createPageDetailsFile.CreatePageDetails(pageName, pageTitle, true);

        GeneratePageGuide guide = new GeneratePageGuide(jsonObject, this);

        // Kept as a field because onActivityResult loads a new avatar into the same view.
        imgAvatarLogo = findViewById(R.id.img_profile);

        //Get Default Logo
        if (Objects.requireNonNull(getIntent().getStringExtra("AvatarLogo")).substring(Objects.requireNonNull(getIntent().getStringExtra("AvatarLogo")).lastIndexOf(".") + 1).equals("png")){

            // Dropping the cached entry and turning off both memory and network caching makes a
            // replaced avatar at the same URL load fresh rather than show the old picture.
            Picasso.get().invalidate(getIntent().getStringExtra("AvatarLogo"));
            Picasso.get()
                    .load(getIntent().getStringExtra("AvatarLogo"))
                    .placeholder(R.mipmap.ic_profile)
                    .error(R.mipmap.ic_profile)
                    .memoryPolicy(MemoryPolicy.NO_CACHE )
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(imgAvatarLogo);


        }else if (Objects.requireNonNull(getIntent().getStringExtra("AvatarLogo")).substring(Objects.requireNonNull(getIntent().getStringExtra("AvatarLogo")).lastIndexOf(".") + 1).equals("svg")){

            // SVG files go through SvgLoader instead of Picasso, with the same profile placeholder
            // used for both loading and error.
            SvgLoader.pluck()
                    .with(this)
                    .setPlaceHolder(R.mipmap.ic_profile, R.mipmap.ic_profile)
                    .load(getIntent().getStringExtra("AvatarLogo"), imgAvatarLogo);


        }

        // The first argument is 1 for every row. The adapter gets the second argument as the title
        // and the third as a subtitle. Only the wallet row and the sign-out row pass a non-empty
        // subtitle.
        specificationList.add(new Specification(
                1,
                "مشخصات فردی",
                "",
                ""
        ));

        // The wallet subtitle is fixed at zero with its digits converted by FormatHelper. It is
        // not loaded from the server here.
        specificationList.add(new Specification(
                1,
                "کیف پول",
                FormatHelper.toPersianNumber("0 تومان"),
                ""
        ));

        specificationList.add(new Specification(
                1,
                "مدیریت آدرس ها",
                "",
                ""
        ));

        // The warranty row is added only when the launching intent sets HasWarranty to true. A
        // missing extra reads as false, so the row is left out.
        if (Objects.requireNonNull(getIntent().getExtras()).getBoolean("HasWarranty")){
            specificationList.add(new Specification(
                    1,
                    "محصولات گارانتی شده",
                    "",
                    ""
            ));
        }

        // The ElvonorSara row depends on a flag in private shared preferences. A missing key
        // defaults to false, so the row is left out.
        if (getSharedPreferences("ElvonorSara", Activity.MODE_PRIVATE).getBoolean("isElvonorSaraConsumer", false)){
            specificationList.add(new Specification(
                    1,
                    "کاردون سرا",
                    "",
                    ""
            ));
        }

        specificationList.add(new Specification(
                1,
                "پشتیبانی",
                "",
                ""
        ));

        specificationList.add(new Specification(
                1,
                "قوانین و شرایط استفاده",
                "",
                ""
        ));

        specificationList.add(new Specification(
                1,
                "ما را پیدا کنید!",
                "",
                ""
        ));

        // Placed last so that it sits at index 8 in the full order, which is the sign-out case in
        // the switch.
        specificationList.add(new Specification(
                1,
                "خروج از حساب کاربری",
                "سرویس نسخه 1.0",
                ""
        ));

        RecyclerView recyclerView = findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The adapter receives the same two flags that decided which rows were added. They are
        // read again here, so both lookups have to agree for the adapter and the list to match.
        SpecificationAdapter specificationAdapter = new SpecificationAdapter(this.specificationList, SpecificationActivity.this, getIntent().getExtras().getBoolean("HasWarranty"), getSharedPreferences("ElvonorSara", Activity.MODE_PRIVATE).getBoolean("isElvonorSaraConsumer", false));

        // Fixed size is declared because the row list is never changed after this point.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(specificationAdapter);

        // Row taps reach this listener through RecyclerTouchListener rather than through the
        // adapter. The position it gets is the visible one, and it is remapped before the switch.
        RecyclerTouchListener.ClickListener clickListener = new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int positoin) {
                // Map the visible row to its item, skipping the optional rows that are not shown
                if (!Objects.requireNonNull(getIntent().getExtras()).getBoolean("HasWarranty") && !getSharedPreferences("ElvonorSara", Activity.MODE_PRIVATE).getBoolean("isElvonorSaraConsumer", false)){
                    // The switch below uses indices of the full nine-row list: 0 profile, 1
                    // wallet, 2 addresses, 3 warranty, 4 ElvonorSara, 5 support, 6 terms, 7 find
                    // us, 8 sign out. With both optional rows hidden, seven rows show, and visible
                    // rows 3 to 6 become 5 to 8. So tapping visible row 3 opens support.
                    if (positoin > 2){
                        positoin += 2;
                    }
                }else{
                    // Only the warranty row is hidden here. The ElvonorSara row therefore sits at
                    // visible 3, and every row from 3 on shifts by one: visible 3 becomes 4 and
                    // visible 7 becomes 8.
                    if (!Objects.requireNonNull(getIntent().getExtras()).getBoolean("HasWarranty")){
                        if (positoin > 2){
                            positoin += 1;
                        }
                    }else{
                        // Only the ElvonorSara row is hidden here. Rows up to visible 3 (warranty)
                        // already match, and visible 4 becomes support at 5. When both optional
                        // rows are shown, no shift is applied.
                        if (!getSharedPreferences("ElvonorSara", Activity.MODE_PRIVATE).getBoolean("isElvonorSaraConsumer", false)){
                            if (positoin > 3){
                                positoin += 1;
                            }
                        }
                    }
                }

                // Each case is an index in the full nine-row order. Those indices are what the
                // remapping above produces, not the raw visible positions.
                switch (positoin){
                    //Personal Profile
                    case 0:
                        // Every destination reached from this switch gets the same set of user
                        // extras: id, mobile number, names, city id and city title. The profile
                        // screen also gets AvatarLogo.
                        Intent personal_profile_intent = new Intent(getApplicationContext(), ProfileActivity.class);
                        personal_profile_intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
                        personal_profile_intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
                        personal_profile_intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
                        personal_profile_intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
                        personal_profile_intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
                        personal_profile_intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
                        personal_profile_intent.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
                        // Started for a result so that onActivityResult can pick up a changed
                        // AvatarLogo and redraw the avatar without recreating this screen.
                        startActivityForResult(personal_profile_intent, 1);
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                        break;

                // Wallet
                    case 1:
                            // With no connection the tap does nothing, because isInternetOn shows
                            // no message when it simply returns false. The wallet opens only after
                            // getCreditAmount's request returns.
                            if(isInternetOn(SpecificationActivity.this)){
                                getCreditAmount();
                            }
                        break;


                //Manage Addresses
                    case 2:
                            Intent address_profile_intent = new Intent(getApplicationContext(), PersonalAddressActivity.class);
                            address_profile_intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
                            address_profile_intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
                            address_profile_intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
                            address_profile_intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
                            address_profile_intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
                            address_profile_intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
                            startActivity(address_profile_intent);
                            overridePendingTransition(R.anim.enter, R.anim.exit);
                        break;

                //Warranted Product
                    case 3:
                        // Unlike the rows that open a screen directly, the warranty list is
                        // fetched first. An empty result shows a message instead of opening an
                        // empty screen.
                        if(isInternetOn(SpecificationActivity.this)){
                            getWarrantedProducts(Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
                        }
                        break;

                    //Elvonor Sara
                    case 4:
                        // No connectivity check is made before this request. Offline, the failure
                        // callback shows the retry toast.
                        goToElvonorSara(Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
                        break;

                //Support
                    case 5:
                        // The consumer flag is passed in, so goToSupport decides whether to fetch
                        // ElvonorSara details before it opens the support sheet.
                        goToSupport(Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"), getSharedPreferences("ElvonorSara", Activity.MODE_PRIVATE).getBoolean("isElvonorSaraConsumer", false));
                        break;

                    //Terms and Condition
                    case 6:
                        // Terms and about-us both receive the same extras as the address screen.
                        // Neither is started for a result.
                        Intent terms_and_condition_intent = new Intent(getApplicationContext(), TermsConditionActivity.class);
                        terms_and_condition_intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
                        terms_and_condition_intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
                        terms_and_condition_intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
                        terms_and_condition_intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
                        terms_and_condition_intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
                        terms_and_condition_intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
                        startActivity(terms_and_condition_intent);
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                        break;

                //About US
                    case 7:
                        Intent about_us_intent = new Intent(getApplicationContext(), AboutUsActivity.class);
                        about_us_intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
                        about_us_intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
                        about_us_intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
                        about_us_intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
                        about_us_intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
                        about_us_intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
                        startActivity(about_us_intent);
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                        break;

                //Sign out
                case 8:
                    // The sign-out confirmation reuses the emergency_dialog layout. Its title,
                    // confirm label and centred gravity are overwritten here.
                    View view_profile = getLayoutInflater().inflate(R.layout.emergency_dialog, null);

                    JustifiedTextView tv_title1 = view_profile.findViewById(R.id.tv_title);
                    tv_title1.setTypeface(ResourcesCompat.getFont(SpecificationActivity.this, R.font.yekan_bakh_regular));
                    tv_title1.setText(" برای خروج از حساب کاربری اطمینان دارید؟ ");
                    tv_title1.setGravity(Gravity.CENTER);

                    ((TextView) view_profile.findViewById(R.id.tv_confirm)).setText("خروج");

                    // All three buttons dismiss through the shared field. This works because the
                    // field is assigned this dialog further down, before the user can tap
                    // anything.
                    view_profile.findViewById(R.id.btn_close).setOnClickListener(v -> {
                        if (messageDialog != null && messageDialog.isShowing()) {
                            messageDialog.dismiss();
                        }

                    });

                    RippleView btn_confirm = view_profile.findViewById(R.id.btn_confirm);
                    // The confirm button is disabled for three seconds so that a double tap cannot
                    // send two sign-out requests. The Handler re-enables it on the main thread.
                    btn_confirm.setOnClickListener(v -> {
                        btn_confirm.setEnabled(false);
                        new android.os.Handler().postDelayed(
                                () -> btn_confirm.setEnabled(true),
                                3000);


                        // The dialog closes before the connectivity check. An offline device
                        // therefore shows the red bar with the dialog already gone.
                        if (messageDialog != null
                                && messageDialog.isShowing()) { messageDialog.dismiss(); }

                        if (!isInternetOn(SpecificationActivity.this)) {

                            ChocoBar.builder().setActivity(SpecificationActivity.this)
                                    .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                                    .setDuration(3000).red()
                                    .show();
                            return;
                        }

                        // The local user data is deleted only after the server replies;
                        // generateServerDataList decides that.
                        updateUserServer(Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));

                    });


                    view_profile.findViewById(R.id.btn_cancel).setOnClickListener(v -> {

                        if (messageDialog != null && messageDialog.isShowing()) {
                            messageDialog.dismiss();
                        }

                    });

                    // Assigning the field before show() lets the button handlers above, which run
                    // later, find and dismiss this instance.
                    messageDialog = new MaterialDialog.Builder(SpecificationActivity.this)
                            .customView(view_profile, false)
                            .build();

                    // A transparent window background lets the custom layout's own shape show
                    // without the dialog's default frame.
                    Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    messageDialog.show();
                    break;

                }




            }

            @Override
            public void onLongClick(View view, int position) {

            }
        };

        // The long-click handler above is empty, so a long press on a row has no effect.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, clickListener));

        // The ripple listener fires after the ripple animation ends. The button is then disabled
        // for three seconds to block repeated taps while the next screen starts.
        RippleView myOrders = findViewById(R.id.btn_myorder);
        myOrders.setOnRippleCompleteListener(rippleView -> {
            myOrders.setEnabled(false);
            new android.os.Handler().postDelayed(
                    () -> myOrders.setEnabled(true),
                    3000);

            // The extras are forwarded in full, including the menu lists, banners and logistics
            // number, because this screen is finished below and SearchOrdersActivity receives only
            // what is passed here.
            Intent orders_intent = new Intent(SpecificationActivity.this, SearchOrdersActivity.class);

            orders_intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
            orders_intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
            orders_intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
            orders_intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
            orders_intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
            orders_intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
            orders_intent.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
            orders_intent.putExtra("logesticTell", getIntent().getStringExtra("logesticTell"));
            orders_intent.putExtra("ImagePath", getIntent().getStringExtra("ImagePath"));
            // CreditAmount is read as a long with 0 as the default, so a launch without it
            // forwards zero rather than failing.
            orders_intent.putExtra("CreditAmount", getIntent().getLongExtra("CreditAmount", 0));
            orders_intent.putStringArrayListExtra("MenuIdList", getIntent().getStringArrayListExtra("MenuIdList"));
            orders_intent.putStringArrayListExtra("MenuTitleList", getIntent().getStringArrayListExtra("MenuTitleList"));
            orders_intent.putStringArrayListExtra("MenuLogoList", getIntent().getStringArrayListExtra("MenuLogoList"));
            orders_intent.putExtra("Banners", getIntent().getStringExtra("Banners"));
            startActivity(orders_intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
            // finish() removes this screen from the back stack, so going back from the orders list
            // does not return here.
            finish();

        });

        // Same pattern as the orders button: a three-second disable, a full copy of the extras to
        // MenuActivity, then finish.
        RippleView mobile_user_btn_neworder = findViewById(R.id.btn_neworder);
        mobile_user_btn_neworder.setOnRippleCompleteListener(rippleView -> {
            mobile_user_btn_neworder.setEnabled(false);
            new android.os.Handler().postDelayed(
                    () -> mobile_user_btn_neworder.setEnabled(true),
                    3000);
            // Built with the application context, whereas the orders intent uses this activity.
            // Both are started through this activity's startActivity.
            Intent new_order_intent1 = new Intent(getApplicationContext(), MenuActivity.class);
            new_order_intent1.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
            new_order_intent1.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
            new_order_intent1.putExtra("LastName", getIntent().getStringExtra("LastName"));
            new_order_intent1.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
            new_order_intent1.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
            new_order_intent1.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
            new_order_intent1.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
            new_order_intent1.putExtra("ImagePath", getIntent().getStringExtra("ImagePath"));
            new_order_intent1.putExtra("CreditAmount", getIntent().getLongExtra("CreditAmount", 0));
            new_order_intent1.putStringArrayListExtra("MenuIdList", getIntent().getStringArrayListExtra("MenuIdList"));
            new_order_intent1.putStringArrayListExtra("MenuTitleList", getIntent().getStringArrayListExtra("MenuTitleList"));
            new_order_intent1.putStringArrayListExtra("MenuLogoList", getIntent().getStringArrayListExtra("MenuLogoList"));
            new_order_intent1.putExtra("Banners", getIntent().getStringExtra("Banners"));
            new_order_intent1.putExtra("logesticTell", getIntent().getStringExtra("logesticTell"));
            startActivity(new_order_intent1);
            overridePendingTransition(R.anim.enter, R.anim.exit);
            finish();

        });

        // Get and display App Version
        PackageManager manager = this.getPackageManager();
        // The version label shows the localized string resource, a colon and versionName with its
        // digits converted by FormatHelper.
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            ((TextView) findViewById(R.id.tv_version)).setText(String.format("%s : %s" , this.getResources().getString(R.string.version) , FormatHelper.toPersianNumber(info.versionName)));
        } catch (PackageManager.NameNotFoundException e) {
            ((TextView) findViewById(R.id.tv_version)).setText("");
            // If this package's own info cannot be found, the label is emptied and hidden so that
            // no blank "version :" text remains.
            findViewById(R.id.tv_version).setVisibility(View.GONE);
            e.printStackTrace();
        }

    }

    /**
     * The Telegram link opens through an ACTION_VIEW intent only when the Telegram package is
     * found. Otherwise a toast asks the user to install it. The link itself does not depend on
     * that check.
     */
    void intentMessageTelegram() {
        if(isAppAvailable(getApplicationContext(), "org.telegram.messenger")){
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("https://t.me/example_channel"));
            startActivity(intent);
        } else
            Toast.makeText(this, "لطفا ابتدا نسخه اصلی تلگرام را نصب نمایید" , Toast.LENGTH_SHORT).show();
    }

        /**
         * Back is intercepted to ask for confirmation. The dialog is not cancelable, so back or an
         * outside tap cannot close it, and only its three buttons can.
         */
        @Override
    public void onBackPressed() {
        View view = getLayoutInflater().inflate(R.layout.exit_dialog, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.action_exit);
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.dismiss();
            }
            // super.onBackPressed() already finishes an activity with nothing else to handle back,
            // so the finish() after it repeats that step.
            super.onBackPressed();
            finish();


        });

        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.dismiss();
            }
        });

        view.findViewById(R.id.btn_close).setOnClickListener(v -> {
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.dismiss();
            }
        });

        // This replaces whatever dialog the field held before. A popup that was open earlier is no
        // longer reachable through the field.
        messageDialog = new MaterialDialog.Builder(this)
                .customView(view, false)
                .cancelable(false)
                .build();

        Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        messageDialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.hasExtra("AvatarLogo")){

            // The new avatar is written into this activity's own intent, so later screens started
            // from here forward the updated value instead of the one from launch.
            this.getIntent().putExtra("AvatarLogo", data.getStringExtra("AvatarLogo"));

            //Show Default Logo
            if (Objects.requireNonNull(data.getStringExtra("AvatarLogo")).substring(Objects.requireNonNull(data.getStringExtra("AvatarLogo")).lastIndexOf(".") + 1).equals("png")){

                // Uses the same extension rule and no-cache loading as onCreate, so that a new
                // picture stored under an unchanged URL is still fetched again.
                Picasso.get().invalidate(data.getStringExtra("AvatarLogo"));
                Picasso.get()
                        .load(data.getStringExtra("AvatarLogo"))
                        .placeholder(R.mipmap.ic_profile)
                        .error(R.mipmap.ic_profile)
                        .memoryPolicy(MemoryPolicy.NO_CACHE )
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(imgAvatarLogo);


            }else if (Objects.requireNonNull(data.getStringExtra("AvatarLogo")).substring(Objects.requireNonNull(data.getStringExtra("AvatarLogo")).lastIndexOf(".") + 1).equals("svg")){

                SvgLoader.pluck()
                        .with(this)
                        .setPlaceHolder(R.mipmap.ic_profile, R.mipmap.ic_profile)
                        .load(data.getStringExtra("AvatarLogo"), imgAvatarLogo);


            }
        }


    }

    /**
     * Fetches the user's wallet data before WalletActivity opens. The progress dialog blocks taps
     * until either callback dismisses it.
     */
    private void getCreditAmount(){
        final Dialog progressDialog = new Dialog(SpecificationActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);

        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        progressDialog.setCancelable(false);
        progressDialog.show();

        // Same endpoint and argument layout as updateUserServer, with 16 as the first argument
        // instead of 14. Besides the user id, only the fixed service credentials and connection
        // name are meaningful here. The remaining arguments are empty strings, zeros and true.
        RetrofitClientInstance.getRetrofitInstance().create(UserOperation.class).sendParameters(
                16,
                Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"),
                "",
                "",
                "",
                0,
                "",
                "",
                true,
                0,
                "",
                0,
                "",
                "SERVICE_USER_PLACEHOLDER",
                "SERVICE_PASSWORD_PLACEHOLDER",
                "MainConStr"
        ).enqueue(new Callback<List<Users>>() {
            @Override
            public void onResponse(@NonNull Call<List<Users>> call, @NonNull Response<List<Users>> response) {

                // Dismissed first in both callbacks, so the blocking dialog closes whether the
                // body is usable or not.
                progressDialog.dismiss();

                // A null body, for example from a non-2xx response whose body Retrofit does not
                // parse, shows the red connection error bar.
                if (response.body() != null){
                    generateDataList(response.body());
                }else{
                    ChocoBar.builder().setActivity(SpecificationActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000).red()
                            .show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Users>> call, @NonNull Throwable t) {

                progressDialog.dismiss();

                t.printStackTrace();
                // Transport failures, as opposed to bad responses, get a short retry toast instead
                // of the red bar.
                Toast.makeText(SpecificationActivity.this,"لطفاً مجددا تلاش نمایید",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Starts one WalletActivity per user in the list. A one-element list opens a single wallet. An
     * empty list opens nothing and shows no message.
     */
    private void generateDataList(List<Users> usersList){
        for (Users users : usersList){
            Intent credit_amount_intent = new Intent(getApplicationContext(), WalletActivity.class);
            credit_amount_intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
            credit_amount_intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
            credit_amount_intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
            credit_amount_intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
            credit_amount_intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
            credit_amount_intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
            // The credit amount and the incomplete-payment value come from the server reply, not
            // from this activity's extras.
            credit_amount_intent.putExtra("CreditAmount", users.getCreditAmount());
            credit_amount_intent.putExtra("InCompletePayment", users.getInCompletePayment());
            startActivity(credit_amount_intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
    }

    /**
     * Uses the deprecated NetworkInfo API, which the annotation silences. The result is true only
     * when an active network exists and reports itself connected.
     */
    @SuppressWarnings("deprecation")
    private boolean isInternetOn(Context context) {

        boolean isNetworkConnected = false;

        try {

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            // With no active network, getActiveNetworkInfo returns null, and that case yields
            // false rather than an exception.
            if ((networkInfo != null) && networkInfo.isConnected()) {

                isNetworkConnected = true;
            }

        } catch (Exception e) {
            e.printStackTrace();

            // Reached only when querying connectivity throws. It is the one path in this method
            // that shows a message, and it returns false.
            ChocoBar.builder().setActivity(this)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000).red()
                    .show();

        }

        return isNetworkConnected;

    }

    // Delete User
    private boolean deleteUser(){
        // The controller is opened before the try, so the finally block always closes a connection
        // that was actually opened.
        final SQLController sqlController = new SQLController(getApplicationContext());
        sqlController.open();
        try{

            // The return value comes from deleteAllUser. The finally block still closes the
            // database before the method returns it.
            return sqlController.deleteAllUser();

        } catch (Exception e){

            e.printStackTrace();

        } finally {

            sqlController.close();

        }
        // Reached only when deleteAllUser throws. The exception is logged and the method reports
        // failure.
        return false;
    }

    /**
     * The request passes 1 and the user id, followed by the fixed service credentials and
     * connection name. The reply goes to generateWarrantedProducts.
     */
    private void getWarrantedProducts(long userId){
        final Dialog progressDialog = new Dialog(SpecificationActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);

        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        progressDialog.setCancelable(false);
        progressDialog.show();

        RetrofitClientInstance.getRetrofitInstance().create(GetWarrantyProducts.class).sendParameters(
                1,
                userId,
                "SERVICE_USER_PLACEHOLDER",
                "SERVICE_PASSWORD_PLACEHOLDER",
                "MainConStr").enqueue(new Callback<List<WarrantedProducts>>() {
            @Override
            public void onResponse(@NonNull Call<List<WarrantedProducts>> call, @NonNull Response<List<WarrantedProducts>> response) {
                progressDialog.dismiss();

                if (response.body() != null){

                    // Any open message dialog is closed before navigating, so no popup stays
                    // behind the next screen.
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }

                    generateWarrantedProducts(response.body());

                }else{
                    ChocoBar.builder().setActivity(SpecificationActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000).red()
                            .show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<WarrantedProducts>> call, @NonNull Throwable t) {
                progressDialog.dismiss();

                t.printStackTrace();
                Toast.makeText(SpecificationActivity.this,"لطفاً مجددا تلاش نمایید",Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void generateWarrantedProducts(List<WarrantedProducts> warrantedProductsList){
        // An empty reply shows the no-items message and starts no activity.
        if (warrantedProductsList.size() > 0){
            Intent products_warranted_intent = new Intent(SpecificationActivity.this, WarrantedProductsActivity.class);

            Bundle bundle = new Bundle();
            // The list is put in the bundle as a Serializable under this key, so
            // WarrantedProductsActivity must read that key, and the list's element type must be
            // serializable for the bundle to be written.
            bundle.putSerializable("warrantedProductsList", (Serializable) warrantedProductsList);
            products_warranted_intent.putExtras(bundle);

            startActivity(products_warranted_intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }else{
            ChocoBar.builder().setActivity(SpecificationActivity.this)
                    .setActionText(getResources().getString(R.string.no_items_display))
                    .setDuration(3000).red()
                    .show();
        }


    }

    /**** ElvonorSara ****/
    private void goToElvonorSara(long userId){
        // Follows the same pattern as getWarrantedProducts: a blocking progress dialog, a request
        // for this user, and dismissal in both callbacks.
        final Dialog progressDialog = new Dialog(SpecificationActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);

        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        progressDialog.setCancelable(false);
        progressDialog.show();

        RetrofitClientInstance.getRetrofitInstance().create(GetElvonorSaraDetails.class).sendParameters(
                userId,
                "SERVICE_USER_PLACEHOLDER",
                "SERVICE_PASSWORD_PLACEHOLDER",
                "MainConStr").enqueue(new Callback<List<ElvonorSaraDetails>>() {
            @Override
            public void onResponse(@NonNull Call<List<ElvonorSaraDetails>> call, @NonNull Response<List<ElvonorSaraDetails>> response) {
                progressDialog.dismiss();

                if (response.body() != null){

                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }

                    // Only a non-null body reaches here. Whether it is empty is decided in
                    // generateElvonorSrarDetails.
                    generateElvonorSrarDetails(response.body());

                }else{
                    ChocoBar.builder().setActivity(SpecificationActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000).red()
                            .show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<ElvonorSaraDetails>> call, @NonNull Throwable t) {
                progressDialog.dismiss();

                t.printStackTrace();
                Toast.makeText(SpecificationActivity.this,"لطفاً مجددا تلاش نمایید",Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Opens ElvonorSaraActivity with the full details list, or shows the no-items message when the
     * list is empty.
     */
    private void generateElvonorSrarDetails(List<ElvonorSaraDetails> elvonorSaraDetailsList){
        if (elvonorSaraDetailsList.size() > 0){
            Intent elvonor_sara_intent = new Intent(SpecificationActivity.this, ElvonorSaraActivity.class);

            Bundle bundle = new Bundle();
            // The receiving activity must read the list under this key as written, including its
            // spelling.
            bundle.putSerializable("elvonorSrarDetailsList", (Serializable) elvonorSaraDetailsList);
            elvonor_sara_intent.putExtras(bundle);

            startActivity(elvonor_sara_intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }else{
            ChocoBar.builder().setActivity(SpecificationActivity.this)
                    .setActionText(getResources().getString(R.string.no_items_display))
                    .setDuration(3000).red()
                    .show();
        }


    }

    /**** Support ****/
    private void goToSupport(long userId, boolean isElvonorSaraConsumer){

        // Only ElvonorSara consumers wait for the details request. A null body still opens the
        // support sheet, with the ElvonorSara row only if a number was stored earlier. A network
        // failure shows a toast and opens no sheet.
        if (isElvonorSaraConsumer){
            // The blocking progress dialog is shown only on this branch, because non-consumers
            // open the support sheet at once.
            final Dialog progressDialog = new Dialog(SpecificationActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_progress);

            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            progressDialog.setCancelable(false);
            progressDialog.show();

            RetrofitClientInstance.getRetrofitInstance().create(GetElvonorSaraDetails.class).sendParameters(
                    userId,
                    "SERVICE_USER_PLACEHOLDER",
                    "SERVICE_PASSWORD_PLACEHOLDER",
                    "MainConStr").enqueue(new Callback<List<ElvonorSaraDetails>>() {
                @Override
                public void onResponse(@NonNull Call<List<ElvonorSaraDetails>> call, @NonNull Response<List<ElvonorSaraDetails>> response) {
                    progressDialog.dismiss();

                    if (response.body() != null){

                        // Clears any open message dialog before the bottom sheet opens, so the two
                        // are not stacked.
                        if (messageDialog != null && messageDialog.isShowing()) {
                            messageDialog.dismiss();
                        }

                        // generateSupport stores the first entry's number in the field when the
                        // list is non-empty, and the sheet then shows the ElvonorSara row.
                        generateSupport(response.body());

                    }else{
                        generateSupport(null);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<List<ElvonorSaraDetails>> call, @NonNull Throwable t) {
                    progressDialog.dismiss();

                    t.printStackTrace();
                    Toast.makeText(SpecificationActivity.this,"لطفاً مجددا تلاش نمایید",Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            // Non-consumers skip the request. A number stored in the field by an earlier call
            // still makes the ElvonorSara row appear.
            generateSupport(null);
        }


    }

    /**
     * elvonorSaraSupportNo is a field. Once set from the first entry it stays set for later calls,
     * even when a later list is null or empty. Only the first entry's first operator number is
     * used.
     */
    private void generateSupport(List<ElvonorSaraDetails> elvonorSaraDetailsList){
        if (elvonorSaraDetailsList != null && elvonorSaraDetailsList.size() > 0){
            elvonorSaraSupportNo = elvonorSaraDetailsList.get(0).getFirstOperatorTel();
        }

        // The sheet layout is inflated fresh on every call, so listeners and visibility changes
        // never carry over from a previous sheet.
        final View bottosheet_view = getLayoutInflater().inflate(R.layout.logestic_bottom_dialog, null);

        // The footer background is set from a vector drawable in code, the same way the screen
        // backgrounds are set in onCreate.
        bottosheet_view.findViewById(R.id.rl_footer).setBackground(

            AppCompatResources.getDrawable(
                    this,
                    R.drawable.ic_ft_parish
            )
        );

        // The ElvonorSara support row is made visible only when a number is known. Otherwise it
        // keeps the visibility it has in the layout.
        if (elvonorSaraSupportNo != null){
            // Looked up only inside this branch, because the row's click handler needs a number to
            // dial.
            RelativeLayout rl_kardoonsara_support = bottosheet_view.findViewById(R.id.rl_kardoonsara_support);
            rl_kardoonsara_support.setVisibility(View.VISIBLE);

            rl_kardoonsara_support.setOnClickListener(v -> {
                // The row is disabled and highlighted blue for one second as tap feedback. The
                // delayed task then re-enables it and restores the yellow shape.
                rl_kardoonsara_support.setEnabled(false);

                bottosheet_view.findViewById(R.id.tv_kardonsara_support).setBackground(
                        AppCompatResources.getDrawable(
                                this,
                                R.drawable.transparent_blue_menu_line_shape
                        )
                );

                new android.os.Handler().postDelayed(
                        () -> {
                            rl_kardoonsara_support.setEnabled(true);

                            bottosheet_view.findViewById(R.id.tv_kardonsara_support).setBackground(
                                    AppCompatResources.getDrawable(
                                            this,
                                            R.drawable.transparent_yellow_menu_line_shape
                                    )
                            );
                        },
                        1000);

                // A new confirmation dialog is built on every tap and stored in messageDialog,
                // replacing the previous one.
                View svw_confirm_call_technician_dialog = getLayoutInflater().inflate(R.layout.confirm_technician_dialog, null);

                svw_confirm_call_technician_dialog.findViewById(R.id.btn_close).setOnClickListener(view -> {
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }
                });

                ((TextView)svw_confirm_call_technician_dialog.findViewById(R.id.tv_title)).setText(String.format("تماس با شماره %s مورد تأیید می باشد؟", FormatHelper.toPersianNumber(elvonorSaraSupportNo)));
                ((TextView)svw_confirm_call_technician_dialog.findViewById(R.id.tv_confirm)).setText("تماس");

                RippleView btn_confirm = svw_confirm_call_technician_dialog.findViewById(R.id.btn_confirm);
                // The confirm button is locked for three seconds before the dial intent is sent,
                // which blocks double taps.
                btn_confirm.setOnClickListener(view -> {
                    btn_confirm.setEnabled(false);
                    new android.os.Handler().postDelayed(
                            () -> btn_confirm.setEnabled(true),
                            3000);


                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }


                    try {

                        // ACTION_DIAL opens the dialer with the number filled in and places no
                        // call by itself. If no activity handles the intent, the catch shows the
                        // call-problem toast.
                        Uri number = Uri.parse("tel:" + elvonorSaraSupportNo);
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                        startActivity(callIntent);

                    } catch (Exception e) {
                        Toast.makeText(
                                SpecificationActivity.this,
                                "مشکل در تماس، لطفا با پشتیبانی تماس بگیرید!",
                                Toast.LENGTH_SHORT
                        ).show();

                    }

                });

                ((TextView)svw_confirm_call_technician_dialog.findViewById(R.id.tv_cancel)).setText("بازگشت");
                RippleView btn_cancel = svw_confirm_call_technician_dialog.findViewById(R.id.btn_cancel);
                btn_cancel.setOnClickListener(view -> {

                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }

                });

                // Assigned before show() so that this dialog's close, cancel and confirm handlers
                // dismiss it through the field.
                messageDialog = new MaterialDialog.Builder(SpecificationActivity.this)
                        .customView(svw_confirm_call_technician_dialog, false)
                        .build();

                Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                messageDialog.show();
            });
        }

        // Same one-second disable and highlight as the ElvonorSara row, restoring the grey shape
        // afterwards.
        bottosheet_view.findViewById(R.id.tv_request_emergency_call).setOnClickListener(v -> {
            v.setEnabled(false);
            bottosheet_view.findViewById(R.id.tv_request_emergency_call).setBackground(
                    AppCompatResources.getDrawable(
                            this,
                            R.drawable.transparent_blue_menu_line_shape
                    )
            );

            new android.os.Handler().postDelayed(
                    () -> {
                        v.setEnabled(true);
                        bottosheet_view.findViewById(R.id.tv_request_emergency_call).setBackground(
                                AppCompatResources.getDrawable(
                                        this,
                                        R.drawable.transparent_grey_line_shape
                                )
                        );
                    },
                    1000);

            // The logistics call uses the same confirmation layout and flow, but takes its number
            // from the logesticTell intent extra instead of the ElvonorSara field.
            View svw_confirm_call_technician_dialog = getLayoutInflater().inflate(R.layout.confirm_technician_dialog, null);

            svw_confirm_call_technician_dialog.findViewById(R.id.btn_close).setOnClickListener(view -> {
                if (messageDialog != null && messageDialog.isShowing()) {
                    messageDialog.dismiss();
                }
            });

            ((TextView)svw_confirm_call_technician_dialog.findViewById(R.id.tv_title)).setText(String.format("تماس با شماره %s مورد تأیید می باشد؟", FormatHelper.toPersianNumber(Objects.requireNonNull(getIntent().getStringExtra("logesticTell")))));
            ((TextView)svw_confirm_call_technician_dialog.findViewById(R.id.tv_confirm)).setText("تماس");

            RippleView btn_confirm = svw_confirm_call_technician_dialog.findViewById(R.id.btn_confirm);
            btn_confirm.setOnClickListener(view -> {
                btn_confirm.setEnabled(false);
                new android.os.Handler().postDelayed(
                        () -> btn_confirm.setEnabled(true),
                        3000);


                if (messageDialog != null && messageDialog.isShowing()) {
                    messageDialog.dismiss();
                }


                try {

                    // The extra is read again here, not reused from the prompt, so the value
                    // dialled is the one the prompt already checked to be non-null.
                    Uri number = Uri.parse("tel:" + getIntent().getStringExtra("logesticTell"));
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    startActivity(callIntent);

                } catch (Exception e) {
                    Toast.makeText(
                            SpecificationActivity.this,
                            "مشکل در تماس، لطفا با پشتیبانی تماس بگیرید!",
                            Toast.LENGTH_SHORT
                    ).show();

                }

            });

            ((TextView)svw_confirm_call_technician_dialog.findViewById(R.id.tv_cancel)).setText("بازگشت");
            RippleView btn_cancel = svw_confirm_call_technician_dialog.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(view -> {

                if (messageDialog != null && messageDialog.isShowing()) {
                    messageDialog.dismiss();
                }

            });

            messageDialog = new MaterialDialog.Builder(SpecificationActivity.this)
                    .customView(svw_confirm_call_technician_dialog, false)
                    .build();

            Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            messageDialog.show();
        });

        // The Telegram row shows the same one-second blue highlight and then hands off to
        // intentMessageTelegram. No confirmation dialog is shown for this row.
        bottosheet_view.findViewById(R.id.tv_request_telegram_message).setOnClickListener(v -> {
            v.setEnabled(false);
            bottosheet_view.findViewById(R.id.tv_request_telegram_message).setBackground(
                    AppCompatResources.getDrawable(
                            this,
                            R.drawable.transparent_blue_menu_line_shape
                    )
            );

            new android.os.Handler().postDelayed(
                    () -> {
                        v.setEnabled(true);
                        bottosheet_view.findViewById(R.id.tv_request_telegram_message).setBackground(
                                AppCompatResources.getDrawable(
                                        this,
                                        R.drawable.transparent_grey_line_shape
                                )
                        );
                    },
                    1000);

            intentMessageTelegram();
        });

        // The sheet object is created after every row listener is attached, and it is assigned to
        // the field before showing.
        dialog = new MyRoundedBottomSheetDialog(SpecificationActivity.this, true);
        // The window animation style has to be set before show() for the sheet to open with that
        // animation.
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.BottomSheetDialog;

        // Match-parent width with wrap-content height makes the sheet span the screen and stay
        // only as tall as its rows.
        dialog.setContentView(
                bottosheet_view,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
        );
        dialog.show();

    }

    /**
     * Sends the sign-out request to the server before anything is deleted locally, so the local
     * user record is removed only after the reply is checked.
     */
    private void updateUserServer(long userId){
        final Dialog progressDialog = new Dialog(SpecificationActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);

        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        progressDialog.setCancelable(false);
        progressDialog.show();

        // Same argument layout as getCreditAmount, with 14 as the first argument and the signed-in
        // user's id.
        RetrofitClientInstance.getRetrofitInstance().create(UserOperation.class).sendParameters(
                14,
                userId,
                "",
                "",
                "",
                0,
                "",
                "",
                true,
                0,
                "",
                0,
                "",
                "SERVICE_USER_PLACEHOLDER",
                "SERVICE_PASSWORD_PLACEHOLDER",
                "MainConStr"
        ).enqueue(new Callback<List<Users>>() {
            @Override
            public void onResponse(@NonNull Call<List<Users>> call, @NonNull Response<List<Users>> response) {

                progressDialog.dismiss();

                if (response.body() != null){

                    // The sign-out dialog was already dismissed on confirm. This check only closes
                    // a dialog opened in the meantime.
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }

                    generateServerDataList(response.body());
                }else{
                    ChocoBar.builder().setActivity(SpecificationActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000).red()
                            .show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Users>> call, @NonNull Throwable t) {

                progressDialog.dismiss();

                t.printStackTrace();
                Toast.makeText(SpecificationActivity.this,"لطفاً مجددا تلاش نمایید",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * An empty reply does nothing at all: no message is shown and no data is deleted.
     */
    private void generateServerDataList(List<Users> usersList){
        if (usersList.size() > 0){
            // Success is read from the first user's id being exactly 1. Any other id shows the
            // sign-out error and keeps the local user data.
            if (usersList.get(0).getId() == 1){
                // The splash screen opens and this activity finishes only when the local delete
                // succeeds. If deleteUser returns false, the user stays here and sees the same
                // error bar.
                if (deleteUser()) {
                    Intent exit_login_intent = new Intent(getApplicationContext(), SplashActivity.class);
                    startActivity(exit_login_intent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                    finish();
                }else{
                    ChocoBar.builder().setActivity(SpecificationActivity.this)
                            .setActionText(" خطا در خروج از ناحیه کاربری ")
                            .setDuration(3000).red()
                            .show();
                }
            }else{
                ChocoBar.builder().setActivity(SpecificationActivity.this)
                        .setActionText(" خطا در خروج از ناحیه کاربری ")
                        .setDuration(3000).red()
                        .show();
            }
        }
    }

}
