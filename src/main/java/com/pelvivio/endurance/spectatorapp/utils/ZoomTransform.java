/*
 * Picasso transformation that resizes a loaded bitmap either by a fixed rate or to fit a maximum
 * width and height, handing the scaling to ImageUtils.
 */
package com.pelvivio.endurance.spectatorapp.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class ZoomTransform implements Transformation {
	private float mRate;
	private float mMaxHeight;
	private float mMaxWidth;

	public ZoomTransform(float rate) {
		mRate = rate;
	}

	public ZoomTransform(float maxWidth, float maxHeight) {
		mMaxWidth = maxWidth;
		mMaxHeight = maxHeight;
	}
	
	@Override
	public Bitmap transform(Bitmap source) {
		// A zero rate, which the size constructor leaves as default, selects size-based scaling.
		return mRate != 0f ? ImageUtils.scaleByRate(source, mRate) : ImageUtils.scaleToSize(source, mMaxWidth,mMaxHeight);
	}

	@Override
	public String key() {
		// Every instance returns this same key, whatever its rate or size.
		return "zoom";
	}

}
