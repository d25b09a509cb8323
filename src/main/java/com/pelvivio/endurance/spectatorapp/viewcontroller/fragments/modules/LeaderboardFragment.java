/*
 * Shows an event leaderboard as a pager of location pages with sliding tabs, driven by a route
 * picker in the dropdown title and a division filter bar. loadLeaderBoard fetches the routes,
 * keeps them in mRoutes and fills the dropdown with route names, marking the saved display route.
 * Picking a name in refreshUI saves that route, drops a saved division filter that the route no
 * longer has, and builds a new pager adapter from the route's locations. The adapter subscribes to
 * a list source and calls notifyDataSetChanged when data arrives. The fragment's DataSetObserver
 * then runs bindPager, which restores the saved split, attaches the tabs and saves each selected
 * page as the display split.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.modules;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import pelvirel.iconify.fonts.ActivityCloudIcons;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Module;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.LeaderBoardManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.DivisionsEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.RoutesEntity;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.pelvivio.endurance.spectatorapp.utils.StringUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.ModuleActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.DropDownTitleView;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.SlidingTabLayout;
import com.jakewharton.rxbinding.support.v4.view.RxViewPager;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class LeaderboardFragment extends ModuleFragment {
    private ViewPager mPager;
    private SlidingTabLayout mTabs;
    private LeaderBoardPagerAdapter mAdapter;
    private DataSetObserver mAdapterObserver;
    private View mEmptyView;
    private View mFilterBar;
    private TextView mStageView;
    private DropDownTitleView mDropDownView;

    /**
     * Routes from the last loadRoutes emission; refreshUI resolves a picked name against this
     * list, so a pick made before routes arrive finds nothing.
     */
    private List<RoutesEntity> mRoutes;
    /**
     * Route currently shown; the saved division filter is read and written per this route.
     */
    private RoutesEntity mDisplayRoute;
    /**
     * Index chosen in the filter dialog; -1 means no choice, and it is reset each time the dialog
     * opens.
     */
    private int mFilterSelectedIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requests an options menu so onCreateOptionsMenu can add the favorites item.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.leader_board_menu, menu);
        MenuItem item = menu.findItem(R.id.view_people);
        // If the layout has no view_people item there is nothing to restyle, so the inflated menu
        // is left as is.
        if (item == null) {
            return;
        }

        item.setIcon(IconUtils.buildMenuIcon(ActivityCloudIcons.ac_icon_add_friend_stroke));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Null items and every item other than view_people go to the superclass.
        if (item == null || R.id.view_people != item.getItemId()) {
            return super.onOptionsItemSelected(item);
        }

        // Opens ModuleActivity on the favorites module instead of switching content inside this
        // fragment.
        Intent favorites = new Intent(getContext(), ModuleActivity.class);
        favorites.putExtra(ModuleActivity.EXTRA_MODULE, Module.MY_FAVORITE);
        this.startActivity(favorites);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_leader_board, container, false);
        // Views are created before loading starts, so the dropdown and pager exist when data comes
        // back.
        initUI(root);
        loadLeaderBoard();

        return root;
    }

    private void initUI(View root) {
        initCourseTitleBar(root);
        initEmptyView(root);
        initFilterBar(root);
        initPager(root);
        initTabs(root);
        initStageBar(root);
    }

    private void initCourseTitleBar(View root) {
        mDropDownView = (DropDownTitleView) root.findViewById(R.id.dropdown_title_view);
        // The shadow is a scrim shown while the dropdown is open; tapping it toggles the dropdown
        // closed.
        final View shadow = root.findViewById(R.id.leader_board_shadow);
        if (shadow != null) {
            shadow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDropDownView != null) {
                        mDropDownView.toggle();
                    }
                }
            });
        }

        if (mDropDownView != null) {
            mDropDownView.setOnDropDownListener(new DropDownTitleView.OnDropDownListener() {
                @Override
                public void onExpandDropDown() {
                    if (shadow != null) {
                        shadow.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onContractDropDown() {
                    if (shadow != null) {
                        shadow.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onSelect(String name) {
                    // Picking a route name is what rebuilds the filter bar and the pager.
                    refreshUI(name);
                }
            });
        }
    }

    /**
     * A name that matches no route, or a pick made while mRoutes is still unset, yields null and
     * leaves the current content unchanged.
     */
    private void refreshUI(String name) {
        mDisplayRoute = LeaderBoardManager.loadRoute(name, mRoutes);
        if (mDisplayRoute == null) {
            return;
        }

        // Saving the route updates the display-route stream that the filter chip in initFilterBar
        // listens to.
        LeaderBoardManager.saveDisplayRoute(mDisplayRoute);
        showFilterBar(mDisplayRoute.getDivisions());
        showLocations(mDisplayRoute.getLocations());
    }

    /**
     * The bar is shown only when the route has divisions; then a saved filter whose id matches
     * none of them is cleared, e.g. saved id 5 with division ids 3 and 4 finds no match and saves
     * null.
     */
    private void showFilterBar(List<DivisionsEntity> data) {
        if (mFilterBar == null) {
            return;
        }

        if (data != null && !data.isEmpty()) {
            mFilterBar.setVisibility(View.VISIBLE);
        } else {
            mFilterBar.setVisibility(View.GONE);
        }

        // update Filters
        // check last selected filter is exists
        DivisionsEntity lastFilter = LeaderBoardManager.getCheckedFilter(mDisplayRoute);
        // No saved filter, or one without an id, leaves nothing to check.
        if (lastFilter == null) {
            return;
        }

        Long lastId = lastFilter.getId();
        if (lastId == null) {
            return;
        }

        boolean exists = false;
        // A null data list is treated as empty, so a saved filter with an id is cleared for the
        // route.
        for (DivisionsEntity entity : data == null ? new ArrayList<DivisionsEntity>() : data) {
            if (entity == null) {
                continue;
            }

            Long id = entity.getId();
            if (id == null) {
                continue;
            }

            // Ids are boxed Longs, so they are compared by long value rather than by reference.
            if (id.longValue() == lastId.longValue()) {
                exists = true;
                break;
            }
        }

        if (!exists) {
            LeaderBoardManager.saveCheckedFilter(mDisplayRoute, null);
        }
    }

    private void showLocations(List<RoutesEntity.LocationsEntity> locations) {
        // Each route gets a new adapter; if no fragment manager is available this is null and the
        // pager is given no adapter.
        mAdapter = createPagerAdapter(locations);
        if (mPager != null) {
            try {
                // An exception from setAdapter is only logged, so the observer is still registered
                // below.
                mPager.setAdapter(mAdapter);
            } catch (Exception e) {
                Log.d("Load board", "adapter", e);
            }
        }

        // Registered after the adapter's list source has been subscribed; its data is delivered
        // through the main-thread scheduler and then triggers bindPager through this observer.
        initDisplaySplit();
    }

    private void initEmptyView(View root) {
        mEmptyView = root.findViewById(R.id.empty_view);
        // Hidden until bindPager finds the adapter has no pages.
        mEmptyView.setVisibility(View.GONE);
        TextView description = (TextView) mEmptyView.findViewById(R.id.empty_description);
        description.setText(R.string.leaderboard_unavaliable_msg);
    }

    private void initFilterBar(View root) {
        mFilterBar = root.findViewById(R.id.leader_board_filter_bar);
        if (mFilterBar == null) {
            return;
        }

        // The filter chip shows the active division; tapping it clears the saved filter for the
        // shown route.
        final View item = mFilterBar.findViewById(R.id.leader_board_filter_item);
        setFilterItemStyle(item);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeaderBoardManager.saveCheckedFilter(mDisplayRoute, null);
            }
        });

        final TextView title = (TextView) item.findViewById(R.id.leader_board_filter_title);
        // switchMap follows the checked filter of whichever route is currently displayed, dropping
        // the previous route's filter stream, and the chain is bound until DESTROY.
        LeaderBoardManager.loadDisplayRoute()
                          .switchMap(new Func1<RoutesEntity, Observable<DivisionsEntity>>() {
                              @Override
                              public Observable<DivisionsEntity> call(RoutesEntity entity) {
                                  return LeaderBoardManager.loadCheckedFilter(entity);
                              }
                          })
                          .compose(bindUntilEvent(FragmentEvent.DESTROY))
                          .subscribe(new Observer<DivisionsEntity>() {
                              @Override
                              public void onCompleted() {

                              }

                              @Override
                              public void onError(Throwable e) {

                              }

                              @Override
                              public void onNext(DivisionsEntity entity) {
                                  // A null emission leaves the chip as it is; a filter with a null
                                  // id hides it; otherwise the chip shows the division name.
                                  if (entity == null) {
                                      return;
                                  }

                                  if (entity.getId() == null) {
                                      item.setVisibility(View.GONE);
                                  } else {
                                      item.setVisibility(View.VISIBLE);
                                      if (title != null) {
                                          title.setText(entity.getName());
                                      }
                                  }
                              }
                          });

        View edit = root.findViewById(R.id.leader_board_filters_edit);
        // The edit control opens the single-choice filter dialog.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });
    }

    /**
     * Dialog choices come from the displayed route's divisions, and the saved filter is
     * preselected by matching ids.
     */
    private void showFilterDialog() {
        RoutesEntity entity = LeaderBoardManager.getDisplayRoute();
        if (entity == null) {
            return;
        }

        final List<DivisionsEntity> filters = entity.getDivisions();
        if (filters == null || filters.isEmpty()) {
            return; // no filter entries.
        }

        // With no saved filter, or no id match, the dialog opens with nothing preselected.
        mFilterSelectedIndex = -1;
        DivisionsEntity checkedFilter = LeaderBoardManager.getCheckedFilter(mDisplayRoute);
        final String[] items = new String[filters.size()];
        for (int i = 0; i < items.length; i++) {
            DivisionsEntity item = filters.get(i);
            // A null division leaves a null slot, so array positions stay aligned with filters and
            // which maps straight to filters.get(which).
            if (item == null) {
                continue;
            }

            items[i] = item.getName();
            if (checkedFilter == null) {
                continue;
            }

            Long itemId = item.getId();
            Long checkedId = checkedFilter.getId();
            if (itemId == null
                    || checkedId == null) {
                continue;
            }

            // E.g. division ids 7 and 9 with saved filter 9 preselect index 1.
            if (itemId.longValue() == checkedId.longValue()) {
                mFilterSelectedIndex = i;
            }
        }

        String title = StringUtils.capitalize(getString(R.string.filters));
        new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle)
                .setTitle(title)
                .setSingleChoiceItems(items, mFilterSelectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping a row only records the index; nothing is saved until OK.
                        mFilterSelectedIndex = which;
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK with no row chosen (-1) saves nothing.
                        if (mFilterSelectedIndex < 0
                                || mFilterSelectedIndex >= filters.size()) {
                            return;
                        }

                        LeaderBoardManager.saveCheckedFilter(mDisplayRoute, filters.get(mFilterSelectedIndex));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mFilterSelectedIndex = -1;
                    }
                })
                .show();
    }

    /**
     * Gives the filter chip a white rounded rectangle with a border, using sizes and color from
     * resources, and zero padding.
     */
    private void setFilterItemStyle(View root) {
        if (root == null) {
            return;
        }

        Resources resource = getResources();
        float radius = resource.getDimension(R.dimen.leader_board_filter_item_radius);
        int border_size = resource.getDimensionPixelSize(R.dimen.leader_board_filter_item_border_size);
        int border_color = getContext().getResources().getColor(R.color.leader_board_filter_item_border_color);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setStroke(border_size, border_color);
        drawable.setColor(0xFFFFFFFF);
        root.setBackgroundDrawable(drawable);
        root.setPadding(0, 0, 0, 0);
    }

    private void initStageBar(View root) {
        mStageView = (TextView) root.findViewById(R.id.leader_board_stage);
        if (mStageView == null) {
            return;
        }

        // The stage bar takes the event's theme and font colors.
        mStageView.setBackgroundColor(ConfigurationManager.getThemeColor());
        mStageView.setTextColor(ConfigurationManager.getFontColor());
    }

    private void initPager(View root) {
        mPager = (ViewPager) root.findViewById(R.id.leader_board_pager);
    }

    private void initDisplaySplit() {
        if (mAdapter == null) {
            return;
        }

        // Each change to the adapter data rebinds the tabs and pager.
        mAdapterObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                bindPager();
            }
        };

        mAdapter.registerDataSetObserver(mAdapterObserver);
    }

    private void initTabs(View root) {
        mTabs = (SlidingTabLayout) root.findViewById(R.id.leader_board_tabs);
        if (mTabs == null) {
            return;
        }

        // The tab indicator uses the event theme color.
        mTabs.setIndicatorColor(ConfigurationManager.getThemeColor());
    }

    /**
     * Runs on every adapter data change; without both tabs and pager there is nothing to bind.
     */
    private void bindPager() {
        if (mTabs == null || mPager == null) {
            return;
        }

        if (mAdapter != null) {
            if (mEmptyView != null) {
                // The empty view shows exactly when there are no pages.
                mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }

            // set current item
            RoutesEntity.LocationsEntity split = LeaderBoardManager.getDisplaySplit();
            // Restores the saved split's page without animation; a split that is not found (-1)
            // leaves the pager where it is.
            int position = mAdapter.getItemPosition(split);
            if (position >= 0 && position < mAdapter.getCount()) {
                mPager.setCurrentItem(position, false);
            }
            // Tabs get equal widths only for fewer than 7 pages, e.g. 6 pages are equal and 7 are
            // not.
            mTabs.setTabSpaceEqual(mAdapter.getCount() < 7 ? true : false);
        }
        mTabs.setViewPager(mPager);
        mTabs.setCurrentTab(mPager.getCurrentItem());

        // set callback
        RxViewPager.pageSelections(mPager)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .map(new Func1<Integer, RoutesEntity.LocationsEntity>() {
                    @Override
                    public RoutesEntity.LocationsEntity call(Integer position) {
                        // Null positions or a missing adapter give a null split, which
                        // showStageName ignores.
                        return position == null || mAdapter == null ? null : mAdapter.getSplit(position);
                    }
                })
                .onErrorReturn(new Func1<Throwable, RoutesEntity.LocationsEntity>() {
                    @Override
                    public RoutesEntity.LocationsEntity call(Throwable throwable) {
                        return null;
                    }
                })
                .doOnNext(new Action1<RoutesEntity.LocationsEntity>() {
                    @Override
                    public void call(RoutesEntity.LocationsEntity split) {
                        showStageName(split);
                    }
                })
                .subscribe(LeaderBoardManager.saveDisplaySplit());
    }

    /**
     * Needs a split, a stage and a name resource other than -1; the stage view is made visible the
     * first time a name is set.
     */
    private void showStageName(RoutesEntity.LocationsEntity split) {
        if (split == null
                || mStageView == null) {
            return;
        }

        ParticipantEntity.SplitsEntity.StageEntity stage = split.getStage();
        if (stage == null) {
            return;
        }

        int resId = stage.getNameResource();
        if (resId == -1) {
            return;
        }

        mStageView.setText(resId);
        if (mStageView.isShown()) {
            return;
        }

        mStageView.setVisibility(View.VISIBLE);
    }

    private LeaderBoardPagerAdapter createPagerAdapter(List<RoutesEntity.LocationsEntity> locations) {
        // The child manager nests page fragments in this fragment; the host's manager is a
        // fallback, and with neither no adapter is built.
        FragmentManager fm = getChildFragmentManager();
        if (fm == null) {
            fm = getFragmentManager();
        }

        return fm == null ? null : new LeaderBoardPagerAdapter(fm, createDataSource(locations));
    }

    /**
     * Emits one list of locations with the first dropped, e.g. Start, 5K, 10K, Finish gives pages
     * 5K, 10K, Finish; a null list gives an empty list.
     */
    private Observable<List<RoutesEntity.LocationsEntity>> createDataSource(List<RoutesEntity.LocationsEntity> locations) {
        return Observable.from(locations == null ? new ArrayList<RoutesEntity.LocationsEntity>() : locations)
                .skip(1)
                .toList();
    }

    /**
     * Route loading shows progress and stops at DESTROY.
     */
    private Observable<List<RoutesEntity>> loadRoutesSource() {
        return addProgress(LeaderBoardManager.loadRoutes())
           .compose(bindUntilEvent(FragmentEvent.DESTROY));
    }

    private void loadLeaderBoard() {
        // The saved route is read once, before loading, and is used to mark which dropdown entry
        // is checked.
        final RoutesEntity route = LeaderBoardManager.getDisplayRoute();
        loadRoutesSource()
           .doOnNext(new Action1<List<RoutesEntity>>() {
               @Override
               public void call(List<RoutesEntity> routes) {
                   // Routes are stored here so a later dropdown pick can be resolved by refreshUI.
                   mRoutes = routes;
               }
           })
           .flatMapIterable(new Func1<List<RoutesEntity>, Iterable<RoutesEntity>>() {
               @Override
               public Iterable<RoutesEntity> call(List<RoutesEntity> routes) {
                   return routes;
               }
           })
           .map(new Func1<RoutesEntity, Pair<String, Boolean>>() {
               @Override
               public Pair<String, Boolean> call(RoutesEntity entity) {
                   // Each route becomes a name and checked pair; checked is true when its route id
                   // equals the saved route's.
                   boolean checked = entity != null
                           && route != null
                           && entity.getRouteId() == route.getRouteId();
                   return new Pair<>(entity.getName(), checked);
               }
           })
           .toList()
           .observeOn(AndroidSchedulers.mainThread())
           .subscribe(new Observer<List<Pair<String, Boolean>>>() {
               @Override
               public void onCompleted() {

               }

               @Override
               public void onError(Throwable e) {

               }

               @Override
               public void onNext(List<Pair<String, Boolean>> datas) {
                   if (mDropDownView != null) {
                       mDropDownView.setData(datas);
                   }
               }
           });
    }

    @Override
    public void onDestroyView() {
        try {
            // Unregistering stops data changes from calling bindPager on destroyed views; any
            // failure is only logged.
            if (mAdapter != null && mAdapterObserver != null) {
                mAdapter.unregisterDataSetObserver(mAdapterObserver);
            }
        } catch (Exception e) {
            Log.d("Leader Board", "destroy error", e);
        }

        super.onDestroyView();
    }

    /**
     * Pages come from a subscribed list source; each emission replaces the list and notifies
     * observers, and the class is static so it holds no reference to the fragment.
     */
    private static class LeaderBoardPagerAdapter extends FragmentStatePagerAdapter
            implements Observer<List<RoutesEntity.LocationsEntity>> {
        private List <RoutesEntity.LocationsEntity> mData;
        private Subscription mSubscription;
        private FragmentManager mFm;

        public LeaderBoardPagerAdapter(FragmentManager fm) {
            this(fm, null);
        }

        public LeaderBoardPagerAdapter(FragmentManager fm, Observable<List<RoutesEntity.LocationsEntity>> source) {
            super(fm);
            mFm = fm;
            setDataSource(source);
        }

        /**
         * A null source is ignored and the current data stays; otherwise the data is cleared and
         * the old subscription dropped so only the new source writes to the list.
         */
        public void setDataSource(Observable<List<RoutesEntity.LocationsEntity>> source) {
            if (source == null) {
                return;
            }

            clearDataSource();
            mSubscription = source.observeOn(AndroidSchedulers.mainThread()).subscribe(this);
        }

        private void setData(List<RoutesEntity.LocationsEntity> data) {
            mData = data;
            notifyDataSetChanged();
        }

        private void clearDataSource() {
            // Clearing notifies observers with zero pages before the old subscription is ended.
            setData(null);
            if (mSubscription == null || mSubscription.isUnsubscribed()) {
                return;
            }

            mSubscription.unsubscribe();
            mSubscription = null;
        }

        /**
         * Returns null past the end or before data arrives; getPageTitle turns that into an empty
         * title.
         */
        public RoutesEntity.LocationsEntity getSplit(int position) {
            if (mData == null || position >= mData.size()) {
                return null;
            }

            return mData.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            RoutesEntity.LocationsEntity split = getSplit(position);
            return split == null ? "" : split.getName();
        }

        @Override
        public Fragment getItem(int position) {
            // The split may be null when the position is past the loaded data.
            return LeaderBoardManager.createLeaderBoardPagerItemFragment(getSplit(position));
        }

        /**
         * Overloads the Object version by parameter type, so only direct calls with a split land
         * here; returns the first index whose id equals the split's id, or -1.
         */
        public int getItemPosition(RoutesEntity.LocationsEntity split) {
            if (split == null || mData == null || mData.isEmpty()) {
                return -1;
            }

            for (int i = 0; i < mData.size(); i++) {
                RoutesEntity.LocationsEntity item = mData.get(i);
                if (item == null) {
                    continue;
                }

                if (item.getId() == split.getId()) {
                    return i;
                }
            }

            return -1;
        }

        @Override
        public int getCount() {
            // Zero until the source delivers data.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(List<RoutesEntity.LocationsEntity> data) {
            // Each emission replaces the whole list and triggers the fragment's bindPager through
            // the registered observer.
            setData(data);
        }
    }
}
