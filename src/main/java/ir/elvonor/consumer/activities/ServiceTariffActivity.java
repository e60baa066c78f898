/*
 * Shows the service tariffs passed in by the launching intent under ServicePriceList.
 * ServiceTariffAdapter renders them in a vertical RecyclerView with dividers. The activity also
 * sets the footer background, the keyboard mode and the page guide, and provides a back button.
 */
package ir.elvonor.consumer.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.adapter.ServiceTariffAdapter;
import ir.elvonor.consumer.classes.CreatePageDetailsFile;
import ir.elvonor.consumer.classes.GeneratePageGuide;

import java.util.ArrayList;
import java.util.Objects;
import org.json.JSONObject;

public class ServiceTariffActivity extends AppCompatActivity {

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_tariff);

        findViewById(R.id.rl_footer).
                setBackground(AppCompatResources.getDrawable(ServiceTariffActivity.this, R.drawable.ic_ft_menu));

        Window window = ServiceTariffActivity.this.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        );

        final JSONObject isSuccessCreate = new CreatePageDetailsFile(this)
                .CreatePageDetails(this.getClass().getName(), "صفحه نمایش تعرفه خدمات", true);
        new GeneratePageGuide(isSuccessCreate, this);

        // The list arrives as a Serializable extra and is cast to a raw ArrayList. requireNonNull
        // throws if the intent has no extras. The adapter also receives the intent itself.
        ArrayList servicePrices = (ArrayList) Objects.requireNonNull(getIntent().getExtras()).getSerializable("ServicePriceList");
        final RecyclerView recyclerView = findViewById(R.id.recycler_view);
        final ServiceTariffAdapter mAdapter = new ServiceTariffAdapter(servicePrices, ServiceTariffActivity.this, getIntent());
        // Fixed size tells the RecyclerView that adapter changes do not alter its own size, so it
        // can skip remeasuring itself.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        final RippleView back = findViewById(R.id.btn_back);
        // Disables the button for 3000 ms against repeated taps, then runs the same back handling
        // as the system back key.
        back.setOnClickListener(view -> {
            back.setEnabled(false);
            final Handler handler = new Handler();
            handler.postDelayed(() -> back.setEnabled(true), 3000);
            onBackPressed();
        });
    }
}
