/*
 * Static information screen that sets the footer background and keeps the soft keyboard hidden on
 * entry. It shows the invite_friends_specialists text in a justified view with the Yekan Bakh
 * regular font.
 */
package ir.elvonor.consumer.activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;

import com.uncopt.android.widget.text.justify.JustifiedTextView;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.FormatHelper;

public class IntroduceFriendsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce_friends);
        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));
        // Force keyboard not to show on entry
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        JustifiedTextView tvDetailDesc = findViewById(R.id.tv_detail_desc);
        // The font is set from code so the justified view uses the bundled font resource.
        tvDetailDesc.setTypeface(ResourcesCompat.getFont(this, R.font.yekan_bakh_regular));
        // The digit conversion runs on the whole resource string, so any Latin digits in the text
        // appear as Persian digits.
        tvDetailDesc.setText(FormatHelper.toPersianNumber(getResources().getString(R.string.invite_friends_specialists)));
    }

    /**
     * Hide navigation bar
     */
    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide nav bar
    }
}
