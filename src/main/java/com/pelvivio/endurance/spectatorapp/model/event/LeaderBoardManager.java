/*
 * Fetches leaderboard data for ConfigurationManager's event id through EventService and reshapes
 * it for the screens: results into LeaderBoardItemInfo, divisions into one "Division" filter
 * group, and route locations into the split list. The selected route, split and division filter
 * are kept as object preferences whose observables let screens react to changes. The filter is
 * stored per route name, so loadResults reads the display route first, then that route's filter,
 * and sends its id with the split id.
 */
package com.pelvivio.endurance.spectatorapp.model.event;

import android.os.Bundle;
import android.text.TextUtils;

import com.pelvivio.endurance.spectatorapp.model.pojo.DivisionsEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.LeaderBoardResultEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.RoutesEntity;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.LeaderBoardPagerItemFragment;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.LeaderBoardFilterInfo;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.LeaderBoardItemInfo;
import com.f2prateek.rx.preferences.Preference;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class LeaderBoardManager {
    private static final String KEY_LEADER_BOARD_CHECKED_FILTER = "key_leader_board_checked_filter";
    private static final String KEY_LEADER_BOARD_DISPLAY_SPLIT = "key_leader_board_display_split";
    private static final String KEY_LEADER_BOARD_DISPLAY_ROUT = "key_leader_board_display_route";

    private static final String FILTER_DIVISION = "Division";
    private static final String FILTER_ITEM_ALL = "All";

    /*
    get all leaderboard results
     */
    public static Observable<List<LeaderBoardItemInfo>> loadResults(long splitId) {

        // The filter belongs to the currently displayed route; a route with no saved choice yields
        // the "All" default.
        DivisionsEntity filter = getCheckedFilter();
        Long filterId = filter.getId();

        String eventId = ConfigurationManager.loadEventId();
        String strSplitId = String.valueOf(splitId);
        // A null id stays a null argument instead of becoming the text "null"; split 12 with
        // filter id 3 becomes "12" and "3".
        String strFilterId = filterId == null ? null : String.valueOf(filterId);

        Observable<List<LeaderBoardResultEntity>> observable = EventService.getLeaderBoardResults(eventId, strSplitId, strFilterId);

        return buildLeaderBoardResults(observable);
    }

    /**
     * Each emitted list is converted element by element in order, and toList gathers the items
     * back, so an empty server list becomes an empty item list.
     */
    private static Observable<List<LeaderBoardItemInfo>> buildLeaderBoardResults(Observable<List<LeaderBoardResultEntity>> observable) {
        return observable.flatMap(new Func1<List<LeaderBoardResultEntity>, Observable<List<LeaderBoardItemInfo>>>() {
            @Override
            public Observable<List<LeaderBoardItemInfo>> call(List<LeaderBoardResultEntity> list) {
                return Observable.from(list).map(new Func1<LeaderBoardResultEntity, LeaderBoardItemInfo>() {
                    @Override
                    public LeaderBoardItemInfo call(LeaderBoardResultEntity leaderBoardResultEntity) {
                        return new LeaderBoardItemInfo(leaderBoardResultEntity);
                    }
                }).toList();
            }
        });
    }

    /*
    Load all filters
     */
    public static Observable<List<LeaderBoardFilterInfo>> loadFilters() {

        String eventId = ConfigurationManager.loadEventId();
        Observable<List<DivisionsEntity>> observable = EventService.getDivisions(eventId);
        return buildFilterInfo(observable);
    }


    /**
     * A failed division fetch is replaced by an empty list, so this stream does not fail on that
     * error. It yields one "Division" group whose first item is "All", followed by the server's
     * divisions in order.
     */
    private static Observable<List<LeaderBoardFilterInfo>> buildFilterInfo(Observable<List<DivisionsEntity>> observable) {
        return observable.onErrorReturn(new Func1<Throwable, List<DivisionsEntity>>() {
            @Override
            public List<DivisionsEntity> call(Throwable throwable) {
                return new ArrayList<DivisionsEntity>();
            }
        }).map(new Func1<List<DivisionsEntity>, List<LeaderBoardFilterInfo>>() {
            @Override
            public List<LeaderBoardFilterInfo> call(List<DivisionsEntity> divisionsEntities) {

                List<LeaderBoardFilterInfo> infoList = new ArrayList<>();
                //Division filter
                LeaderBoardFilterInfo divisionFilter = new LeaderBoardFilterInfo(FILTER_DIVISION);
                DivisionsEntity division = new DivisionsEntity(FILTER_ITEM_ALL);
                divisionFilter.addItem(division);
                divisionFilter.addItem(divisionsEntities);
                infoList.add(divisionFilter);

                return infoList;
            }
        });
    }


    /**
     * Each route name gets its own key, so route "10K" uses "key_leader_board_checked_filter_10K".
     * A null route or an empty name shares the base key. An unset key reads as an "All" division.
     */
    private static Preference<DivisionsEntity> getCheckedFilterPref(RoutesEntity route) {
        String key = KEY_LEADER_BOARD_CHECKED_FILTER;

        if (route != null) {
            String routeName = route.getName();
            if (!TextUtils.isEmpty(routeName)) {
                key += "_" + routeName;
            }
        }

        return RxPreferenceUtils.getObject(key, new DivisionsEntity(FILTER_ITEM_ALL), DivisionsEntity.class);
    }

    public static void saveCheckedFilter(RoutesEntity route, DivisionsEntity filter) {
        getCheckedFilterPref(route).set(filter);
    }

    public static DivisionsEntity getCheckedFilter() {
        return getCheckedFilter(getDisplayRoute());
    }

    public static DivisionsEntity getCheckedFilter(RoutesEntity route) {
        return getCheckedFilterPref(route).get();
    }

    public static Observable<DivisionsEntity> loadCheckedFilter(RoutesEntity route) {
        return getCheckedFilterPref(route).asObservable();
    }

    public static Observable<Void> filterChanges() {
        return filterChanges(getDisplayRoute());
    }

    /**
     * The preference observable emits its current value on subscription, so skip(1) leaves only
     * later changes. These are mapped to Void because subscribers need just the signal. The route,
     * and so the key, is fixed when this is called: a later route change is not followed.
     */
    public static Observable<Void> filterChanges(RoutesEntity route) {
        return getCheckedFilterPref(route).asObservable().skip(1).map(new Func1<DivisionsEntity, Void>() {
            @Override
            public Void call(DivisionsEntity entity) {
                return null;
            }
        });
    }

    private static Preference<RoutesEntity.LocationsEntity> getDisplaySplitPref() {
        return RxPreferenceUtils.getObject(KEY_LEADER_BOARD_DISPLAY_SPLIT, RoutesEntity.LocationsEntity.class);
    }

    public static void saveDisplaySplit(RoutesEntity.LocationsEntity entity) {
        getDisplaySplitPref().set(entity);
    }

    /**
     * Wraps saveDisplaySplit as an Action1 so it can be passed straight into an Rx chain such as
     * doOnNext.
     */
    public static Action1<RoutesEntity.LocationsEntity> saveDisplaySplit() {
        return new Action1<RoutesEntity.LocationsEntity>() {
            @Override
            public void call(RoutesEntity.LocationsEntity locations) {
                saveDisplaySplit(locations);
            }
        };
    }


    public static Observable<RoutesEntity.LocationsEntity> loadDisplaySplit() {
        return getDisplaySplitPref().asObservable();
    }


    public static RoutesEntity.LocationsEntity getDisplaySplit() {
        return getDisplaySplitPref().get();
    }

    /*
    Load all splits for leader board
   */
    public static Observable<List<ParticipantEntity.SplitsEntity>> loadSplits() {
        String eventId = ConfigurationManager.loadEventId();
        Observable<List<ParticipantEntity.SplitsEntity>> observable = EventService.getRouteLocations(eventId);
        return buildDisplaySplits(observable);
    }

    /**
     * Drops the first split of every emitted list: [A, B, C] becomes [B, C], and an empty list
     * stays empty.
     */
    private static Observable<List<ParticipantEntity.SplitsEntity>> buildDisplaySplits(Observable<List<ParticipantEntity.SplitsEntity>> observable) {
        return observable.flatMap(new Func1<List<ParticipantEntity.SplitsEntity>, Observable<List<ParticipantEntity.SplitsEntity>>>() {
            @Override
            public Observable<List<ParticipantEntity.SplitsEntity>> call(List<ParticipantEntity.SplitsEntity> splitsEntities) {
                return Observable.from(splitsEntities).skip(1).toList();
            }
        });
    }


    /**
     * The split travels as a Serializable fragment argument under KEY_DISPLAY_SPLIT, so it is
     * restored when the system recreates the fragment.
     */
    public static LeaderBoardPagerItemFragment createLeaderBoardPagerItemFragment(RoutesEntity.LocationsEntity split) {
        LeaderBoardPagerItemFragment fragment = new LeaderBoardPagerItemFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(LeaderBoardPagerItemFragment.KEY_DISPLAY_SPLIT, split);
        fragment.setArguments(bundle);
        return fragment;
    }

    private static Preference<RoutesEntity> getDisplayRoutePref() {
        return RxPreferenceUtils.getObject(KEY_LEADER_BOARD_DISPLAY_ROUT, RoutesEntity.class);
    }

    public static void saveDisplayRoute(RoutesEntity route) {
        getDisplayRoutePref().set(route);
    }

    public static RoutesEntity getDisplayRoute() {
        return getDisplayRoutePref().get();
    }

    public static Observable<RoutesEntity> loadDisplayRoute() {
        return getDisplayRoutePref().asObservable();
    }

    public static Observable<List<RoutesEntity>> loadRoutes() {
        String eventId = ConfigurationManager.loadEventId();
        return EventService.getRoutes(eventId);
    }

    /**
     * Linear search for the first route with exactly that name, skipping null entries. An empty
     * name, a null or empty list, or no match all give null.
     */
    public static RoutesEntity loadRoute(String routeName, List<RoutesEntity> routes) {
        if (!TextUtils.isEmpty(routeName) && routes != null && !routes.isEmpty()) {
            for (RoutesEntity route : routes) {
                if (route != null && routeName.equals(route.getName())) {
                    return route;
                }
            }
        }
        return null;
    }

}
