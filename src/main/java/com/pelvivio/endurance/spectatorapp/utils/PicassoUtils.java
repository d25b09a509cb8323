package com.pelvivio.endurance.spectatorapp.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

/**
 * Loads a remote image into a view through Picasso, showing the given drawable while it loads,
 * when it fails, and instead of it when there is no URL.
 */
public class PicassoUtils {

    public static void loadImage(ImageView view, String url, int placeholderRes) {
        loadImage(view, url, placeholderRes, false, null);
    }

    /**
     * @param fit scale the image down into the view's size, keeping its proportions
     */
    public static void loadImage(ImageView view, String url, int placeholderRes, boolean fit) {
        loadImage(view, url, placeholderRes, fit, null);
    }

    public static void loadImage(ImageView view, String url, int placeholderRes, Transformation transformation) {
        loadImage(view, url, placeholderRes, false, transformation);
    }

    private static void loadImage(ImageView view, String url, int placeholderRes, boolean fit,
                                  Transformation transformation) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            // Picasso refuses an empty path; the placeholder stands for the missing image.
            Picasso.get().cancelRequest(view);
            // Set after the cancel, so a request still loading for this view, such as a reused
            // list row, cannot replace the placeholder.
            view.setImageResource(placeholderRes);
            return;
        }
        RequestCreator request = Picasso.get().load(url)
                .placeholder(placeholderRes)
                .error(placeholderRes);
        if (fit) {
            // fit waits until the view is measured, then scales to its size. centerInside keeps
            // the whole image visible.
            request.fit().centerInside();
        }
        if (transformation != null) {
            request.transform(transformation);
        }
        // Loading into the view replaces any earlier request still pending for it.
        request.into(view);
    }
}
