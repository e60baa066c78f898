/*
 * Shows each City as a single row of text holding its title.
 */
package ir.elvonor.consumer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.City;

import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.MyViewHolder> {

    private List<City> cityList;

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvtitle;
        private MyViewHolder(View view) {
            super(view);
            tvtitle = view.findViewById(R.id.tv_title);
        }
    }

    /**
     * The list is read on every bind and count, so later changes to it show only after the adapter
     * is notified.
     */
    public CityAdapter(final List<City> cityList) {
        this.cityList = cityList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.city_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final City city = cityList.get(position);
        // A recycled holder has its title overwritten here, so no stale text remains.
        holder.tvtitle.setText(city.getTitle());
    }
    @Override
    public int getItemCount() {
        return cityList.size();
    }
}
