/*
 * Lists the device's camera images as square thumbnails and hands a tapped photo's path to the
 * hosting PhotoSourceActivity for editing. The fragment is itself the grid's data adapter:
 * loadGallery replaces the path list and tells the grid to rebind. Loading is tied to tab entry
 * and start. When resumed, onEnter asks for read-storage permission at once; otherwise it sets a
 * flag so the next onStart asks instead, and without the flag onStart loads directly. Permission
 * is requested only on API 16 and up, and older devices load at once.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import pelvirel.iconify.fonts.ActivityCloudIcons;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.ReadExternalStorage;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.PhotoSourceActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.BackActionBar;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.PermissionWidget;
import com.bumptech.glide.Glide;

import java.util.List;

import shadow.activenetwork.grid.SquareGridLayout;
import shadow.activenetwork.tab.TabPage;

public class PhotoSourceGalleryFragment extends Fragment implements TabPage,SquareGridLayout.GridDataAdapter<PhotoSourceGalleryFragment.GalleryVH>{
    private static final String TAG = PhotoSourceGalleryFragment.class.getSimpleName();
    /**
     * Null until the first load; getItemCount treats null as zero items.
     */
    private List<String> mGalleryPathData;
    private SquareGridLayout mGridWidget;
    /**
     * Set by onEnter when the page is entered before it is resumed, and consumed by the next
     * onStart.
     */
    private boolean mNeedsRequestPermissions;

    @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_gallery_source, container, false);
    }

    @Override public void onViewCreated(final View view, final Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        mGridWidget = view.findViewById(R.id.gallery);
        // Must be set before loadGallery runs, because loadGallery notifies this grid.
        mGridWidget.setGridDataAdapter(this);

        BackActionBar actionBar = view.findViewById(R.id.back_action_bar);
        if(null != actionBar){
            actionBar.setNavigationIcon(ActivityCloudIcons.ac_icon_cross);

            Toolbar toolbar = actionBar.findViewById(R.id.toolbar);
            toolbar.setTitle(R.string.gallery_title);
        }
    }

    @Override public void onStart(){
        super.onStart();

        if(mNeedsRequestPermissions){
            requestReadStoragePermission();
        }else{
            loadGallery();
        }
    }

    private void requestReadStoragePermission(){
        // Cleared first, so the next onStart loads directly instead of asking again.
        mNeedsRequestPermissions = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Without an activity, nothing is requested or loaded.
            if (getActivity() == null) {
                return;
            }
            PermissionWidget.requestPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE,
                    granted -> {
                        // A denial loads nothing now. With the flag already cleared, the next
                        // onStart calls loadGallery directly.
                        if (granted) {
                            loadGallery();
                        }
                    });
        }else{
            loadGallery();
        }
    }

    private void loadGallery(){
        mGalleryPathData = ReadExternalStorage.getCameraImageList(getContext());
        mGridWidget.notifyDataSetChanged();
    }

    @Override public void onEnter(){
        Log.d(TAG, "onEnter");
        // Example: if the page is entered while not resumed, isResumed is false, so the flag is
        // set and the request waits for onStart. If it is entered while resumed, the request runs
        // now and the flag stays false.
        mNeedsRequestPermissions = !isResumed();
        if(isResumed()){
            requestReadStoragePermission();
        }
    }

    @Override public GalleryVH onCreateViewHolder(final ViewGroup parent, final int viewType, final int width){
        // Inflated without a parent, so the size is set explicitly: a grid cell of width w gets a
        // w by w thumbnail.
        final View view = getLayoutInflater().inflate(R.layout.gallery_thumbnail, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, width));
        return new GalleryVH(view);
    }

    @Override public void onBindViewHolder(final GalleryVH holder, final int position){
        final String photoPath = mGalleryPathData.get(position);
        // Empty or null paths are skipped, so no image is loaded and no click listener is set on
        // that holder.
        if(!TextUtils.isEmpty(photoPath)){
            Glide.with(getContext()).load(photoPath).into(holder.ivThumbnail);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("TabFragment", "GalleryFragment choose photo " + photoPath);
                    choosePhoto(photoPath);
                }
            };

            holder.galleryItem.setOnClickListener(listener);
        }
    }

    @Override public int getItemCount(){
        return mGalleryPathData == null? 0: mGalleryPathData.size();
    }

    private void choosePhoto(String photoPath) {
        // The host must be a PhotoSourceActivity, because the cast fails for any other activity. A
        // fragment with no activity does nothing.
        PhotoSourceActivity activity =
                (PhotoSourceActivity) getActivity();
        if (activity != null) {
            activity.actionEditPhoto(photoPath);
        }
    }

    static class GalleryVH extends SquareGridLayout.ViewHolder{
        ImageView ivThumbnail;
        View galleryItem;
        public GalleryVH(final View view){
            super(view);

            galleryItem = view.findViewById(R.id.gallery_item);
            ivThumbnail = view.findViewById(R.id.gallery_thumbnail);
        }
    }

    @Override public Fragment getFragment(){
        return this;
    }
}
