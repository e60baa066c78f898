/*
 * Shows a fixed about-us text over a menu background, with a back button that closes the page. It
 * reads no extras and returns no result.
 */
package ir.elvonor.consumer.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;

import com.andexert.library.RippleView;

import ir.elvonor.consumer.R;

/**
 * "Find us!" page of the account screen: a static text with the ways to reach the company. The
 * extras SpecificationActivity passes are not needed here.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // The background drawable is set in code after inflation, so it replaces whatever
        // main_layout declares in the layout file.
        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));
        // Force keyboard not to show on entry
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        TextView tvDetailDesc = findViewById(R.id.tv_detail_desc);
        // The font is loaded from the app's font resources and applied before the text is set, so
        // the text is drawn in it from the first layout.
        tvDetailDesc.setTypeface(ResourcesCompat.getFont(this, R.font.yekan_bakh_regular));
        tvDetailDesc.setText(R.string.pages_about_us_text);

        RippleView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view -> {
            // Disabling the button for 3000 ms keeps a fast second tap from calling onBackPressed
            // again while the page closes. The Handler is created on the main thread in onCreate,
            // so the re-enable also runs there.
            btnBack.setEnabled(false);
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);
            onBackPressed();
        });
    }
}
