/*
 * Hosts PaymentFragment, built from the launching intent, in the activity's content area. Back
 * reports RESULT_OK with that same intent and finishes with custom animations.
 */
package ir.elvonor.consumer.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.fragments.PaymentFragment;

public class PaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager has restored the fragment already.
        if (savedInstanceState != null) return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().add(android.R.id.content,
                PaymentFragment.newInstance(this, getIntent())).commit();
    }

    @Override
    public void onBackPressed() {
        // Back always reports success and returns the launching intent's extras as the result
        // data.
        setResult(RESULT_OK, getIntent());
        overridePendingTransition(R.anim.enter, R.anim.exit);
        finish();
    }

}
