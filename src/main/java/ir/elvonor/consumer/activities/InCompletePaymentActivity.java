/*
 * Lists the incomplete payments passed in the intent under "PaymentList" in a RecyclerView through
 * InCompletePaymentAdapter, which also receives this activity and its intent. The credit starts
 * from the intent's "Credit" extra and inquiryResult starts at 0. Both fields are public, so code
 * outside the class can write them while the screen is open. Leaving the screen by any route runs
 * the onBackPressed override, which returns both values and the adapter's current item count to
 * the caller with RESULT_OK.
 */
package ir.elvonor.consumer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.adapter.InCompletePaymentAdapter;
import ir.elvonor.consumer.classes.CreatePageDetailsFile;
import ir.elvonor.consumer.classes.GeneratePageGuide;

import java.util.ArrayList;
import java.util.Objects;
import org.json.JSONObject;

public class InCompletePaymentActivity extends AppCompatActivity {

    /**
     * Returned to the caller as "InquiryResult"; it stays 0 unless something writes to it.
     */
    public  int inquiryResult = 0;
    public  long credit = 0;
    private InCompletePaymentAdapter inCompletePaymentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incomplete_payment);
        findViewById(R.id.rl_footer).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));
        // Force keyboard not to show on entry
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        CreatePageDetailsFile createPageDetailsFile = new CreatePageDetailsFile(InCompletePaymentActivity.this);
        JSONObject CheckFileDetailsExist = createPageDetailsFile.CreatePageDetails(this.getClass().getName(), "صفحه پرداخت های ناقص", true);
        GeneratePageGuide generatePageGuide = new GeneratePageGuide(
                CheckFileDetailsExist,
                InCompletePaymentActivity.this
        );

        // Falls back to 0 when the "Credit" extra is absent.
        credit = getIntent().getLongExtra("Credit", 0);
        // Raw ArrayList cast of the serialized list; requireNonNull throws when the intent has no
        // extras.
        ArrayList paymentList = (ArrayList) Objects.requireNonNull(getIntent().getExtras()).getSerializable("PaymentList");

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        inCompletePaymentAdapter = new InCompletePaymentAdapter(paymentList, this, getIntent());
        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size,
        // so it can skip re-measuring itself.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(inCompletePaymentAdapter);

        RippleView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> {
            btnBack.setEnabled(false);
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);
            onBackPressed();
        });
    }

    @Override
    public void onBackPressed() {
        // Reuses the launching intent, so its original extras go back to the caller too, with
        // these three keys overwritten by putExtras.
        Intent backBundle = getIntent();
        Bundle bundle = new Bundle();
        bundle.putLong("Credit", credit);
        bundle.putInt("InquiryResult", inquiryResult);
        // The count is read from the adapter at the moment of leaving, not taken from the size of
        // the list originally passed in.
        bundle.putInt("PaymentListSize", inCompletePaymentAdapter.getItemCount());
        backBundle.putExtras(bundle);
        // The result is RESULT_OK on every path, because both the back button and the system back
        // action pass through this override.
        setResult(RESULT_OK, backBundle);
        finish();
    }
}
