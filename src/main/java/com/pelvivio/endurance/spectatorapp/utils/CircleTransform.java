/*
 * Adapts ImageUtils.buildCircleImage to Picasso's Transformation interface. The Context is held
 * only through a WeakReference, so the transformation object does not keep it from being
 * collected.
 */
package com.pelvivio.endurance.spectatorapp.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

import java.lang.ref.WeakReference;

/**
 * Picasso transformation that crops a bitmap to a circle; the enabled and disabled variants use
 * distinct keys.
 */
public class CircleTransform implements Transformation {
    private WeakReference<Context> mContext;
    private boolean mIsDisabled;

    public CircleTransform(Context context) {
        mContext = new WeakReference<Context>(context);
    }

    public CircleTransform(Context context, boolean isDisabled) {
        this(context);
        mIsDisabled = isDisabled;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        return buildCircleImage(source);
    }

    private Bitmap buildCircleImage(Bitmap source) {
        Context context = mContext.get();
        // If the Context has already been collected, the source bitmap is returned unchanged
        // instead of failing.
        if (context == null) {
            return source;
        }
        return ImageUtils.buildCircleImage(context, source, mIsDisabled);
    }

    @Override
    public String key() {
        // Picasso caches transformed results by this key, so enabled and disabled images get
        // separate cache entries.
        return mIsDisabled ? "circle-disabled" : "circle";
    }
}
