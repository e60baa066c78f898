/*
 * Adapts a list of proficiency strings to a grid. Each cell is proficiency_list_row, showing one
 * item trimmed, and recycled cells are reused when the grid offers them.
 */
package ir.elvonor.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.elvonor.consumer.R;

import java.util.List;

/**
 * Grid of a technician's proficiencies, one label per cell (the items of the comma-separated
 * proficiency text). Set on an ExpandableHeightGridView, so it is a ListAdapter.
 */
public class ProficiencyAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The list is held by reference. Items added or removed later show only after
     * notifyDataSetChanged.
     */
    private List<String> proficiencyList;

    public ProficiencyAdapter(Context mContext, List<String> proficiencyList) {
        this.mContext = mContext;
        this.proficiencyList = proficiencyList;
    }

    @Override
    public int getCount() {
        return proficiencyList.size();
    }

    @Override
    public Object getItem(int position) {
        return proficiencyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A new row is inflated only when there is no recycled view. Inflating with the parent but
        // without attaching gives the row the grid's layout params.
        if (rowView == null) {
            rowView = LayoutInflater.from(mContext).inflate(R.layout.proficiency_list_row, parent, false);
        }
        TextView tvProficiency = rowView.findViewById(R.id.tv_proficiency);
        // Trimming removes the spaces left around split items. For example " plumbing" shows as
        // "plumbing".
        tvProficiency.setText(proficiencyList.get(position).trim());
        return rowView;
    }
}
