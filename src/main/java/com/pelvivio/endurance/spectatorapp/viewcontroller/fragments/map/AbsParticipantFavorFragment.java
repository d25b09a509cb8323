/*
 * Adds multi-select with a contextual delete action to the favorites list that its parent sets up.
 * The subclass supplies the item stream and the row layout, and createAdapter wraps them in a
 * checkable adapter. initSelectItem then watches that adapter, keeps a position-to-item map of
 * checked rows and passes the checked count to onItemSelectChanged. A count above zero opens or
 * retitles an ActionMode that uses this fragment as its callback, and zero finishes it; finishing
 * clears both the map and the adapter's checks.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import pelvirel.iconify.fonts.ActivityCloudIcons;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Module;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.HomeActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.PeopleFinderActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.common.RxCheckableAdapter;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.modules.MyFavoriteFragment;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.Checkable;
import com.jakewharton.rxbinding.support.v7.widget.RxRecyclerViewAdapter;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public abstract class AbsParticipantFavorFragment<T> extends AbsPeopleFavorFragment implements ActionMode.Callback {
    /**
     * Checked rows keyed by adapter position. Its size is the count in the action mode title, and
     * it is emptied whenever the adapter's data changes or the action mode ends.
     */
    private final Map<Integer, T> mSelectedItems = new ArrayMap<>();

    private RxCheckableAdapter<T> mAdapter;
    private ActionMode mActionMode;

    @Override
    protected void onInitCreateView(View rootView) {
        super.onInitCreateView(rootView);
        initMapButton(rootView);
        // Must come after super, because the parent's setup calls createAdapter; with mAdapter
        // still null, selectedItemCount returns an empty stream and selection is never tracked.
        initSelectItem();
    }

    @Override
    protected void initEmptyView(View emptyView) {
        // findViewById in the parent returns null when the layout has no empty view, and that null
        // arrives here.
        if (emptyView == null) {
            return;
        }
        TextView textView = emptyView.findViewById(R.id.empty_description);
        textView.setText(R.string.participant_empty_description);

        textView = emptyView.findViewById(R.id.empty_summary);
        textView.setText(R.string.participant_empty_summary);

        Button button = emptyView.findViewById(R.id.empty_find);
        button.setVisibility(View.VISIBLE);
        button.setTextColor(ConfigurationManager.getFontColor());
        button.setBackgroundColor(ConfigurationManager.getThemeColor());
        button.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), PeopleFinderActivity.class);
            // Started from the fragment, so the result returns to this fragment's onActivityResult
            // under MyFavoriteFragment.REQUEST_ADD.
            startActivityForResult(intent, MyFavoriteFragment.REQUEST_ADD);
        });
    }

    private void initMapButton(View rootView) {
        View mapButton = rootView.findViewById(R.id.map_button);
        if (mapButton == null) {
            return;
        }
        mapButton.setVisibility(View.VISIBLE);
        mapButton.setOnClickListener(v -> {
            Context context = getContext();
            // The click can arrive after the fragment has detached, and getContext is then null.
            if (context == null) {
                return;
            }
            Intent intent = new Intent(context, HomeActivity.class);
            intent.putExtra(HomeActivity.EXTRA_MODULE, Module.COURSE_MAP);
            // CLEAR_TOP closes the activities above an existing HomeActivity in the task instead
            // of stacking another on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        });
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        mAdapter = new RxCheckableAdapter<>(createDataSource(), getItemLayout());
        return mAdapter;
    }

    protected abstract Observable<List<T>> createDataSource();

    protected abstract int getItemLayout();

    protected void initSelectItem() {
        selectedItemCount()
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        onItemSelectChanged(integer);
                    }
                });
    }

    /*
     * 删除选中的项
     * */
    protected abstract void deleteSelectedItem(Collection<T> selected);

    protected void onItemSelectChanged(Integer integer) {
        if (integer > 0) {
            if (mActionMode == null) {
                // Started only on the first checked row; later counts just retitle the running
                // mode. startActionMode may return null, hence the check below.
                mActionMode = mRecyclerView.startActionMode(this);
            }
            String title = getString(R.string.selected, String.valueOf(integer));

            if (mActionMode != null) {
                mActionMode.setTitle(title);
            }

        } else {
            if (mActionMode != null) {
                // Finishing triggers onDestroyActionMode, which nulls mActionMode and clears every
                // check.
                mActionMode.finish();
            }
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.edit_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.delete);
        menuItem.setIcon(IconUtils.buildMenuIcon(getContext(), ActivityCloudIcons.ac_icon_trash, Color.WHITE));
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The menu never changes after creation, so there is nothing to refresh.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.delete) {
            // values() is a live view of the map. The mode.finish below leads to clearSelected,
            // which empties it, so deleteSelectedItem must use or copy the items before it
            // returns.
            Collection<T> list = mSelectedItems.values();
            deleteSelectedItem(list);
        }

        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mActionMode = null;
        clearSelected();
    }


    private Observable<Integer> selectedItemCount() {
        if (mAdapter == null) {
            return Observable.empty();
        }
        // dataChanges emits the adapter on subscribe and after every data change. Each emission
        // drops the selection and finishes the mode, since the position keys may no longer match
        // the rows. switchMap then restarts counting on the adapter's item changes until the
        // fragment is destroyed.
        return adapterChanges(mAdapter)
                .doOnNext(new Action1<RxCheckableAdapter<T>>() {
                    @Override
                    public void call(RxCheckableAdapter<T> adapter) {
                        clearActionMode();
                    }
                })
                .switchMap(new Func1<RxCheckableAdapter<T>, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(RxCheckableAdapter<T> adapter) {
                        return selectedItemCount(adapter);
                    }
                })
                .compose(this.<Integer>bindUntilEvent(FragmentEvent.DESTROY));
    }

    protected Observable<Integer> selectedItemCount(RxCheckableAdapter<T> adapter) {
        return adapter
                .itemDataChanges()
                .map(new Func1<Pair<Integer, Checkable<T>>, Integer>() {
                    @Override
                    public Integer call(Pair<Integer, Checkable<T>> pair) {
                        // The map is updated first, so the returned count includes this change;
                        // for example, checking rows 2 and 5 gives 2, and unchecking row 2 then
                        // gives 1.
                        onItemDataChange(pair.first, pair.second);
                        return selectedCount();
                    }
                });
    }

    protected int selectedCount() {
        return mSelectedItems.values().size();
    }

    protected <U extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder>> Observable<U> adapterChanges(U adapter) {
        return RxRecyclerViewAdapter.dataChanges(adapter).compose(this.bindUntilEvent(FragmentEvent.DESTROY));
    }

    protected void clearActionMode() {
        // The map is emptied directly, and then a zero count finishes any running mode; with no
        // mode running, nothing else happens.
        mSelectedItems.clear();
        onItemSelectChanged(0);
    }

    protected void clearSelected() {
        // With no adapter yet, nothing is cleared, not even the map.
        if (mAdapter != null) {
            mAdapter.clearSelected();
            mSelectedItems.clear();
        }
    }

    private void onItemDataChange(int position, Checkable<T> item) {
        // Negative positions and null items leave the map unchanged.
        if (position < 0 || item == null) {
            return;
        }

        if (item.isChecked()) {
            mSelectedItems.put(position, item.getInfo());
        } else {
            mSelectedItems.remove(position);
        }
    }

    public boolean isInActionMode() {
        return mActionMode != null;
    }

    @Override
    protected int getContentView() {
        // The layout must provide favorite_list for the parent; empty_view, map_button and the map
        // containers are each optional.
        return R.layout.fragment_people_my_favor;
    }
}
