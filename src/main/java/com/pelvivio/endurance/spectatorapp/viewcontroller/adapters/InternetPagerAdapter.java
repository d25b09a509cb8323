/*
 * Backs a ViewPager of full-size photo pages, one per entity held by the Pagination.
 * instantiateItem builds a page once per position, keeps it in a position-keyed cache until
 * destroyItem drops it, and uses the view itself as the page key. When an image load succeeds, the
 * progress text scales out; when that animation ends, the progress is hidden and the image fades
 * in. Each page's report button opens a yes/no dialog, and a yes goes to the inappropriate
 * listener. The listener's removal callback runs only when the host later calls
 * onPostMarkInappropriate.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import pelvirel.widgets.DialogFactory;

import arch.widget.pagination.Pagination;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Configuration;
import com.pelvivio.endurance.spectatorapp.model.event.FileManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.PhotoEntity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InternetPagerAdapter extends PagerAdapter implements
        Callback, Animation.AnimationListener {

    private final int mGallerySideLength;
    private Pagination<PhotoEntity> mPagination;
    /**
     * Built pages by position; an entry lives from instantiateItem until destroyItem for the same
     * position.
     */
    private Map<Integer, View> mCache;
    private Animation mScaleOut;
    private Animation mScaleIn;
    /**
     * Hold the progress and image views of the page built most recently. Each new page replaces
     * both, and onSuccess and onAnimationEnd act on whatever they hold at that moment. Weak
     * references let those views be collected once their page is gone.
     */
    private WeakReference<TextView> mProgress;
    private WeakReference<ImageView> mThumbnail;
    /**
     * Weak so the adapter does not keep the context alive; once it is collected, instantiateItem
     * returns null and the report dialog is not shown.
     */
    private WeakReference<Context> mContext;
    private List<Target> mTargetList;
    private static final String TAG = InternetPagerAdapter.class.getSimpleName();
    private PhotoInappropriateListener mPhotoInappropriateListener;
    private PhotoLoadListener mPhotoLoadListener;
    /**
     * Starts at -1, which no position equals, so the first page shown, position 0 included, is
     * reported.
     */
    private int mPrimaryPosition = -1;

    public InternetPagerAdapter(Context context,
                                Pagination<PhotoEntity> pagination,
                                PhotoInappropriateListener photoInappropriateListener,
                                PhotoLoadListener photoLoadListener) {
        mContext = new WeakReference<>(context);
        mPagination = pagination;
        mPhotoInappropriateListener = photoInappropriateListener;
        mPhotoLoadListener = photoLoadListener;
        mCache = new HashMap<>();
        mScaleOut = AnimationUtils.loadAnimation(context, R.anim.scale_out);
        mScaleIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        mGallerySideLength = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        mTargetList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mPagination.getEntitiesCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        final Context context = mContext.get();
        if (context == null) {
            return null;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Builds the page only when the cache has none for this position; otherwise the cached
        // view is reattached as it is.
        if (mCache != null && mCache.get(position) == null) {

            View layout = inflater.inflate(R.layout.instagram_details_item, null);
            View markInappropriate = layout.findViewById(R.id.btn_mark_inappropriate);
            // The lambda keeps this page's position, so the dialog reports the right photo even
            // after other pages are built.
            markInappropriate.setOnClickListener(v -> actionMarkInappropriate(position));

            TextView progress = (TextView) layout.findViewById(R.id.spinner_progress);

            progress.setTextColor(Configuration.getThemeColor(context));

            mProgress = new WeakReference<>(progress);
            mThumbnail = new WeakReference<>((ImageView) layout.findViewById(R.id.instagram_details_item_thumbnail));

            TextView viewCount = (TextView) layout.findViewById(R.id.instagram_details_item_view_count);
            TextView caption = (TextView) layout.findViewById(R.id.instagram_details_item_caption_text);

            PhotoEntity entity = mPagination.getEntityAtPosition(position);
            String large = entity.getLargeUrl();

            ImageView thumbnail = mThumbnail.get();

            if (thumbnail != null) {
                // Passes this adapter as the load callback, so onSuccess starts the
                // progress-to-image animation when the picture arrives.
                FileManager.loadUrl(large).into(thumbnail, this);
            }

            int viewNum = entity.getViews();
            String viewText = " " + context.getString(R.string.social_photo_views).toUpperCase();
            // For example, 42 views shows 42, then a space, then the views label in upper case.
            viewCount.setText(viewNum + viewText);

            String captionText = entity.getDescription();

            if (!TextUtils.isEmpty(captionText)) {
                // The description is parsed as HTML; an empty or null description hides the
                // caption instead.
                caption.setText(Html.fromHtml(captionText));
                caption.setVisibility(View.VISIBLE);
            } else {
                caption.setVisibility(View.GONE);
            }

            mCache.put(position, layout);
        }

        if (mCache != null) {
            // The view itself is returned as the page key, which isViewFromObject matches by
            // identity.
            container.addView(mCache.get(position));
            return mCache.get(position);
        }
        return null;
    }

    /**
     * The pager builds the pages beside the shown one too; only the shown one reports its photo,
     * once each time it becomes the shown one.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (position != mPrimaryPosition) {
            mPrimaryPosition = position;
            actionPhotoLoaded(position);
        }
    }

    private void actionPhotoLoaded(int position) {
        if (mPhotoLoadListener != null) {
            mPhotoLoadListener.onPhotoLoaded(position);
        }
    }

    private void actionMarkInappropriate(int position) {
        Context context = mContext.get();
        if (context != null) {

            // Yes calls postMarkInappropriate for this page's position; No just closes the dialog.
            DialogFactory.createDialogBuilder(
                    context,
                    R.string.inappropriate_prompt,
                    R.string.yes,
                    (dialogInterface, i) -> postMarkInappropriate(position),
                    R.string.no)
                    .create()
                    .show();
        }
    }

    private void postMarkInappropriate(int position) {
        Log.d("Morgan", "post mark inappropriate " + position);
        // Only asks the listener to sync the flag; removing the page is a separate step through
        // onPostMarkInappropriate.
        mPhotoInappropriateListener.syncPhotoInappropriate(position);
    }

    /**
     * Entry point for the host: passes the removal of this position on to the listener, when one
     * is set.
     */
    public void onPostMarkInappropriate(int position) {
        Log.d("Morgan", "onPostMarkInappropriate " + position);
        if (mPhotoInappropriateListener != null) {
            mPhotoInappropriateListener.onPhotoRemoved(position);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Drops the page from the cache, so coming back to this position builds it again from the
        // entity.
        container.removeView(mCache.get(position));
        mCache.remove(position);
    }

    @Override
    public void onSuccess() {

        // Registering the listener here makes onAnimationEnd run after the scale-out, which hides
        // the progress and reveals the image.
        mScaleOut.setAnimationListener(this);
        TextView progress = mProgress.get();

        if (progress != null) {
            progress.startAnimation(mScaleOut);
        }
    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

        TextView progress = mProgress.get();

        if (progress != null) {
            progress.setVisibility(View.GONE);
        }

        ImageView thumbnail = mThumbnail.get();

        if (thumbnail != null) {
            // The image is revealed with mScaleIn, which was loaded from the fade-in animation.
            thumbnail.startAnimation(mScaleIn);
            thumbnail.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Host callbacks for reporting a photo: syncPhotoInappropriate runs on confirmation, and
     * onPhotoRemoved runs through onPostMarkInappropriate.
     */
    public interface PhotoInappropriateListener {

        void syncPhotoInappropriate(int position);

        void onPhotoRemoved(int position);
    }

    /**
     * Receives the position of each page once it becomes the shown one.
     */
    public interface PhotoLoadListener {

        void onPhotoLoaded(int position);
    }
}
