/*
 * Feeds a dropdown of ServiceGroup entries, each row showing the group title and an SVG logo, and
 * filters them by title as the user types. The constructor keeps a copy of the full list in
 * tempItems. Each filter run collects the groups whose title contains the typed text, and
 * publishResults clears the shown list and adds those matches back. Because clear and add act on
 * the list handed to ArrayAdapter, which is also serviceGroupList, getItem and getCount follow the
 * filtered set while tempItems keeps every group for the next search.
 */
package ir.elvonor.consumer.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ahmadrosid.svgloader.SvgLoader;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.ServiceGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ServiceGroupAdapter extends ArrayAdapter<ServiceGroup> {

    private List<ServiceGroup> serviceGroupList;
    private Context mContext;
    private int resourceId;

    /**
     * Full set captured at construction; filtering always searches this copy, never the shown
     * list.
     */
    private List<ServiceGroup> tempItems;
    private List<ServiceGroup> suggestions;

    public ServiceGroupAdapter(Context context, int resourceId, List<ServiceGroup> serviceGroupList) {
        super(context, resourceId, serviceGroupList);
        this.serviceGroupList = serviceGroupList;
        this.mContext = context;
        this.resourceId = resourceId;
        tempItems = new ArrayList<>(serviceGroupList);
        suggestions = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // mContext must be an Activity because it is cast both for the inflater and for SvgLoader;
        // any exception in this block is printed and the view is returned as it stands.
        try {
            if (view == null) {
                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
                view = inflater.inflate(resourceId, parent, false);
            }

            ServiceGroup serviceGroup = getItem(position);
            TextView textView = view.findViewById(R.id.textView);
            ImageView imageView = view.findViewById(R.id.imageView);

            // Loads the group's logo into the row's image view, with nopicture given as both
            // placeholder images.
            SvgLoader.pluck()
                    .with((Activity) mContext)
                    .setPlaceHolder(R.mipmap.nopicture, R.mipmap.nopicture)
                    .load(Objects.requireNonNull(serviceGroup).getLogo(), imageView);

            textView.setText(serviceGroup.getTitle());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public ServiceGroup getItem(int i) {
        return serviceGroupList.get(i);
    }

    @Override
    public int getCount() {
        return serviceGroupList.size();
    }

    @Override
    public Filter getFilter() {
        return serviceGroupFilter;
    }

    /**
     * The id is just the position, so the same group can get a different id after a filter run
     * changes the shown list.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    private Filter serviceGroupFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((ServiceGroup) resultValue).getTitle();
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            if (charSequence != null) {
                // A new list each run: the one handed to publishResults is never changed again.
                suggestions = new ArrayList<>();
                for (ServiceGroup serviceGroup : tempItems) {
                    // The match is a case-sensitive substring test, so "Re" finds "Repair" but
                    // "re" does not.
                    if (serviceGroup.getTitle().contains(charSequence.toString())) {
                        suggestions.add(serviceGroup);
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<ServiceGroup> filterList = (ArrayList<ServiceGroup>) results.values;
            // An empty search result and a null constraint, which returns a count of 0, both leave
            // the list cleared and show nothing.
            if (results != null && results.count > 0) {
                clear();
                for (ServiceGroup serviceGroup : filterList) {
                    add(serviceGroup);
                    notifyDataSetChanged();
                }
            } else {
                clear();
                notifyDataSetChanged();
            }
        }
    };

}
