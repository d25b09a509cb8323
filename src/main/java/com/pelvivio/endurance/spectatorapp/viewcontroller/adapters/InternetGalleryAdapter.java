/*
 * Shows a grid of remote photos in a RecyclerView, followed by one footer cell holding a progress
 * indicator. Positions 0 to n minus 1 map straight to the photo list, and the last position, n, is
 * always the footer. getItemCount, getItemViewType and getItem all depend on that single extra
 * slot. Tapping a photo opens IntagramDetailsActivity with the whole list and the tapped index.
 * The footer view is kept after creation so setFooterEnable can animate it in or out.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Configuration;
import com.pelvivio.endurance.spectatorapp.model.event.FileManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.PhotoEntity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.IntagramDetailsActivity;

import java.io.Serializable;
import java.util.List;

public class InternetGalleryAdapter extends RecyclerView.Adapter<InternetGalleryAdapter.ViewHolder> {

    private List<PhotoEntity> mData;
    /**
     * The footer view from the most recently created footer holder; while it is null,
     * setFooterEnable does nothing.
     */
    private View mFooter;
    /**
     * Side of each square photo cell in pixels: the display width divided by columnCount, so 1080
     * pixels and 4 columns give 270.
     */
    private final int mItemSideLength;
    private int mColumnCount;
    private Context mContext;
    private LayoutInflater mInflater;
    private static final String TAG = InternetGalleryAdapter.class.getSimpleName();

    public static final int TYPE_FOOTER = 0;
    public static final int TYPE_CONTENT = 1;

    public InternetGalleryAdapter(Context context, List<PhotoEntity> data, int columnCount) {
        super();
        mContext = context;
        mData = data;
        mInflater = LayoutInflater.from(mContext);
        mColumnCount = columnCount;

        mItemSideLength = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth() / columnCount;
    }

    private PhotoEntity getItem(int position) {
        // Positions at or past the list size, such as the footer, give null, and so does a null
        // list.
        return (mData != null && position < mData.size()) ? mData.get(position) : null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View item = null;
        switch (type){
            case TYPE_CONTENT:
                // Inflated without a parent, so the square size is applied through explicit layout
                // params.
                item = mInflater.inflate(R.layout.instagram_thumbnail, null);
                item.setLayoutParams(new ViewGroup.LayoutParams(mItemSideLength, mItemSideLength));
                break;
            case TYPE_FOOTER:
                item = mInflater.inflate(R.layout.progress_bar, null);
                // Tints the spinner text with the theme color and starts the scale-in animation as
                // soon as the footer is built.
                TextView footerProgress = (TextView) item.findViewById(R.id.spinner_progress);
                footerProgress.setTextColor(Configuration.getThemeColor(mContext));
                item.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale_in));
                mFooter = item;
                break;
        }
        return new ViewHolder(item, type);
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 photos there are 6 items and only position 5 is the footer; with a null list, the
        // single item at position 0 is the footer.
        return position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_CONTENT;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        int type = getItemViewType(position);
        switch (type){
            case TYPE_CONTENT:
                buildContent(viewHolder, position);
                break;
            case TYPE_FOOTER:
                break;
        }
    }

    private void buildContent(ViewHolder viewHolder, int position) {
        PhotoEntity entity = getItem(position);
        // A null entity leaves the cell unbound, which covers any position past the list.
        if(entity == null){
            return;
        }
        // Failures while loading the image or setting the listener are caught and logged at debug
        // level, leaving the cell as it is.
        try{
            FileManager.loadUrl(entity.getSmallUrl())
                    .into(viewHolder.thumbnail);

            viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, IntagramDetailsActivity.class);
                    // The list is sent whole, cast to Serializable, so its implementation has to
                    // be serializable; the index lets the details screen start at the tapped
                    // photo.
                    intent.putExtra("photo_data", (Serializable) mData);
                    intent.putExtra("item_position", position);
                    mContext.startActivity(intent);
                }
            });

        }catch (Exception e){
            Log.d(TAG,"build content error",e);
        }
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() + 1 : 1;
    }

    public void setData(List<PhotoEntity> data) {
        // Replaces the list without notifying the RecyclerView, so the caller has to request a
        // refresh before rows change.
        mData = data;
    }

    @Override
    public long getItemId(int position){
        // Uses the position itself as the item id.
        return position;
    }

    public void setFooterEnable(boolean enabled) {
        if (mFooter != null) {
            // isShown is true only when the footer and all its ancestors are visible and attached,
            // so a call matching the current state returns without replaying the animation.
            if(enabled == mFooter.isShown()) {
                return;
            }
            Animation anim = enabled ? AnimationUtils.loadAnimation(mContext, R.anim.scale_in)
                    : AnimationUtils.loadAnimation(mContext, R.anim.scale_out);
            mFooter.startAnimation(anim);
            mFooter.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        View footer;

        /**
         * Sets only one of the two fields, depending on viewType; the other stays null.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            switch (viewType){
                case TYPE_FOOTER:
                    footer = itemView;
                    break;
                case TYPE_CONTENT:
                    thumbnail = (ImageView) itemView.findViewById(R.id.instagram_thumbnail);
                    break;
            }
        }
    }
}
