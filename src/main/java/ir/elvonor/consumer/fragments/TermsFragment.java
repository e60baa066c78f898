/*
 * Shows the terms text. onCreateView inflates fragment_page_text, sets the regular font on
 * tv_detail_desc and loads pages_terms_text into it. It mirrors ConditionsFragment line for line
 * except for that string.
 */
package ir.elvonor.consumer.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import ir.elvonor.consumer.R;

/**
 * Terms-of-use tab of TermsConditionActivity. It only shows the text; the activity's "back" and
 * "study" buttons leave the screen.
 */
public class TermsFragment extends Fragment {

    private Context mContext;
    private Intent mIntent;

    /**
     * Static factory used instead of a constructor; it stores the passed context and intent on the
     * new fragment before returning it.
     */
    public static TermsFragment newInstance(Context mContext, Intent mIntent) {
        TermsFragment fragment = new TermsFragment();
        fragment.mContext = mContext;
        fragment.mIntent = mIntent;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_page_text, container, false);

        TextView tvDetailDesc = view.findViewById(R.id.tv_detail_desc);
        tvDetailDesc.setTypeface(ResourcesCompat.getFont(inflater.getContext(), R.font.yekan_bakh_regular));
        tvDetailDesc.setText(R.string.pages_terms_text);

        return view;
    }
}
