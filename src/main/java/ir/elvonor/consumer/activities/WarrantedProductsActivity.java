/*
 * Shows the list passed in the Intent under "warrantedProductsList" in a vertical RecyclerView
 * with dividers. It reuses the activity_consumer_transaction layout and sets its header text for
 * this page. The back button leaves through onBackPressed and stays disabled for 3000 ms after
 * each tap.
 */
package ir.elvonor.consumer.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.adapter.WarrantedProductsAdapter;
import ir.elvonor.consumer.classes.CreatePageDetailsFile;
import ir.elvonor.consumer.classes.GeneratePageGuide;

import java.util.ArrayList;
import java.util.Objects;

public class WarrantedProductsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumer_transaction);

        View footer = findViewById(R.id.rl_footer);
        footer.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        new GeneratePageGuide(new CreatePageDetailsFile(this).
                CreatePageDetails(this.getClass().getName(), "محصولات گارانتی شده", true), this);

        TextView headerText = findViewById(R.id.tv_header_text);
        headerText.setText("محصولات گارانتی شده");

        // Throws if the Intent has no extras; the raw ArrayList is handed to the adapter as it is,
        // so its elements must be what WarrantedProductsAdapter reads.
        ArrayList warrantedProductsList = (ArrayList) Objects.requireNonNull(getIntent().getExtras()).getSerializable("warrantedProductsList");

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        WarrantedProductsAdapter warrantedProductAdapter = new WarrantedProductsAdapter(warrantedProductsList, this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(warrantedProductAdapter);

        RippleView backButton = findViewById(R.id.btn_back);
        // Disabling the button for 3000 ms stops repeated taps from triggering onBackPressed more
        // than once.
        backButton.setOnClickListener(view -> {
            backButton.setEnabled(false);
            final Handler handelr = new Handler();
            handelr.postDelayed(() -> backButton.setEnabled(true), 3000);
            onBackPressed();
        });
    }

    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
