package arch.component.files.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import arch.component.logger.MobileLog;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Loads bitmaps from urls or files through one Picasso instance and hands them to a
 * BitmapListener on the main thread; the listener gets null when loading fails. Call the load
 * methods on the main thread.
 */
public class PicassoFactory {

    public interface BitmapListener {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * One Picasso per process, built lazily from the application context so no activity is held.
     */
    private static Picasso sPicasso;

    private final Picasso mPicasso;
    /**
     * Picasso holds targets weakly, so pending ones are kept here until they are called.
     */
    private final Set<Target> mTargets = new HashSet<>();

    private PicassoFactory(Picasso picasso) {
        mPicasso = picasso;
    }

    public static PicassoFactory create(Context context) {
        // The class lock stops two first calls from building two Picasso instances.
        synchronized (PicassoFactory.class) {
            if (sPicasso == null) {
                sPicasso = new Picasso.Builder(context.getApplicationContext()).build();
            }
        }
        // Every call still gets its own wrapper with its own target set.
        return new PicassoFactory(sPicasso);
    }

    public void load(String url, BitmapListener listener) {
        into(mPicasso.load(url), listener);
    }

    /**
     * Fits the image into size x size, aspect kept.
     */
    public void load(String url, int size, BitmapListener listener) {
        RequestCreator request = mPicasso.load(url);
        if (size > 0) {
            // centerInside keeps the aspect, e.g. a 400x200 image with size 100 becomes 100x50.
            request.resize(size, size).centerInside();
        }
        into(request, listener);
    }

    /**
     * An image larger than maxSize on either side is fitted into iconSize x iconSize; a maxSize of
     * 0 keeps every image as loaded.
     */
    public void load(String url, int iconSize, int maxSize, BitmapListener listener) {
        // The transformation takes the limit first and the target size second.
        into(mPicasso.load(url).transform(new FitTransformation(maxSize, iconSize)), listener);
    }

    public void loadFile(File file, BitmapListener listener) {
        into(mPicasso.load(file), listener);
    }

    /**
     * An image larger than maxSize on either side is fitted into maxSize x maxSize.
     */
    public void loadFile(File file, int maxSize, BitmapListener listener) {
        into(mPicasso.load(file).transform(new FitTransformation(maxSize, maxSize)), listener);
    }

    public void loadFile(File file, int iconSize, int maxSize, BitmapListener listener) {
        into(mPicasso.load(file).transform(new FitTransformation(maxSize, iconSize)), listener);
    }

    private void into(RequestCreator request, final BitmapListener listener) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Removed before the listener runs, so the set lets go of the target even if the
                // listener throws.
                mTargets.remove(this);
                listener.onBitmapLoaded(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                mTargets.remove(this);
                MobileLog.e(PicassoFactory.class, "LoadBitmapFailed", e);
                // Failure is passed on as a null bitmap, so every listener must accept null.
                listener.onBitmapLoaded(null);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Added before into(): Picasso can call the target synchronously on a memory cache hit,
        // and the removal must find it there.
        mTargets.add(target);
        request.into(target);
    }

    /**
     * Scales an image whose larger side exceeds the limit down to fit size x size.
     */
    private static class FitTransformation implements Transformation {
        private final int mLimit;
        private final int mSize;

        FitTransformation(int limit, int size) {
            mLimit = limit;
            mSize = size;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            int width = source.getWidth();
            int height = source.getHeight();
            // A non-positive limit or size turns the transform off. Images within the limit on
            // both sides pass through unchanged.
            if (mLimit <= 0 || mSize <= 0 || (width <= mLimit && height <= mLimit)) {
                return source;
            }
            float rate = Math.min((float) mSize / width, (float) mSize / height);
            // Example: limit 1024 and size 96 turn 2000x1000 into 96x48. max(1, ...) keeps a very
            // thin image at least one pixel wide or high.
            Bitmap result = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(width * rate)),
                    Math.max(1, Math.round(height * rate)), false);
            // Picasso requires the source to be recycled when a different bitmap is returned.
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // Picasso caches results under this key, so it must change whenever the limit or size
            // changes.
            return String.format(Locale.US, "fit(%d,%d)", mLimit, mSize);
        }
    }
}
