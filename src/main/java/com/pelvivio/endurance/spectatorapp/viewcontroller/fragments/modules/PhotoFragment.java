/*
 * A tabless pager of photo galleries. getViewPagerHandler supplies a single untitled
 * GalleryPagerItem2Fragment page. getViewPagerHandlerBackup instead reads hash tags from the
 * "module" argument's JSON and builds one page per tag, setting mShowNoPhotos when there are none.
 * addNoPhotoView and removeNoPhotoView use that flag to add or remove a "no photos" overlay in the
 * parent of this fragment's view. onStart applies the overlay and onDestroyView removes it.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.modules;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;
import com.pelvivio.endurance.spectatorapp.utils.StorageUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.GalleryPagerItem2Fragment;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.PagerTabsFragment;
import com.blunderer.materialdesignlibrary.handlers.ViewPagerHandler;
import com.google.gson.Gson;

import java.util.List;

public class PhotoFragment extends PagerTabsFragment {
    /**
     * Argument key under which each gallery page receives its hash tag.
     */
    public static final String HASH_TAG = "hash_tag";
    /**
     * Set true only by getViewPagerHandlerBackup when the module lists no hash tags.
     */
    private boolean mShowNoPhotos = false;

    @Override
    public ViewPagerHandler getViewPagerHandler() {
        ViewPagerHandler viewPagerHandler = new ViewPagerHandler(getActivity());
        viewPagerHandler.addPage("", new GalleryPagerItem2Fragment());
        return viewPagerHandler;
    }

    private ViewPagerHandler getViewPagerHandlerBackup(){
        ViewPagerHandler viewPagerHandler = new ViewPagerHandler(getActivity());

        Bundle arguments = getArguments();
        // The "module" argument is a JSON ModulesEntity; its params carry the hash tags.
        String module = arguments.getString("module");
        Gson gson = StorageUtils.getDefaultGson();
        ConfigEntity.ModulesEntity.ParamsEntity moduleParams = gson.fromJson(
                module, ConfigEntity.ModulesEntity.class).getParams();

        List<String> hashTags = moduleParams.getHashTag();

        // A null or empty list raises the flag. Otherwise each tag becomes a page titled with that
        // tag: ["a","b"] gives two pages, each with its own hash_tag argument.
        if(hashTags == null || hashTags.isEmpty()){
            mShowNoPhotos = true;
        }else {
            for (String tag : hashTags) {
                Fragment fragment = new GalleryPagerItem2Fragment();
                Bundle bundle = new Bundle();
                bundle.putString(PhotoFragment.HASH_TAG, tag);
                fragment.setArguments(bundle);
                viewPagerHandler.addPage(tag, fragment);
            }
        }
        // This does nothing until the view is attached to a parent, which is why onStart calls it
        // again.
        addNoPhotoView();

        return viewPagerHandler;
    }

    @Override
    public void onStart() {
        super.onStart();
        addNoPhotoView();
    }

    @Override
    public void onDestroyView() {
        removeNoPhotoView();
        super.onDestroyView();
    }

    private void addNoPhotoView(){
        // The overlay is placed in the parent, beside this fragment's view, so both the view and
        // its parent must exist.
        if(getView() == null || getView().getParent() == null){
            return;
        }

        ViewGroup parent = (ViewGroup) getView().getParent();
        // Looking the overlay up by id keeps repeated onStart calls from adding duplicates.
        View view = parent.findViewById(R.id.no_photo_view);

        if(mShowNoPhotos){
            if(view == null){
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.layout_not_photo_view, null, false);
                view.setId(R.id.no_photo_view);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );

                // Full width and vertically centred in the parent.
                layoutParams.gravity = Gravity.CENTER_VERTICAL;

                parent.addView(view, layoutParams);
            }
        }else{
            // When the flag is off, any overlay left from earlier is removed.
            parent.removeView(view);
        }
    }

    private void removeNoPhotoView(){
        // Removal happens only while the flag is set and the view is still attached.
        if(!mShowNoPhotos || getView() == null || getView().getParent() == null){
            return;
        }
        ViewGroup parent = (ViewGroup) getView().getParent();
        View view = parent.findViewById(R.id.no_photo_view);
        if(view != null){
            parent.removeView(view);
        }
    }

    @Override
    protected boolean isShowTabs() {
        return false;
    }
}
