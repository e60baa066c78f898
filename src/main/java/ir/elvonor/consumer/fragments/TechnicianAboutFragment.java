/*
 * Shows one technician's profile. It displays the name, comment count, score as text and as stars,
 * suggested cost, proficiencies and picture. The Technician comes from newInstance and is also
 * stored as a Serializable argument. onCreate reads it back from the arguments, so it survives a
 * recreation. onCreateView dereferences it throughout and needs it to be non-null.
 */
package ir.elvonor.consumer.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.FormatHelper;
import ir.elvonor.consumer.classes.Technician;

public class TechnicianAboutFragment extends Fragment {
    private static final String ARG_PARAM = "param";
    /**
     * The Technician is saved under this key and must be Serializable for putSerializable.
     */
    private static final String ARG_TECHNICIAN = "technician";

    private long userId;

    private Context mContext;
    private Intent mIntent;
    private Technician technician;

    /**
     * technician must not be null, since onCreateView calls its getters without a check.
     */
    public static TechnicianAboutFragment newInstance(long userId, Context mContext , Intent mIntent , Technician technician) {
        TechnicianAboutFragment fragment = new TechnicianAboutFragment();
        fragment.mContext = mContext;
        fragment.mIntent = mIntent;
        fragment.technician = technician;

        Bundle args = new Bundle();
        args.putLong(ARG_PARAM, userId);
        args.putSerializable(ARG_TECHNICIAN, technician);
        fragment.setArguments(args);



        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            userId = getArguments().getLong(ARG_PARAM);
            // The arguments outlive a recreation by the system, which newInstance's fields don't.
            technician = (Technician) getArguments().getSerializable(ARG_TECHNICIAN);
        }
        // Recreated fragments have no context or intent fields, so they take the activity and its
        // intent.
        if (mContext == null) {
            mContext = requireActivity();
            mIntent = requireActivity().getIntent();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_technician_about, container, false);

        TextView tvTechnicianName = (TextView) view.findViewById(R.id.tv_technician_name);
        tvTechnicianName.setText(technician.getTechName().trim());

        TextView tvCommentQty = (TextView) view.findViewById(R.id.tv_comment_qty);
        // The label text comes from mContext's resources here, but from the fragment's own
        // resources on the score line below.
        tvCommentQty.setText(String.format("%s : %s", mContext.getResources().getString(R.string.comment_qty), String.valueOf(technician.getCommentsQty())));

        TextView tvTechnicianScore = (TextView) view.findViewById(R.id.tv_technician_score);
        tvTechnicianScore.setText(String.format("%s : %s", getResources().getString(R.string.score), String.valueOf(technician.getTechnicianScore()).trim()));

        RatingBar rbScore = view.findViewById(R.id.rb_score);
        // The score is divided by 20 to get stars. For example, 100 gives 5.0 and 70 gives 3.5.
        rbScore.setRating((float) technician.getTechnicianScore()/20f);


        TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
        // The cost is formatted by FormatHelper, turned into Persian digits, and given a currency
        // suffix.
        tvPrice.setText(String.format("%s تومان ", FormatHelper.toPersianNumber(FormatHelper.formatAmount(technician.getSuggestedCost()))));

        TextView tvProficiency = (TextView) view.findViewById(R.id.tv_proficiency);
        // Each comma becomes a spaced Arabic comma, so "a,b" displays as "a ، b".
        tvProficiency.setText(technician.getProficiency().replace(",", " ، "));




        ImageView imgTechProfile = view.findViewById(R.id.img_tech_profile);
        // The URL is invalidated and both caches are skipped, so a changed picture at the same URL
        // is always loaded fresh. nopicture shows while loading and on error.
        Picasso.get().invalidate(technician.getTechPic());
        Picasso.get().load(technician.getTechPic())
                .placeholder(R.mipmap.nopicture)
                .error(R.mipmap.nopicture)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .into(imgTechProfile);



        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
