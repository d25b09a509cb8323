/*
 * Loads images into ImageViews with Glide through the application context, using a fallback chain.
 * For a URL, the first try uses the checkUri result. If that fails, retry tries the original URL.
 * If that also fails, the default drawable resource is loaded, if one was given. The File variant
 * instead picks the file when it exists and the default resource when it does not.
 */
package com.pelvivio.endurance.spectatorapp.utils;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

import java.io.File;

public class GlideUtils {
    /**
     * A sentinel meaning "no fallback image": load(int, ImageView) returns without loading
     * anything when it sees this value.
     */
    private static final int UNKNOWN_DRAWABLE_RESOURCE = -1;
    private static final String TAG = "GlideUtils";

    public static void load(String imgUrl, ImageView imgView) {
        load(imgUrl, UNKNOWN_DRAWABLE_RESOURCE, imgView);
    }

    public static void load(final String imgUrl, final int defaultDrawableId, final ImageView imgView) {
        // A null or empty URL leaves the view untouched; even the default drawable is not shown.
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }

        String targetImgUrl = checkUri(imgUrl);

        Glide.with(EventApp.getApplication())
                .load(targetImgUrl)
                .into(new ViewTarget<ImageView, GlideDrawable>(imgView) {
                    @Override
                    public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        imgView.setImageDrawable(drawable);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // Any exception thrown while starting the retry is logged here and does
                        // not propagate into Glide's callback.
                        try {
                            retry(imgUrl, defaultDrawableId, imgView);
                        } catch (Exception loaderError) {
                            Log.d(TAG, "load image error");
                        }
                    }
                });
    }

    /**
     * Retries with the URL exactly as the caller gave it. On pre-Lollipop devices that means an
     * https URL is tried as https after the http attempt failed. On other devices the same URL is
     * simply tried a second time.
     */
    private static void retry(final String imgUrl, final int defaultDrawableId, final ImageView imgView) {
        Glide.with(EventApp.getApplication())
                .load(imgUrl)
                .into(new ViewTarget<ImageView, GlideDrawable>(imgView) {
                    @Override
                    public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        imgView.setImageDrawable(drawable);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        Log.d(TAG, "load image error", e);
                        // This is the last step of the chain; a failure here triggers no further
                        // retry.
                        load(defaultDrawableId, imgView);
                    }
                });
    }

    private static String checkUri(String imgUrl) {
        if (imgUrl.startsWith("https") && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            imgUrl = imgUrl.replaceFirst("https", "http");
        }
        return imgUrl;
    }

    private static void load(int defaultResId, ImageView imgView) {
        if (defaultResId == UNKNOWN_DRAWABLE_RESOURCE) {
            return;
        }

        Glide.with(EventApp.getApplication())
                .load(defaultResId)
                .into(imgView);
    }

    public static void load(File file, int defaultResId, ImageView imgView) {
        RequestManager requestManager = Glide.with(EventApp.getApplication());
        // A null or nonexistent file falls back to the default resource.
        if (file != null && file.exists()) {
            requestManager.load(file)
                    .into(imgView);
        } else {
            requestManager.load(defaultResId)
                    .into(imgView);
        }
    }
}
