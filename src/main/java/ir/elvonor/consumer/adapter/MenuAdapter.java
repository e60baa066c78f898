/*
 * Grid adapter that shows menu items from three parallel lists (ids, titles, image URLs) indexed
 * by position. getView builds each cell, loads its image with SvgLoader for .svg URLs or Picasso
 * otherwise, and sends taps to SetupActivity. At level 0 and when online, that calls
 * sendParameters, which fetches the tapped item's sub-menu asynchronously. A non-empty reply is
 * handed to SubMenuActivity, with the current intent's user and menu extras copied over.
 * setBackMenu and setBaseMenu swap the visible lists in place: the pre lists hold the previous
 * level for back navigation, and menuList from the last reply supplies the level above that.
 */
package ir.elvonor.consumer.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import com.ahmadrosid.svgloader.SvgLoader;
import com.pd.chocobar.ChocoBar;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.activities.SubMenuActivity;
import ir.elvonor.consumer.classes.Menu;
import ir.elvonor.consumer.intefaces.GetDataMenu;
import ir.elvonor.consumer.webservice.RetrofitClientInstance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MenuAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Items of the level shown before the current one, restored by setBackMenu; in this class only
     * setBackMenu itself refills them, from menuList.
     */
    private ArrayList<String> preids = new ArrayList<>();
    private ArrayList<String> prestrings = new ArrayList<>();
    private ArrayList<String> preimages = new ArrayList<>();
    /**
     * Items currently shown; the three lists must stay the same length, because getView indexes
     * all of them by position while getCount counts only images.
     */
    private ArrayList<String> ids;
    private ArrayList<String> strings;
    private ArrayList<String> images;
    private ArrayList<String> totalids = new ArrayList<>();
    /**
     * Last sub-menu reply; setBackMenu with a level above 1 iterates it, so a successful request
     * must have set it first.
     */
    private List<Menu> menuList;
    private Intent mIntent;
    /**
     * Depth of the menu on screen; taps fetch sub-menus only at level 0.
     */
    private int level;

    public MenuAdapter(Context mContext, ArrayList<String> ids, ArrayList<String> strings, ArrayList<String> images, Intent intent, int level) {
        this.mContext = mContext;
        mIntent = intent;

        // The caller's lists are copied, so the clear and addAll calls in this class never touch
        // them.
        this.ids = new ArrayList<>();
        this.ids.addAll(ids);

        this.strings = new ArrayList<>();
        this.strings.addAll(strings);

        this.images = new ArrayList<>();
        this.images.addAll(images);

        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView;
        LayoutInflater vi;
        vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is ignored, so each cell gets new
        // listeners bound to its own position.
        rowView = vi.inflate(R.layout.menu_layout, null);
        TextView textView = rowView.findViewById(R.id.gridview_text);
        final ImageView imageView = rowView.findViewById(R.id.gridview_image);
        textView.setText(strings.get(position));
        // The marker "---" means no image, and no load is started for that cell.
        if (!images.get(position).equals("---")) {
            // The text after the last dot, lower-cased, picks the loader: ".../a.SVG" gives "svg"
            // and goes to SvgLoader. A URL with no dot yields the whole string, because
            // lastIndexOf returns -1 and adding 1 gives index 0.
            if (images.get(position).substring(images.get(position).lastIndexOf(".") + 1).toLowerCase().equals("svg")) {
                SvgLoader.pluck()
                        .with((Activity) mContext)
                        .setPlaceHolder(R.mipmap.nopicture, R.mipmap.nopicture)
                        .load(images.get(position), imageView);
            } else {
                // Picasso skips both the memory and the network cache, so an image changed at the
                // same URL is fetched again.
                Picasso.get().load(images.get(position)).placeholder(R.mipmap.nopicture).error(R.mipmap.nopicture)
                        .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(imageView);
            }
        }
        // Touch-down tints the icon background blue and switches it to grey after 800 ms;
        // returning false lets the click listener still fire.
        imageView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                imageView.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.blue_oval_transparent));
                new Handler().postDelayed(() -> imageView.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.grey_oval_transparent)), 800);
            }
            return false;
        });
        imageView.setOnClickListener(v -> {
            // Each tap disables the view for 3000 ms, so quick repeated taps cannot start several
            // requests.
            imageView.setEnabled(false);
            new Handler().postDelayed(() -> imageView.setEnabled(true), 3000);
            SetupActivity(position);
        });
        textView.setOnClickListener(v -> {
            textView.setEnabled(false);
            new Handler().postDelayed(() -> textView.setEnabled(true), 3000);
            SetupActivity(position);
        });
        return rowView;
    }

    /**
     * Only level 0 reacts; at any other level a tap does nothing.
     */
    public void SetupActivity(int pos) {
        if (level == 0) {
            if (isInternetOn(mContext)) {
                sendParameters(pos);
            } else {
                ChocoBar.builder().setActivity((Activity) mContext)
                        .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                        .setDuration(3000).red().show();
            }
        }
    }

    /**
     * Returns true only when an active network reports itself connected. Any exception during the
     * lookup leaves the result false and shows a connection-error bar.
     */
    private boolean isInternetOn(Context context) {
        boolean status = false;
        try {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                status = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity((Activity) mContext)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000).red().show();
        }
        return status;
    }

    private void sendParameters(final int pos) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(false);
        // The dialog cannot be cancelled, and both callbacks dismiss it before doing anything
        // else.
        dialog.show();
        GetDataMenu getDataMenu = RetrofitClientInstance.getRetrofitInstance().create(GetDataMenu.class);
        // The tapped id is parsed as an int, so an id that is not numeric throws
        // NumberFormatException before the call is made; the other arguments are fixed.
        Call<List<Menu>> call = getDataMenu.sendParameters(5, "", 0, Integer.parseInt(ids.get(pos)), "", 0, "YOUR_API_USERNAME", "YOUR_API_PASSWORD", "MainConStr");
        call.enqueue(new Callback<List<Menu>>() {
            @Override
            public void onResponse(Call<List<Menu>> call, Response<List<Menu>> response) {
                dialog.dismiss();
                if (response.body() != null) {
                    // Keeps the whole reply for setBackMenu before the sub-menu screen opens.
                    menuList = response.body();
                    totalids.clear();
                    setSubMenu(response.body(), strings.get(pos), images.get(pos));
                } else {
                    ChocoBar.builder().setActivity((Activity) mContext)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000).red().show();
                }
            }

            @Override
            public void onFailure(Call<List<Menu>> call, Throwable t) {
                dialog.dismiss();
                t.printStackTrace();
                Toast.makeText(mContext, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * An empty list opens nothing. The list travels in the intent as a Serializable, so the cast
     * succeeds only if the reply list's runtime type is serializable.
     */
    private void setSubMenu(List<Menu> subMenuList, String title, String pic) {
        if (subMenuList.size() > 0) {
            Intent intent = new Intent(mContext, SubMenuActivity.class);
            intent.putExtra("Title", title);
            intent.putExtra("Pic", pic);
            // requireNonNull stops early if the launching intent has no extras; the later
            // getExtras call on CityId relies on this check.
            intent.putExtra("UserId", Objects.requireNonNull(mIntent.getExtras()).getLong("UserId"));
            intent.putExtra("MobileNumber", mIntent.getStringExtra("MobileNumber"));
            intent.putExtra("FirstName", mIntent.getStringExtra("FirstName"));
            intent.putExtra("LastName", mIntent.getStringExtra("LastName"));
            intent.putExtra("CityId", mIntent.getExtras().getInt("CityId"));
            intent.putExtra("CityTitle", mIntent.getStringExtra("CityTitle"));
            intent.putStringArrayListExtra("MenuIdList", mIntent.getStringArrayListExtra("MenuIdList"));
            intent.putStringArrayListExtra("MenuTitleList", mIntent.getStringArrayListExtra("MenuTitleList"));
            intent.putStringArrayListExtra("MenuLogoList", mIntent.getStringArrayListExtra("MenuLogoList"));
            intent.putExtra("Banners", mIntent.getStringExtra("Banners"));
            intent.putExtra("AvatarLogo", mIntent.getStringExtra("AvatarLogo"));
            intent.putExtra("logesticTell", mIntent.getStringExtra("logesticTell"));
            intent.putExtra("ImagePath", mIntent.getStringExtra("ImagePath"));
            Bundle bundle = new Bundle();
            bundle.putSerializable("SubMenuList", (Serializable) subMenuList);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.enter, R.anim.exit);
        }
    }

    /**
     * Goes up one level. The pre lists become the current ones, then pre is rebuilt from menuList
     * entries whose level is one below the new level. For example, setBackMenu(3) shows the saved
     * items and keeps level-2 entries for the next back step; at level 1 or less, pre stays empty.
     */
    public void setBackMenu(int level) {
        this.level = level;
        ids.clear();
        strings.clear();
        images.clear();
        ids.addAll(preids);
        strings.addAll(prestrings);
        images.addAll(preimages);
        // Fresh lists are created because the old pre contents were already copied into the
        // current lists above.
        preids = new ArrayList<>();
        prestrings = new ArrayList<>();
        preimages = new ArrayList<>();
        if (level > 1)
            for (Menu menu : menuList) {
                if (menu.getLevel() == level - 1) {
                    preids.add(String.valueOf(menu.getId()));
                    prestrings.add(menu.getTitle());
                    preimages.add(menu.getLogo());
                }
            }
        notifyDataSetChanged();
    }

    /**
     * Resets to the top menu, with the pre lists emptied.
     */
    public void setBaseMenu(ArrayList<String> baseids, ArrayList<String> basestrings, ArrayList<String> baseimages, int baselevel) {
        // The pre lists are emptied, so back navigation has nothing to restore from the base
        // level.
        preids.clear();
        prestrings.clear();
        preimages.clear();

        ids.clear();
        strings.clear();
        images.clear();

        ids.addAll(baseids);
        strings.addAll(basestrings);
        images.addAll(baseimages);

        level = baselevel;
        // The grid calls getView again for the replaced lists.
        notifyDataSetChanged();

    }
}
