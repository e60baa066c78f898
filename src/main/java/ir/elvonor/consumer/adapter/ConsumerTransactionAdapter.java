/*
 * Renders a list of consumer transactions as rows showing date, type, optional reference number,
 * signed amount and remaining balance. Dates, types, references and amounts go through
 * FormatHelper for Persian digits, and amounts also go through its amount formatting. Every branch
 * in onBindViewHolder sets both the visible and hidden states of each view. Holders are recycled,
 * so a row must not inherit the previous row's colour, icon or visibility.
 */
package ir.elvonor.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.ConsumerTransaction;
import ir.elvonor.consumer.classes.FormatHelper;

import java.util.List;

public class ConsumerTransactionAdapter extends RecyclerView.Adapter<ConsumerTransactionAdapter.MyViewHolder> {

    private List<ConsumerTransaction> consumerTransactionList;
    private Context mContext;

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvtransactionamount;
        private TextView tvtransactiondate;
        private TextView tvremainamount;
        private TextView tvtransactiontype;
        private ImageView imgTransaction;
        private RelativeLayout rlMainLayout;
        private View viewtemp;
        private MyViewHolder(View view) {
            super(view);
            tvtransactionamount = view.findViewById(R.id.tv_transaction_amount);
            tvtransactiondate = view.findViewById(R.id.tv_transaction_date);
            tvtransactiontype = view.findViewById(R.id.tv_transaction_type);
            tvremainamount = view.findViewById(R.id.tv_remain_amount);
            imgTransaction = view.findViewById(R.id.img_transaction);
            rlMainLayout = view.findViewById(R.id.rl_main_layout);
            viewtemp = view.findViewById(R.id.view_temp);
        }
    }

    public ConsumerTransactionAdapter(final List<ConsumerTransaction> consumerTransactionList, final Context mContext) {
        this.consumerTransactionList = consumerTransactionList;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.consumer_transaction_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ConsumerTransaction transaction = consumerTransactionList.get(position);
        holder.tvtransactiondate.setText(FormatHelper.toPersianNumber(transaction.getTransactionDate()));
        holder.tvtransactiontype.setText(FormatHelper.toPersianNumber(transaction.getTransactionType()));
        // The text "---" marks a transaction with no reference. Otherwise the type line becomes
        // "type - reference".
        if(!transaction.getRefrenceNo().equals("---"))
            holder.tvtransactiontype.setText(String.format("%s - %s", holder.tvtransactiontype.getText(), FormatHelper.toPersianNumber(transaction.getRefrenceNo())));
        // The balance is shown only when it is positive. Using INVISIBLE rather than GONE keeps
        // the row's layout the same height either way.
        if(transaction.getRemainAmount()>0)
        {
            holder.tvremainamount.setVisibility(View.VISIBLE);
            holder.tvremainamount.setText(String.format("%s تومان ", FormatHelper.toPersianNumber(FormatHelper.formatAmount(transaction.getRemainAmount()))));
        }
        else
        {
            holder.tvremainamount.setVisibility(View.INVISIBLE);
        }
        // A positive amount is drawn grey with a plus icon. A zero or negative amount takes the
        // red minus branch.
        if (transaction.getTransactionAmount() > 0) {
            holder.tvtransactionamount.setText(String.format("%s تومان ", FormatHelper.toPersianNumber(FormatHelper.formatAmount(transaction.getTransactionAmount()))));
            holder.tvtransactionamount.setTextColor(ContextCompat.getColor(mContext, R.color.colorGreyDark));
            holder.rlMainLayout.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.transparent_shape_line_grey_dark));
            holder.imgTransaction.setImageResource(R.drawable.ic_plus);
        } else {
            // The amount is negated so the minus icon carries the sign. For example, -25000 is
            // formatted from 25000 and shown in red.
            holder.tvtransactionamount.setText(String.format("%s تومان ", FormatHelper.toPersianNumber(FormatHelper.formatAmount(transaction.getTransactionAmount() * -1))));
            holder.tvtransactionamount.setTextColor(ContextCompat.getColor(mContext, R.color.colorRed));
            holder.rlMainLayout.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.transparent_shape_line_red));
            holder.imgTransaction.setImageResource(R.drawable.ic_minus);
        }
        // The spacer view appears only under the last row, at index size - 1. Every other row
        // hides it with GONE so it takes no space.
        if(position != consumerTransactionList.size()-1) {
            holder.viewtemp.setVisibility(View.GONE);
        }
        else {
            holder.viewtemp.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public int getItemCount() {
        return consumerTransactionList.size();
    }
}
