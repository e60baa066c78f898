/*
 * Backs an address autocomplete field. The field's filter searches the titles of a fixed snapshot
 * of addresses and republishes the matches into the adapter's live list, which getView then
 * renders row by row. Two lists share the work. The snapshot taken in the constructor is the
 * search source and is never modified. The list passed to the superclass is cleared and refilled
 * on each published result. A picked suggestion is written into the field as its title.
 */
package ir.elvonor.consumer.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.Address;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AutoCompleteAddressAdapter extends ArrayAdapter<Address> {

    private Context mContext;
    private int resourceId;
    /**
     * This is the same list object handed to super, so clear() and add() in publishResults change
     * it, and getItem and getCount read the filtered rows from it.
     */
    private List<Address> addressList;
    private List<Address> tempItems;
    private List<Address> suggestions;

    public AutoCompleteAddressAdapter(final Context mContext, final int resourceId,
                                      final List<Address> addressList) {
        super(mContext, resourceId, addressList);
        this.addressList = addressList;
        this.mContext = mContext;
        this.resourceId = resourceId;
        tempItems = new ArrayList<>();
        // The copy is the only record of the full address set once the first filter result clears
        // addressList.
        tempItems.addAll(addressList);
        suggestions = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try
        {
            if (convertView == null) {
                // The context must be an Activity, or this cast throws; the catch below would then
                // return a null view.
                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
                convertView = inflater.inflate(resourceId, parent, false);
            }

            final Address mAddress = getItem(position);

            final TextView tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
            final TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            final TextView tvText = (TextView) convertView.findViewById(R.id.tv_text);

            // The exception is caught below, so a failed bind logs a stack trace and the row keeps
            // whatever text the view already had.
            tvAddress.setText(Objects.requireNonNull(mAddress).getAddress());
            tvTitle.setText(mAddress.getText());
            tvText.setText(mAddress.getText());
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return convertView;
    }

    @Override
    public Address getItem(final int position) {
        return addressList.get(position);

    }

    @Override
    public int getCount() {
        return addressList.size();
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        return addressFilter;
    }

    private Filter addressFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(final Object resultValue) {
            final Address mAddress = (Address) resultValue;
            // When a suggestion is chosen, this string replaces the typed text, so the field shows
            // the title rather than the full address.
            return mAddress.getTitle();
        }

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            if (constraint != null) {
                // A new list each call, handed out as results.values and never changed again.
                suggestions = new ArrayList<>();
                for (final Address mAddress : tempItems) {
                    // The match is a case-sensitive substring test on the title. For example,
                    // typing "Sq" matches "Main Square" but not "main square".
                    if (mAddress.getTitle().contains(constraint.toString())) {
                        suggestions.add(mAddress);
                    }
                }

                final FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint yields a count of zero, which makes publishResults empty the
                // list.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {
            final ArrayList<Address> tempValues = (ArrayList<Address>) results.values;
            if (results != null && results.count > 0) {
                // Each match is added back into the shared list, which is why the snapshot in
                // tempItems is needed for the next search.
                clear();
                for (final Address mAddress : tempValues) {
                    add(mAddress);
                    notifyDataSetChanged();
                }
            } else {
                clear();
                notifyDataSetChanged();
            }
        }
    };
}
