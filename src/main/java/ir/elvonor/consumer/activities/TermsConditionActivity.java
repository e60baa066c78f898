/*
 * Shows two tabs over a ViewPager, one for ConditionsFragment and one for TermsFragment, and each
 * fragment is given this activity and its launching Intent. The tab titles come from the faq and
 * terms_condition strings, and the page opens on the terms tab. Both buttons leave the page
 * through onBackPressed, each disabled for 3000 ms after a tap.
 */
package ir.elvonor.consumer.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.andexert.library.RippleView;
import com.google.android.material.tabs.TabLayout;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.CreatePageDetailsFile;
import ir.elvonor.consumer.classes.GeneratePageGuide;
import ir.elvonor.consumer.fragments.ConditionsFragment;
import ir.elvonor.consumer.fragments.TermsFragment;

import java.util.ArrayList;
import java.util.List;

public class TermsConditionActivity  extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_condition);

        View relativeLayout = findViewById(R.id.main_layout);
        relativeLayout.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        new GeneratePageGuide(new CreatePageDetailsFile(this).
                CreatePageDetails(this.getClass().getName(), "صفحه قوانین و شرایط استفاده", true), this);

        final ViewPager viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Treats the TabLayout's first child as the container of the tab views and requests a new
        // layout for each tab after setupWithViewPager has created them.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
            tab.requestLayout();
        }

        RippleView backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(view -> {
            backButton.setEnabled(false);
            final Handler handelr = new Handler();
            handelr.postDelayed(() -> backButton.setEnabled(true), 3000);
            onBackPressed();
        });

        RippleView study = findViewById(R.id.btn_study);
        // Behaves exactly like the back button: the same 3000 ms guard, then leaving the page.
        study.setOnClickListener(view -> {
            study.setEnabled(false);
            final Handler handlerStudy = new Handler();
            handlerStudy.postDelayed(() -> study.setEnabled(true), 3000);
            onBackPressed();
        });
    }

    /**
     * The order of the addFragment calls sets the page indices: conditions, under the faq title,
     * is 0 and terms is 1. setCurrentItem(1, true) then selects terms with a smooth scroll.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        TermsFragment termsFragment = TermsFragment.newInstance(this, getIntent());
        ConditionsFragment conditionsFragment = ConditionsFragment.newInstance(this, getIntent());
        adapter.addFragment(conditionsFragment, getResources().getString(R.string.faq));
        adapter.addFragment(termsFragment, getResources().getString(R.string.terms_condition));
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(1, true);
    }

    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Holds two parallel lists where one index is one page, so its fragment and title must be
     * added together. All pages must be added before the adapter is set on the pager, and getItem
     * returns the held instance rather than creating a new one.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }
        @Override
        public int getCount() {
            return mFragmentList.size();
        }
        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
