/*
 * Feeds a RecyclerView grid whose first cell is a camera button and whose other cells show local
 * photos from a list of paths. Each cell is a square sized to an equal share of the display width.
 * Position 0 always gets the camera type, and a position p above 0 shows the path at index p minus
 * 1, so a list of n paths yields n plus one cells. Clicks go to the hosting GalleryActivity: the
 * camera cell asks it to take a photo, and a thumbnail asks it to edit that path. Thumbnails load
 * through Glide, and the camera cell draws an icon over the theme color.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import pelvirel.iconify.fonts.ActivityCloudIcons;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Configuration;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.GalleryActivity;
import com.bumptech.glide.Glide;
import com.joanzapata.iconify.IconDrawable;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    private static final String TAG = GalleryAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;
    private List<String> mData;
    /**
     * Width and height of every cell in pixels, fixed at construction: a display 1080 pixels wide
     * with 3 columns gives 360. A columnCount of zero throws ArithmeticException.
     */
    private int mItemSideLength;

    private static final int CAMERA_BUTTON = 1;
    private static final int THUMBNAIL = 2;

    public GalleryAdapter(Context context, List<String> data, int columnCount) {
        mContext = context;
        mData = data;
        mInflater = LayoutInflater.from(mContext);
        mItemSideLength = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                                .getDefaultDisplay().getWidth() / columnCount;
    }

    @Override
    public GalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating without a parent drops the size attributes on the layout's root, so the square
        // size is set here explicitly.
        View galleryItem = mInflater.inflate(R.layout.gallery_thumbnail, null);
        galleryItem.setLayoutParams(new ViewGroup.LayoutParams(mItemSideLength, mItemSideLength));
        return new ViewHolder(galleryItem, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        final String path = getPhotoPath(position);
        ImageView thumbnail = viewHolder.thumbnail;
        View galleryItem = viewHolder.galleryItem;
        // Stays null if the view type matches neither case, so no listener is attached further
        // down.
        View.OnClickListener listener = null;

        switch (viewHolder.viewType) {

            case CAMERA_BUTTON:

                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        takePhoto();
                    }
                };

                if (thumbnail != null) {
                    setCameraButton(thumbnail);
                }
                break;

            case THUMBNAIL:

                // An empty path, which getPhotoPath also returns for an out-of-range position,
                // ends binding before any image or listener is set.
                if (TextUtils.isEmpty(path)) {
                    return;
                }

                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editPhoto(path);
                    }
                };

                if (thumbnail != null) {
                    Glide.with(mContext)
                            .load(path)
                            .into(thumbnail);
                }
                break;
        }

        if (galleryItem != null && listener != null) {
            galleryItem.setOnClickListener(listener);
            galleryItem.setFocusable(true);
        }
    }

    private void setCameraButton(ImageView button) {

        IconDrawable drawable = IconUtils.buildMenuIcon(mContext, ActivityCloudIcons.ac_icon_photo_solid);
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.gallery_camera_padding);

        button.setPadding(padding, padding, padding, padding);
        button.setImageDrawable(drawable);
        button.setBackgroundColor(Configuration.getThemeColor(mContext));
    }

    /**
     * Acts only when the context is a GalleryActivity; under any other context a thumbnail click
     * does nothing.
     */
    private void editPhoto(String path) {
        if (mContext instanceof GalleryActivity) {
            ((GalleryActivity) mContext).editPhoto(path);
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the camera button, so even a null list gives one cell.
        return mData != null ? mData.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? CAMERA_BUTTON : THUMBNAIL;
    }

    private String getPhotoPath(int position) {
        // Position 0 and positions outside the list give an empty string, which onBindViewHolder
        // treats as nothing to show; with 3 paths, position 2 reads index 1.
        if (mData != null && position > 0 && position < getItemCount()) {
            return mData.get(position - 1);
        } else {
            return "";
        }
    }

    /**
     * Follows the same rule as editPhoto: the camera click is passed on only to a GalleryActivity
     * context.
     */
    private void takePhoto() {
        if (mContext instanceof GalleryActivity) {
            ((GalleryActivity) mContext).takePhoto();
        }
    }

    /**
     * Keeps the view type from creation so binding can choose the camera or thumbnail branch. The
     * two child views are null when the inflated item lacks those ids, and the null checks in
     * onBindViewHolder allow for that.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        int viewType;
        View galleryItem;
        ImageView thumbnail;

        public ViewHolder(View item, int viewType) {
            super(item);

            this.viewType = viewType;

            if(item != null) {
                galleryItem = item.findViewById(R.id.gallery_item);
                thumbnail = (ImageView) item.findViewById(R.id.gallery_thumbnail);
            }
        }
    }
}
