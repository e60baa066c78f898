/*
 * Displays the transaction list passed in the launching intent's extras under the key
 * "consumerTransactionList", using ConsumerTransactionAdapter in a vertical list with dividers. No
 * network or database access happens here. The back button leaves the screen.
 */
package ir.elvonor.consumer.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.adapter.ConsumerTransactionAdapter;
import ir.elvonor.consumer.classes.CreatePageDetailsFile;
import ir.elvonor.consumer.classes.GeneratePageGuide;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

public class ConsumerTransactionActivity extends AppCompatActivity {

    private JSONObject PageDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumer_transaction);

        RippleView btn_back = (RippleView) findViewById(R.id.btn_back);
        View rl_footer = findViewById(R.id.rl_footer);
        rl_footer.setBackground(AppCompatResources.getDrawable(ConsumerTransactionActivity.this, R.drawable.ic_ft_menu));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The extra is read as a raw ArrayList and passed to the adapter unchecked. requireNonNull
        // throws NullPointerException if the intent has no extras.
        ArrayList consumerTransactionList = (ArrayList) Objects.requireNonNull(getIntent().getExtras()).getSerializable("consumerTransactionList");

        CreatePageDetailsFile createPageDetailsFile = new CreatePageDetailsFile(this);
        // Passes this screen's page details to GeneratePageGuide in the same way as the other
        // activities.
        new GeneratePageGuide(createPageDetailsFile.CreatePageDetails(getClass().getName(), "صفحه سوابق تراکنش", true), ConsumerTransactionActivity.this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        ConsumerTransactionAdapter consumerAdapter = new ConsumerTransactionAdapter(consumerTransactionList, ConsumerTransactionActivity.this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ConsumerTransactionActivity.this);
        // setHasFixedSize tells RecyclerView that item changes do not change its own size, so it
        // can skip some layout passes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(ConsumerTransactionActivity.this, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(consumerAdapter);


        // Disabling the button for three seconds stops repeated taps from calling onBackPressed
        // more than once while the screen is closing.
        btn_back.setOnClickListener(v -> {
            btn_back.setEnabled(false);
            new Handler().postDelayed(() -> btn_back.setEnabled(true), 3000L);
            onBackPressed();
        });
    }

    /**
     * Immersive flags with hidden navigation keep the navigation bar hidden until the user swipes
     * it back.
     */
    private void hideSystemUI() {
        // Enables regular immersive mode.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
