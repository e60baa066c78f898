/*
 * Confirmation screen shown after a successful order: it displays the order number from the
 * RequestNo extra under a heavy-font title and offers three buttons. New order and close both
 * leave through onBackPressed. My orders forwards the user, city, menu and branding extras to
 * SearchOrdersActivity and finishes this screen. Each button disables itself for 3000 ms after a
 * tap so repeated taps cannot run its action twice.
 */
package ir.elvonor.consumer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;

import com.andexert.library.RippleView;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.CreatePageDetailsFile;
import ir.elvonor.consumer.classes.FormatHelper;
import ir.elvonor.consumer.classes.GeneratePageGuide;

import java.util.Objects;

public class RequestReceiptActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_receipt);

        View view = findViewById(R.id.rl_footer);
        // Only the footer gets the menu drawable as its background; AppCompatResources lets the
        // vector load on older platform versions.
        view.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        CreatePageDetailsFile create_page_details_file = new CreatePageDetailsFile(this);
        new GeneratePageGuide(create_page_details_file.CreatePageDetails(this.getClass().getName(), "صفحه رسید سفارش موفق", true), this);

        // کد رهگیری
        TextView txtTrackingCode = findViewById(R.id.tv_tracking_code);
        // The order_no label and the number with its digits converted are joined by a single
        // space; requireNonNull throws if RequestNo is missing, so callers must always pass it.
        txtTrackingCode.setText(String.format("%s %s", getResources().getString(R.string.order_no), FormatHelper.toPersianNumber(Objects.requireNonNull(getIntent().getStringExtra("RequestNo")))));

        TextView txtTitle = findViewById(R.id.tv_title);
        txtTitle.setTypeface(ResourcesCompat.getFont(this, R.font.yekan_bakh_heavy));

        // سفارش جدید
        final RippleView btnNewOrder = findViewById(R.id.btn_neworder);
        btnNewOrder.setOnClickListener(v -> {
            btnNewOrder.setEnabled(false);
            new Handler().postDelayed(() -> btnNewOrder.setEnabled(true), 3000);

            // New order simply goes back, the same as the close button below, so the previous
            // screen in the stack decides where the user lands.
            onBackPressed();
        });

        // سفارش های من
        final RippleView btnMyOrders = findViewById(R.id.btn_myorder);
        btnMyOrders.setOnClickListener(v -> {
            btnMyOrders.setEnabled(false);
            new Handler().postDelayed(() -> btnMyOrders.setEnabled(true), 3000);

            Intent searchOrdersActivity = new Intent(this, SearchOrdersActivity.class);

            // The extras must exist or requireNonNull throws; that check also covers the CityId
            // read below, which defaults to 0 when the key is absent.
            searchOrdersActivity.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
            searchOrdersActivity.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
            searchOrdersActivity.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
            searchOrdersActivity.putExtra("LastName", getIntent().getStringExtra("LastName"));
            searchOrdersActivity.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
            searchOrdersActivity.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
            searchOrdersActivity.putStringArrayListExtra("MenuIdList", getIntent().getStringArrayListExtra("MenuIdList"));
            searchOrdersActivity.putStringArrayListExtra("MenuTitleList", getIntent().getStringArrayListExtra("MenuTitleList"));
            searchOrdersActivity.putStringArrayListExtra("MenuLogoList", getIntent().getStringArrayListExtra("MenuLogoList"));
            searchOrdersActivity.putExtra("Banners", getIntent().getStringExtra("Banners"));
            searchOrdersActivity.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
            searchOrdersActivity.putExtra("logesticTell", getIntent().getStringExtra("logesticTell"));
            searchOrdersActivity.putExtra("ImagePath", getIntent().getStringExtra("ImagePath"));

            startActivity(searchOrdersActivity);
            overridePendingTransition(R.anim.enter, R.anim.exit);

            // This screen is finished so backing out of the order search does not return to the
            // receipt.
            finish();
        });

        // بستن
        final RippleView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> {
            btnBack.setEnabled(false);
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);

            onBackPressed();
        });
    }

    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
