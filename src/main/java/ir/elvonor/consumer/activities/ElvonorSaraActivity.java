/*
 * Shows the first entry of a list of ElvonorSaraDetails that arrives in the launching intent: its
 * credit amount, its discount code and its discount expiry date, with digits converted to Persian.
 * Before that, the page is registered through CreatePageDetailsFile, and the JSON it returns is
 * handed to GeneratePageGuide. The back button leaves the screen through onBackPressed.
 */
package ir.elvonor.consumer.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.CreatePageDetailsFile;
import ir.elvonor.consumer.classes.FormatHelper;
import ir.elvonor.consumer.classes.GeneratePageGuide;
import ir.elvonor.consumer.classes.ElvonorSaraDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import org.json.JSONObject;

public class ElvonorSaraActivity extends AppCompatActivity {

    private TextView tvElvonorSaraCreditAmount, tvDiscountCode, tvDiscountExpireDate;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elvonor_sara);

        View btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> {
            v.setEnabled(false);
            // Disabling the tapped view and re-enabling it after 3000 ms stops a fast double tap
            // from calling onBackPressed twice.
            new Handler().postDelayed(() -> v.setEnabled(true), 3000);
            onBackPressed();
        });

        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));
        // Force keyboard not to show on entry
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        CreatePageDetailsFile createPageDetailsFile = new CreatePageDetailsFile(this);
        // The page is keyed by this activity's fully qualified class name together with a Persian
        // title, and the JSON result feeds the guide built next.
        JSONObject CheckFileDetailsExist = createPageDetailsFile.CreatePageDetails(this.getClass().getName(), "صفحه کاردون سرا", true);
        GeneratePageGuide generatePageGuide = new GeneratePageGuide(
                CheckFileDetailsExist,
                this
        );

        // requireNonNull throws if the intent carries no extras at all, and the cast expects the
        // "elvonorSrarDetailsList" extra to be an ArrayList of ElvonorSaraDetails.
        List<ElvonorSaraDetails> elvonorSaraDetails = (ArrayList<ElvonorSaraDetails>) Objects.requireNonNull(getIntent().getExtras()).getSerializable("elvonorSrarDetailsList");
        tvElvonorSaraCreditAmount = findViewById(R.id.tv_kardoonsara_credit_amount);
        // Only index 0 is read, so an empty list throws IndexOutOfBoundsException here. The amount
        // is grouped by formatAmount first and then has its digits converted to Persian.
        tvElvonorSaraCreditAmount.setText("اعتبار کاردون سرا    " + FormatHelper.toPersianNumber(FormatHelper.formatAmount(Objects.requireNonNull(elvonorSaraDetails).get(0).getElvonorSaraCreditAmount())) + "  تومان");

        tvDiscountCode = findViewById(R.id.tv_discount_code);
        tvDiscountCode.setText(elvonorSaraDetails.get(0).getDiscountCode());
        tvDiscountCode.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_bold));

        tvDiscountExpireDate = findViewById(R.id.tv_discount_expire_date);
        tvDiscountExpireDate.setText(FormatHelper.toPersianNumber(elvonorSaraDetails.get(0).getDiscountExpireDate()));
    }
}
