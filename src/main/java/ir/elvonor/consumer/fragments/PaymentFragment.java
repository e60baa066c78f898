/*
 * Runs a browser payment through BrowserSwitchFragment and writes its outcome back onto an intent.
 * onCreateView reads the user, payment, amount and mobile extras from mIntent and builds the
 * payment URL. It then opens that URL half a second later. onBrowserSwitchResult reads the res
 * query parameter from the return URL and splits it at the first comma into result and refid. It
 * puts these and payamount on mIntent, then presses back on the activity. After a recreation,
 * mIntent is the activity's own intent.
 */
package ir.elvonor.consumer.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braintreepayments.browserswitch.BrowserSwitchFragment;

import ir.elvonor.consumer.R;

import java.util.Objects;

public class PaymentFragment extends BrowserSwitchFragment{


    /**
     * The amount extra is kept so it can be echoed back as payamount. It is set to 0 when the
     * returned res holds no comma.
     */
    private long payamount;

    private TextView mResult;
    private TextView mReturnUrl;

    private Context mContext;
    private Intent mIntent;

    public static PaymentFragment newInstance(Context mContext ,Intent mIntent) {
        PaymentFragment fragment = new PaymentFragment();
        fragment.mContext = mContext;
        fragment.mIntent = mIntent;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that the system recreated has not come through newInstance: it works with
        // its activity and the activity's intent, which newInstance is handed too.
        if (mIntent == null) {
            mContext = requireActivity();
            mIntent = requireActivity().getIntent();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_payment, container, false);




        // Missing long extras default to 0, so an absent value is sent as "0".
        String userId = String.valueOf(mIntent.getLongExtra("userid", 0));
        String payId = String.valueOf(mIntent.getLongExtra("paymentid", 0));
        String amount = String.valueOf(mIntent.getLongExtra("amount", 0));
        payamount = mIntent.getLongExtra("amount", 0);
        String phone = mIntent.getStringExtra("mobile");



        // Both result views stay invisible. They are only given text.
        mResult = (TextView) view.findViewById(R.id.result);
        mResult.setVisibility(View.INVISIBLE);
        mReturnUrl = (TextView) view.findViewById(R.id.return_url);
        mReturnUrl.setVisibility(View.INVISIBLE);

        // mobile must be present, or requireNonNull throws. substring(1) drops its first
        // character, so "0123" becomes "123" after the fixed prefix. The return URL scheme from
        // BrowserSwitchFragment is passed in the query.
        String url = "https://app.payment.example:4433/bmpPay/bpmpay.aspx?pwoy=" + userId + "&mkhu=" + payId + "&lfgy=" + amount
                + "&lfhdg=98" + Objects.requireNonNull(phone).substring(1) + "&popupBridgeReturnUrlPrefix=" + getReturnUrlScheme() + "://";


        // The Handler is built on the main thread in onCreateView, so the switch runs there 500 ms
        // later, with request code 1.
        new Handler().postDelayed(() -> browserSwitch(1, url), 500);


        return view;
    }

    @Override
    public void onBrowserSwitchResult(int requestCode,
                                      final BrowserSwitchResult result,
                                      final Uri returnUrl) {
        Log.v(getClass().getName() + "2", "requestCode : " + requestCode + " - " + result.toString() + " - " + returnUrl);

        mResult.setText(String.format("Result: %s", result.name()));
        mReturnUrl.setText(String.format("Return url: %s", returnUrl));


        if (returnUrl != null) {
            if (returnUrl.isHierarchical()) {
                Log.v(getClass().getName() + "3", returnUrl.toString());
            }
        }


        // Stays "-1" when there is no return URL, when it is not hierarchical, or when it has no
        // res parameter.
        String returnUrlStr = "-1";
        if (returnUrl != null && returnUrl.isHierarchical()) {
            if (returnUrl.getQueryParameter("res") != null) {
                returnUrlStr = returnUrl.getQueryParameter("res");
            }
        }
        Log.v(getClass().getName() + "4", returnUrlStr);
        mReturnUrl.setText(String.format("Return url: %s", returnUrlStr));

        // A limit of -1 keeps trailing empty parts. "A,B" gives result A and refid B, while "A,"
        // gives refid "". Anything after a second comma is ignored. Without a comma, the whole
        // string becomes the result, refid is "" and payamount is 0.
        if (Objects.requireNonNull(returnUrlStr).contains(",")) {
            mIntent.putExtra("result", returnUrlStr.split(",", -1)[0]);
            mIntent.putExtra("refid", returnUrlStr.split(",", -1)[1]);
            mIntent.putExtra("payamount", payamount);
        } else {
            payamount = 0;
            mIntent.putExtra("result", returnUrlStr);
            mIntent.putExtra("refid", "");
            mIntent.putExtra("payamount", payamount);
        }
        ((Activity) mContext).onBackPressed();

    }

}
