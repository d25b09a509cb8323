/*
 * Base for favourite-participant list pages that let the user multi-select rows and delete them
 * through a contextual action mode. A subclass supplies the row data stream, the row layout and
 * the delete action, and createAdapter wraps the stream in a checkable adapter. Once the view is
 * built, check events from that adapter update mSelectedItems, and the resulting count starts,
 * retitles or finishes the action mode; ending the mode clears the selection again. Any change to
 * the adapter's data drops the whole selection first. The page also opens the course map, offers a
 * people finder when the list is empty, streams participant tracks while started and reports KML
 * download status for the default course.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import pelvirel.iconify.fonts.ActivityCloudIcons;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Module;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.TrackManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;
import com.pelvivio.endurance.spectatorapp.task.KmlDownloadQueue;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.HomeActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.PeopleFinderActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.common.RxCheckableAdapter;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.common.BasePeopleFavorFragment;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.modules.MyFavoriteFragment;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.Checkable;
import com.jakewharton.rxbinding.support.v7.widget.RxRecyclerViewAdapter;
import com.trello.rxlifecycle.android.FragmentEvent;

import event.module.map.GeolocationMarkerOptions;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public abstract class RxParticipantFavorFragment<T> extends BasePeopleFavorFragment implements ActionMode.Callback{
    private RxCheckableAdapter<T> mAdapter;
    /**
     * Checked rows, keyed by the id the adapter reports. This map is what the delete action
     * receives and what the action-mode title counts.
     */
    private final Map<Integer, T> mSelectedItems = new ArrayMap<>();
    private ActionMode mActionMode;

    @Override protected void initUI(View root){
        super.initUI(root);
        View btnToMap = root.findViewById(R.id.map_button);
        // Layouts without a map button skip the map shortcut.
        if(btnToMap == null){
            return;
        }

        btnToMap.setVisibility(View.VISIBLE);
        btnToMap.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view){
                Context context = getContext();
                if(context == null){
                    return;
                }

                Intent intent = new Intent(context, HomeActivity.class);
                intent.putExtra(HomeActivity.EXTRA_MODULE, Module.COURSE_MAP);
                // CLEAR_TOP returns to an existing HomeActivity in the task and closes the
                // activities above it, instead of stacking a new one on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
    }

    @Override protected void initEmptyView(View rootView){
        if(rootView == null){
            return;
        }

        TextView description = rootView.findViewById(R.id.empty_description);
        description.setText(R.string.participant_empty_description);

        TextView summary = rootView.findViewById(R.id.empty_summary);
        summary.setText(R.string.participant_empty_summary);

        Button findMore = rootView.findViewById(R.id.empty_find);
        findMore.setVisibility(View.VISIBLE);
        findMore.setTextColor(ConfigurationManager.getFontColor());
        findMore.setBackgroundColor(ConfigurationManager.getThemeColor());
        findMore.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view){
                // The result comes back under MyFavoriteFragment.REQUEST_ADD, so the handler for
                // that code also handles participants added from here.
                startActivityForResult(new Intent(getContext(), PeopleFinderActivity.class), MyFavoriteFragment.REQUEST_ADD);
            }
        });
    }

    @Override protected List<InputStream> getDefaultKml(){
        final List<InputStream> kmlList = ConfigurationManager.loadKml();
        // Only the first configured KML stream is used; with none, the result is an empty list.
        if(kmlList.size() > 0){
            return Arrays.asList(kmlList.get(0));
        }

        return new ArrayList<>();
    }

    @Override protected Observable<Map<String, GeolocationMarkerOptions>> trackDataSource(){
        // The immediate START makes tracking begin as soon as the stream is subscribed, without
        // waiting for the next lifecycle START.
        final Observable<FragmentEvent> firstTimeObservable = Observable.just(FragmentEvent.START);

        // Each START opens a fresh participant track stream that ends at STOP. switchMap drops any
        // earlier inner stream, and the whole chain ends at DESTROY. Example: start, stop, start
        // gives two tracking subscriptions that never overlap.
        return Observable.merge(firstTimeObservable, onLifeEvent(FragmentEvent.START))
                .switchMap(new Func1<FragmentEvent, Observable<Map<String, GeolocationMarkerOptions>>>(){
                    @Override public Observable<Map<String, GeolocationMarkerOptions>> call(final FragmentEvent fragmentEvent){
                        return bindUntilEvent(TrackManager.trackParticipantDataSource(), FragmentEvent.STOP);
                    }
                }).compose(bindUntilEvent(FragmentEvent.DESTROY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater,container,savedInstanceState);
        // selectedItemCount returns an empty stream if mAdapter is still null here, so the adapter
        // must already exist after super.onCreateView for the selection to be tracked.
        initSelectItem();
        return  rootView;
    }

    protected void initSelectItem(){
        selectedItemCount().subscribe(new Action1<Integer>(){
            @Override public void call(final Integer selectedCount){
                onItemSelectChanged(selectedCount);
            }
        });
    }

    protected void onItemSelectChanged(final Integer selectedCount){
        // Example: checking a third row gives a count of 3, which starts the mode if needed and
        // sets the title from R.string.selected with "3". Unchecking down to 0 finishes the mode.
        if(selectedCount > 0){
            if(null == mActionMode){
                mActionMode = mRecyclerView.startActionMode(this);
            }
            String title = getString(R.string.selected, String.valueOf(selectedCount));
            // startActionMode may return null. In that case the title is skipped, and the next
            // positive count tries to start the mode again.
            if (mActionMode != null) {
                mActionMode.setTitle(title);
            }
        }else if(mActionMode != null){
            mActionMode.finish();
        }
    }

    @Override public boolean onCreateActionMode(final ActionMode actionMode, final Menu menu){
        MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.edit_menu, menu);

        menu.findItem(R.id.delete).setIcon(IconUtils.buildMenuIcon(getContext(), ActivityCloudIcons.ac_icon_trash, Color.WHITE));
        return true;
    }

    @Override public boolean onPrepareActionMode(final ActionMode actionMode, final Menu menu){
        // Returning false means the menu built in onCreateActionMode is never changed afterwards.
        return false;
    }

    @Override public boolean onActionItemClicked(final ActionMode actionMode, final MenuItem menuItem){
        if(menuItem.getItemId() == R.id.delete){
            // deleteSelectedItem runs before finish(), while the selection is still filled. finish
            // then reaches onDestroyActionMode, which empties it.
            deleteSelectedItem(mSelectedItems.values());
        }

        // Any item, delete or not, ends the action mode.
        actionMode.finish();
        return true;
    }

    @Override public void onDestroyActionMode(final ActionMode actionMode){
        // Also reached through clearActionMode and the zero-count path, so ending the mode resets
        // both the adapter's checks and the map whenever an adapter exists.
        mActionMode = null;
        clearSelected();
    }

    @Override protected RecyclerView.Adapter createAdapter(){
        // Kept in a field so that selection tracking and clearSelected can reach the adapter.
        mAdapter = new RxCheckableAdapter<>(createDataSource(), getItemLayout());
        return mAdapter;
    }

    private Observable<Integer> selectedItemCount(){
        if(mAdapter == null){
            return Observable.empty();
        }else{
            // Each data change first clears the selection and the action mode. switchMap then
            // subscribes anew to item check events and drops the previous subscription.
            return adapterChanges(mAdapter)
                    .doOnNext(new Action1<RxCheckableAdapter<T>>(){
                        @Override public void call(final RxCheckableAdapter<T> adapter){
                            clearActionMode();
                        }
                    }).switchMap(new Func1<RxCheckableAdapter<T>, Observable<Integer>>(){
                        @Override public Observable<Integer> call(final RxCheckableAdapter<T> adapter){
                            return selectedItemCount(adapter);
                        }
                    }).compose(this.<Integer>bindUntilEvent(FragmentEvent.DESTROY));
        }
    }

    protected Observable<Integer> selectedItemCount(RxCheckableAdapter<T> adapter){
        // The map callback updates the selection map before reading the count, so each emitted
        // count already includes the change it came with.
        return adapter.itemDataChanges().map(new Func1<Pair<Integer, Checkable<T>>, Integer>(){
            @Override public Integer call(final Pair<Integer, Checkable<T>> checkableItem){
                onItemDataChange(checkableItem.first, checkableItem.second);
                return selectedCount();
            }
        });
    }

    protected int selectedCount(){
        return mSelectedItems.values().size();
    }

    protected <U extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder>>
    Observable<U> adapterChanges(final U adapter){
        return RxRecyclerViewAdapter.dataChanges(adapter)
                .compose(this.<U>bindUntilEvent(FragmentEvent.DESTROY));
    }

    abstract protected Observable<List<T>> createDataSource();

    protected void clearActionMode(){
        // The map is emptied before the zero count is passed on. Finishing the mode then also
        // clears the adapter's checks through onDestroyActionMode.
        mSelectedItems.clear();
        onItemSelectChanged(0);
    }

    protected void clearSelected(){
        if(mAdapter != null){
            mAdapter.clearSelected();
            mSelectedItems.clear();
        }
    }

    private void onItemDataChange(final int id, final Checkable<T> itemInfo){
        // Negative ids and null items are ignored. Because keys are ids, checking the same id
        // again overwrites the entry and is not counted twice: checking 2 and 5 gives 2, and
        // unchecking 2 then gives 1.
        if(id >= 0 && null != itemInfo){
            if(itemInfo.isChecked()){
                mSelectedItems.put(id, itemInfo.getInfo());
            }else {
                mSelectedItems.remove(id);
            }
        }
    }

    abstract protected void deleteSelectedItem(@NonNull final Collection<T> selectItemData);

    public boolean isInActionMode(){
        return mActionMode != null;
    }

    abstract protected @LayoutRes int getItemLayout();

    @Override
    protected void onKmlDownloadStatus(KmlDownloadQueue.DownloadResults result) {
        // A null result is reported through kmlNoDownloads, and nothing else is checked.
        if (result == null) {
            kmlNoDownloads();
            return;
        }
        final ConfigEntity.CourseEntity course = ConfigurationManager.loadTheDefaultCourse();
        // The status is looked up for the default course; a null status leaves the view unchanged.
        KmlDownloadQueue.Status status = getKmlStatus (course);
        if (status != null) {
            if (KmlDownloadQueue.Status.Downloading == status) {
                startKmlDownloading();
            } else if (KmlDownloadQueue.Status.Success == status) {
                kmlDownloaded();
                kmlRefreshMap();
            } else if (KmlDownloadQueue.Status.Failed == status) {
                kmlDownloadError(course);
            } else {
                kmlDownloadNotAvailable();
            }
        }
    }

    @Override
    protected @LayoutRes int getContentView() {
        return R.layout.fragment_people_map_favor_base;
    }

    @Override
    protected boolean isMapDataReady() {
        // The map counts as ready once the default course has KML.
        final ConfigEntity.CourseEntity course = ConfigurationManager.loadTheDefaultCourse();
        return hasCourseKml (course);
    }
}
