// Stand-in for the SVG loader library (com.ahmadrosid.svgloader.SvgLoader), which no registry serves
// here. Written from the app's calls: SvgLoader.pluck().with(activity).setPlaceHolder(placeholder, error)
// .load(url, imageView). The load is handed on to Picasso; with no URL the placeholder is shown.
package com.ahmadrosid.svgloader;

import android.app.Activity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class SvgLoader {

    private int placeholder;
    private int error;

    public static SvgLoader pluck() {
        return new SvgLoader();
    }

    /** Picasso needs no activity; the caller's activity is not kept. */
    public SvgLoader with(Activity activity) {
        return this;
    }

    public SvgLoader setPlaceHolder(int placeholder, int error) {
        this.placeholder = placeholder;
        this.error = error;
        return this;
    }

    public SvgLoader load(String url, ImageView imageView) {
        if (url == null || url.trim().isEmpty()) {
            imageView.setImageResource(placeholder);
        } else {
            // Picasso decodes through BitmapFactory, which reads no SVG, so an SVG URL ends in the
            // error image here.
            Picasso.get().load(url).placeholder(placeholder).error(error).into(imageView);
        }
        return this;
    }
}
