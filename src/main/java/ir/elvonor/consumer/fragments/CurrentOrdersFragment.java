/*
 * Shows a user's current orders in a pull-to-refresh list. It follows the same flow as the archive
 * screen, but sends order kind 1. onResume, a swipe, or update() check connectivity and then call
 * searchCurrentOrder. Its asynchronous callback clears the progress indicator and passes the body
 * to generateDataList. That method rewrites orderList in place, and the adapter shares that list,
 * so a notify redraws it. Views and the adapter are created in onCreateView, which must come
 * before any fetch.
 */
package ir.elvonor.consumer.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pd.chocobar.ChocoBar;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.adapter.SearchOrderAdapter;
import ir.elvonor.consumer.classes.Order;
import ir.elvonor.consumer.intefaces.SearchOrder;
import ir.elvonor.consumer.intefaces.Updateable;
import ir.elvonor.consumer.webservice.RetrofitClientInstance;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CurrentOrdersFragment extends Fragment implements Updateable {
    /**
     * Bundle key for userId. It is the only value kept across recreation; the context and intent
     * fields are restored in onCreate instead.
     */
    private static final String ARG_PARAM = "param";

    private LinearLayout llAnything;
    private SwipeRefreshLayout swipeContainer;

    private SearchOrderAdapter searchOrderAdapter;
    /**
     * This same list instance is shared with the adapter, so generateDataList must modify it
     * rather than replace it.
     */
    private List<Order> orderList = new ArrayList<>();


    private long userId;
    /**
     * Cast to Activity for every ChocoBar, so it must be an Activity.
     */
    private Context mContext;
    private Intent mIntent;

    /**
     * Fields set here are lost if the system recreates the fragment. The userId in the arguments
     * is not.
     */
    public static CurrentOrdersFragment newInstance(long userId, Context mContext , Intent mIntent) {
        CurrentOrdersFragment fragment = new CurrentOrdersFragment();
        fragment.mContext = mContext;
        fragment.mIntent = mIntent;

        Bundle args = new Bundle();
        args.putLong(ARG_PARAM, userId);
        fragment.setArguments(args);



        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, userId stays 0 and is sent as is.
        if (getArguments() != null) {
            userId = getArguments().getLong(ARG_PARAM);
        }
        // A fragment that the system recreated has not come through newInstance: it works with
        // its activity and the activity's intent, which newInstance is handed too.
        if (mContext == null) {
            mContext = requireActivity();
            mIntent = requireActivity().getIntent();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_current_orders, container, false);

        swipeContainer = view.findViewById(R.id.swipeContainer);
        swipeContainer.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Without a connection, only a red ChocoBar message is shown and no request is sent.
        swipeContainer.setOnRefreshListener(() -> {
            if (isInternetOn(mContext)) {
                searchCurrentOrder();
            } else {
                ChocoBar.builder().setActivity((Activity) mContext)
                        .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                        .setDuration(3000)
                        .red()
                        .show();
            }
        });


        // Placeholder that is visible only when the last result was empty.
        llAnything = view.findViewById(R.id.ll_anything);

        RecyclerView mRecyclerView = view.findViewById(R.id.recycler_view);


        // Order kind 1 matches searchCurrentOrder. This fragment goes in the slot before the last,
        // with null after it, the reverse of ArchiveOrdersFragment.
        searchOrderAdapter = new SearchOrderAdapter(orderList, mContext, mIntent, 1,this,null);


        // The list's own dimensions do not follow its contents, so adapter changes skip a full
        // relayout.
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext);


        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mRecyclerView.setAdapter(searchOrderAdapter);


        return view;
    }

    /**
     * This method is public, unlike its archive counterpart, so other code may start a fetch
     * directly. The dialog is only shown when no swipe spinner is running. A call from onResume
     * blocks input with a non-cancelable dialog until a callback dismisses it.
     */
    public void searchCurrentOrder() {
        final Dialog progressDialog = new Dialog(mContext);
        if (!swipeContainer.isRefreshing()) {
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_progress);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        // Kind 1 is fixed for this fragment. The request runs in the background, and the callbacks
        // arrive on the main thread.
        RetrofitClientInstance.getRetrofitInstance().create(SearchOrder.class)
                .sendParameters(userId, 1, "YOUR_USERNAME", "YOUR_PASSWORD", "MainConStr").enqueue(new Callback<List<Order>>() {
            @Override
            public void onResponse(@NonNull Call<List<Order>> call, Response<List<Order>> response) {
                // The same isRefreshing test as at the start picks the indicator to clear. The
                // non-cancelable dialog keeps a swipe from starting in between.
                if (!swipeContainer.isRefreshing()) {
                    progressDialog.dismiss();
                } else {
                    swipeContainer.setRefreshing(false);
                }
                // An unsuccessful response has a null body. The old rows are then left as they are
                // and an error message appears.
                if (response.body() != null) {
                    generateDataList(response.body());
                }else {
                    ChocoBar.builder().setActivity((Activity) mContext)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Order>> call, @NonNull Throwable t) {
                if (!swipeContainer.isRefreshing()) {
                    progressDialog.dismiss();
                } else {
                    swipeContainer.setRefreshing(false);
                }
                // Failures are logged only. There is no user message, and the list does not
                // change.
                t.printStackTrace();
            }
        });
    }

    /**
     * orderList is cleared once up front, and a single notify covers both cases. For example, five
     * orders give five rows with the placeholder hidden, while zero orders give an empty list with
     * the placeholder shown.
     */
    private void generateDataList(List<Order> searchResult) {
        orderList.clear();
        if (searchResult.size() > 0) {
            llAnything.setVisibility(View.GONE);
            orderList.addAll(searchResult);
        }else {
            llAnything.setVisibility(View.VISIBLE);
        }
        searchOrderAdapter.notifyDataSetChanged();
    }


    /**
     * The parameter shadows the mContext field. The result is false when there is no active
     * network, and also when any exception is caught, in which case an error ChocoBar is shown
     * too.
     */
    private boolean isInternetOn(Context mContext) {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            status = activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity((Activity) mContext)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red()
                    .show();
        }
        return status;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded unchanged to the adapter, without calling super.
        searchOrderAdapter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched again on every resume.
        if (isInternetOn(mContext)) {
            searchCurrentOrder();
        } else {
            ChocoBar.builder().setActivity((Activity) mContext)
                    .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                    .setDuration(3000)
                    .red()
                    .show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


    }

    @Override
    public void onDetach() {
        super.onDetach();
    }



    /**
     * Updateable callback. It repeats the connectivity check and fetch that a swipe performs.
     */
    @Override
    public void update() {
        if (isInternetOn(mContext)) {
            searchCurrentOrder();
        } else {
            ChocoBar.builder().setActivity((Activity) mContext)
                    .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                    .setDuration(3000)
                    .red()
                    .show();
        }
    }
}
