/*
 * Shows one image per row, loading each photo URL with Picasso when it ends in png and with
 * SvgLoader when it ends in svg. Each bind first cancels any pending Picasso load and sets the
 * placeholder, so the loader that follows only has to replace it.
 */
package ir.elvonor.consumer.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ahmadrosid.svgloader.SvgLoader;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.Photo;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.MyViewHolder> {

    private List<Photo> photoList;
    private Context mContext;

    public PhotoAdapter(List<Photo> photoList, Context mContext) {
        this.photoList = photoList;
        this.mContext = mContext;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imglogo;

        private MyViewHolder(@NonNull View view) {
            super(view);

            imglogo = view.findViewById(R.id.img_logo);
        }

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photo_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        Photo photo = photoList.get(position);

        // URLs of 10 or fewer characters after trimming are skipped, and the image view shows
        // the placeholder, not the image of the row it showed before.
        Picasso.get().cancelRequest(holder.imglogo);
        holder.imglogo.setImageResource(R.mipmap.ic_no_image);
        if (photo.getPhoto().trim().length() > 10) {
            if (photo.getPhoto().substring(photo.getPhoto().lastIndexOf(".") + 1).equals("png")) {
                // Dropping the cached copy and loading with NO_CACHE for memory and network makes
                // every bind fetch the PNG again, so a new image at the same URL shows.
                Picasso.get().invalidate(photo.getPhoto());
                Picasso.get().load(photo.getPhoto())
                        .placeholder(R.mipmap.ic_no_image)
                        .error(R.mipmap.ic_no_image)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(holder.imglogo);
            } else if (photo.getPhoto().substring(photo.getPhoto().lastIndexOf(".") + 1).equals("svg")) {
                // SvgLoader is given an Activity, so mContext must be one or the cast throws
                // ClassCastException.
                SvgLoader.pluck().with((Activity) mContext)
                        .setPlaceHolder(R.mipmap.ic_no_image, R.mipmap.ic_no_image)
                        .load(photo.getPhoto(), holder.imglogo);
            }
        }

    }

    @Override
    public int getItemCount() {
        return photoList.size();
    }

}
