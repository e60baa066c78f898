/*
 * Shows the user's profile from the starter's extras and lets the user pick another avatar.
 * onCreate fills the views and at once asks the server for the avatar list. Every server call goes
 * through avatarOperation, which blocks the screen with a progress dialog and hands the reply to
 * showAvatars or avatarChanged, depending on the operation type it was called with. A tap on a
 * listed avatar calls avatarOperation again with that avatar's id. After a change, the
 * "AvatarLogo" extra of the activity's own intent and the result intent both carry the new URL.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import com.ahmadrosid.svgloader.SvgLoader;
import com.andexert.library.RippleView;
import com.pd.chocobar.ChocoBar;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.Avatar;
import ir.elvonor.consumer.intefaces.UserAvatar;
import ir.elvonor.consumer.webservice.RetrofitClientInstance;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the user's name, mobile number, city and avatar (from the starter's extras) and lets the
 * user pick another avatar. UserAvatar optype 17 lists the avatars to choose from (avatarId,
 * avatarLogo per row); optype 18 sets the chosen avatarid and answers one row with returnValue
 * (1 = changed) and the new avatarLogo. After a change the result intent carries "AvatarLogo",
 * which SpecificationActivity.onActivityResult applies.
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * Operation codes passed as the first argument of UserAvatar.sendParameters. The list call
     * sends avatarId 0.
     */
    private static final int OPTYPE_LIST_AVATARS = 17;
    private static final int OPTYPE_SET_AVATAR = 18;

    /**
     * imgAvatar is kept so avatarChanged can reload it. llAvatars is the container that
     * showAvatars refills.
     */
    private CircleImageView imgAvatar;
    private LinearLayout llAvatars;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        TextView tvFullName = findViewById(R.id.tv_full_name);
        // String.format prints a missing extra as "null", so a missing name shows up as that word.
        tvFullName.setText(String.format("%s %s", getIntent().getStringExtra("FirstName"), getIntent().getStringExtra("LastName")));

        TextView tvMobileNumber = findViewById(R.id.tv_mobile_number);
        tvMobileNumber.setText(getIntent().getStringExtra("MobileNumber"));

        TextView tvCityTitle = findViewById(R.id.tv_city_title);
        tvCityTitle.setText(getIntent().getStringExtra("CityTitle"));

        imgAvatar = findViewById(R.id.img_avatar);
        // loadAvatar handles a null or empty URL itself, so a missing extra shows the default
        // image.
        loadAvatar(getIntent().getStringExtra("AvatarLogo"), imgAvatar);

        llAvatars = findViewById(R.id.ll_avatars);

        RippleView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view -> {
            btnBack.setEnabled(false);
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);
            onBackPressed();
        });

        // The list request needs no avatar id, so 0 is passed.
        avatarOperation(OPTYPE_LIST_AVATARS, 0);
    }

    /**
     * ".svg" goes through SvgLoader, anything else through Picasso; an empty or missing URL shows
     * the default profile image.
     */
    private void loadAvatar(String avatarLogo, ImageView imageView) {
        // Three cases, in order: no URL, an ".svg" URL, then any other URL.
        if (avatarLogo == null || avatarLogo.isEmpty()) {
            imageView.setImageResource(R.mipmap.ic_profile);
        } else if (avatarLogo.substring(avatarLogo.lastIndexOf(".") + 1).equals("svg")) {
            SvgLoader.pluck()
                    .with(this)
                    .setPlaceHolder(R.mipmap.ic_profile, R.mipmap.ic_profile)
                    .load(avatarLogo, imageView);
        } else {
            // The cache entry is invalidated and both caches are skipped, so an image replaced on
            // the server under the same URL is downloaded again rather than shown stale.
            Picasso.get().invalidate(avatarLogo);
            Picasso.get()
                    .load(avatarLogo)
                    .placeholder(R.mipmap.ic_profile)
                    .error(R.mipmap.ic_profile)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(imageView);
        }
    }

    private void avatarOperation(int operationType, int avatarId) {
        // A new dialog is built for each call. It cannot be cancelled, so no second avatar request
        // can start until the reply dismisses it.
        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The argument order must match UserAvatar.sendParameters. The user fields come from the
        // extras for both operations, and only operationType and avatarId differ between the list
        // call and the set call.
        RetrofitClientInstance.getRetrofitInstance().create(UserAvatar.class).sendParameters(
                operationType,
                Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"),
                getIntent().getStringExtra("MobileNumber"),
                getIntent().getStringExtra("FirstName"),
                getIntent().getStringExtra("LastName"),
                getIntent().getExtras().getInt("CityId"),
                "",
                "",
                true,
                avatarId,
                "",
                "",
                0,
                "YOUR_API_USERNAME",
                "YOUR_API_PASSWORD",
                "MainConStr").enqueue(new Callback<List<Avatar>>() {
            @Override
            public void onResponse(@NonNull Call<List<Avatar>> call, @NonNull Response<List<Avatar>> response) {
                progressDialog.dismiss();
                // A null body covers unsuccessful HTTP statuses. A non-null empty list for optype
                // 17 just leaves the avatar row empty.
                if (response.body() == null) {
                    ChocoBar.builder().setActivity(ProfileActivity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
                } else if (operationType == OPTYPE_LIST_AVATARS) {
                    showAvatars(response.body());
                } else {
                    avatarChanged(response.body());
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Avatar>> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(ProfileActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * One tappable image per avatar; a tap asks the server to set that avatar.
     */
    private void showAvatars(List<Avatar> avatarList) {
        // The container is cleared first, so a second list reply replaces the images instead of
        // adding to them.
        llAvatars.removeAllViews();
        // Converts 64 dp and 6 dp to pixels. At density 2.0 that gives 128 px and 12 px; the cast
        // truncates any fraction.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        int margin = (int) (6 * getResources().getDisplayMetrics().density);
        for (Avatar avatar : avatarList) {
            CircleImageView imageView = new CircleImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            imageView.setLayoutParams(params);
            loadAvatar(avatar.getAvatarLogo(), imageView);
            // Each lambda captures its own avatar, so a tap sends that avatar's id with optype 18.
            imageView.setOnClickListener(view -> avatarOperation(OPTYPE_SET_AVATAR, avatar.getAvatarId()));
            llAvatars.addView(imageView);
        }
    }

    /**
     * returnValue 1 of the first row means the avatar was changed to that row's avatarLogo.
     */
    private void avatarChanged(List<Avatar> avatarList) {
        // An empty list or any returnValue other than 1 shows the retry message and leaves the
        // current avatar unchanged.
        if (avatarList.size() > 0 && avatarList.get(0).getReturnValue() == 1) {
            String avatarLogo = avatarList.get(0).getAvatarLogo();
            // Updating the activity's own intent keeps the extra equal to the shown avatar for any
            // later read.
            getIntent().putExtra("AvatarLogo", avatarLogo);
            loadAvatar(avatarLogo, imgAvatar);

            Intent result = new Intent();
            result.putExtra("AvatarLogo", avatarLogo);
            // setResult does not close the page. The result goes back when the user leaves, and a
            // later successful change replaces it.
            setResult(RESULT_OK, result);

            ChocoBar.builder().setActivity(this).setActionText(getResources().getString(R.string.action_update_success)).setDuration(3000).green().show();
        } else {
            ChocoBar.builder().setActivity(this).setActionText(getResources().getString(R.string.please_try_again)).setDuration(3000).red().show();
        }
    }
}
