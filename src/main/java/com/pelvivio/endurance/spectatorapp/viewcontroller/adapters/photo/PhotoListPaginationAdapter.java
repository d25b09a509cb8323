/*
 * Shows event photos as a paged grid of thumbnails, using the Pagination it is given. The
 * constructor registers the photo view type with its layout and holder factory, and works out a
 * cell size from the display width. getItemViewType marks each position as either the base class's
 * load-more row or a photo. onCreateViewHolder builds photo holders at that cell size.
 * onBindViewHolder loads each photo's small image into its thumbnail.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.photo;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import arch.widget.pagination.Pagination;
import arch.widget.pagination.PaginationRecyclerViewAdapter;
import arch.widget.pagination.PaginationViewHolder;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.FileManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.PhotoEntity;

public class PhotoListPaginationAdapter extends PaginationRecyclerViewAdapter<PhotoEntity> {

    /**
     * Holder for one photo cell. A tap on the cell is reported to the base adapter as item action
     * 0.
     */
    static class PhotoViewHolder extends PaginationViewHolder<PhotoEntity> {

        static final int VIEW_TYPE = 1;

        ImageView thumbnail;

        public PhotoViewHolder(View itemView) {
            super(VIEW_TYPE, itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.instagram_thumbnail);
            itemView.setOnClickListener(v1 -> onItemActionClick(0));
        }
    }

    /**
     * Width of one grid cell in pixels: the display width split evenly across the columns.
     */
    private final int mGridSize;

    public PhotoListPaginationAdapter(Context context, int gridColumnCount, Pagination<PhotoEntity> pagination) {
        super(pagination);
        register(PhotoViewHolder.VIEW_TYPE, R.layout.instagram_thumbnail, PhotoViewHolder::new);

        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Integer division drops the remainder, so a 1080 px display with 3 columns gives 360. A
        // column count of 0 throws ArithmeticException.
        mGridSize = display.getWidth() / gridColumnCount;
    }

    @Override
    public PaginationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (PhotoViewHolder.VIEW_TYPE == viewType) {
            // Photo cells are built through the grid variant so they take the computed cell size.
            return createGridViewHolder(this, viewType, mGridSize, parent);
        }

        // Any other view type, such as the load-more row, uses the base class's normal holder
        // creation.
        return createViewHolder(this, viewType, parent);
    }

    @Override
    public void onBindViewHolder(PaginationViewHolder holder, int position) {
        int viewType = holder.getViewType();
        if (PhotoViewHolder.VIEW_TYPE == viewType) {
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            PhotoEntity entity = getItem(position);
            // getItem can return null for a position, and binding is then skipped.
            if (entity != null) {
                FileManager.loadUrl(entity.getSmallUrl()).into(viewHolder.thumbnail);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = getItemLoadMoreViewType(position);
        // A position counts as a photo unless the base class reports a load-more type for it.
        return isLoadMoreViewType(viewType) ? viewType : PhotoViewHolder.VIEW_TYPE;
    }
}
