/*
 * Lists friends and tracks them on the map, with a switch that turns the friend finder on or off.
 * A lazily built, shared stream loads friends on each fragment start. The fragment subscribes to
 * that stream as its own Observer, so each entity updates the switch state, the saved flag, the
 * location upload service and the map layer. The adapter derives its list from the same stream.
 * Turning the switch on asks for location permission and then calls the switch API plus a friend
 * reload; turning it off calls the API only. Both results land in the same onNext and onError as
 * the data stream.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments;

import android.Manifest;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.DeviceManager;
import com.pelvivio.endurance.spectatorapp.model.event.EventManager;
import com.pelvivio.endurance.spectatorapp.model.event.FriendManager;
import com.pelvivio.endurance.spectatorapp.model.event.PermissionManager;
import com.pelvivio.endurance.spectatorapp.model.event.TrackManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.FriendFinderEntity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.common.RxModelAdapter;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.map.AbsPeopleFavorFragment;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.FriendItemInfo;
import com.trello.rxlifecycle.android.FragmentEvent;

import event.module.map.GeolocationMarkerOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * friend tracking favorite view
 */
public class FriendFavorFragment extends AbsPeopleFavorFragment implements Observer<FriendFinderEntity> {

    /**
     * Its checked state is what updateSwitcher copies into mIsFriendFinderEnabled, so the switch
     * is the source of truth once a result arrives.
     */
    private SwitchCompat mSwitch;
    /**
     * Latest entity from onNext. It stays null until the first result arrives, or when the user is
     * not signed in with Facebook, and then trackDataSource() is empty.
     */
    private FriendFinderEntity mFriendFinderEntity;
    /**
     * Last confirmed enabled state. switchFriendFinderLocation compares against it, so setChecked
     * calls that match it send no request.
     */
    private boolean mIsFriendFinderEnabled;

    /**
     * Cached after first build so the fragment's own subscription and the adapter share one
     * upstream through share(), rather than each starting its own load.
     */
    private Observable<FriendFinderEntity> mFriendFinderDataSource;
    private Observable<List<FriendItemInfo>> mFriendItemInfoDataSource;

    @Override
    protected void onInitCreateView(View view) {
        super.onInitCreateView(view);
        initSwitchButton(view);
    }

    /**
     * The saved state is applied before the listener is attached, so setting the initial checked
     * value sends no request. If the saved state is on, the upload service is started right away.
     */
    private void initSwitchButton(View view) {
        Boolean enabled = FriendManager.isFriendFinderEnabled();
        mSwitch = (SwitchCompat) view.findViewById(R.id.friend_enable_button);
        mSwitch.setChecked(enabled);
        mIsFriendFinderEnabled = enabled;
        switchService(mIsFriendFinderEnabled);

        // When checkEventExpiration() returns true, no listener is attached. Flipping the switch
        // then changes only its look and sends nothing.
        if (!EventManager.checkEventExpiration()) {
            mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    switchFriendFinderLocation(isChecked);
                }
            });
        }

        // Results are observed on the main thread because onNext and onError touch the switch and
        // the map layer.
        getFriendFinderDataSource().observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);
    }


    @Override
    protected void initEmptyView(View mEmptyView) {
        if (mEmptyView == null) {
            return;
        }
        TextView mEmptyDescription = (TextView) mEmptyView.findViewById(R.id.empty_description);
        mEmptyDescription.setText(R.string.friend_empty_description);
        TextView mEmptySummary = (TextView) mEmptyView.findViewById(R.id.empty_summary);
        mEmptySummary.setText(R.string.friend_empty_summary);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The list comes from the item-info stream. Each (position, item) pair from
        // itemDataChanges moves the map to that friend's marker by id.
        RxModelAdapter<FriendItemInfo> adapter = new RxModelAdapter<>(
                getFriendItemInfoDataSource(), R.layout.friend_favor_list_item);
        adapter.itemDataChanges().subscribe(new Observer<Pair<Integer, FriendItemInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Pair<Integer, FriendItemInfo> pair) {
                if (mTrackerLayer != null) {
                    mTrackerLayer.moveMapToMarkerById(pair.second.getId());
                }
            }
        });
        return adapter;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_friend_map_favor;
    }


    /**
     * Source of FriendFinder Entity
     */
    private Observable<FriendFinderEntity> getFriendFinderDataSource() {
        // Observable.just(START) triggers a load at subscription, and skip(1) drops the first
        // lifecycle START that it already covers. Each later START, such as after the app returns
        // to the foreground, triggers another load. Each load is cut off at STOP, and its errors
        // become empty so the outer stream survives. The whole chain ends at DESTROY.
        if (mFriendFinderDataSource == null) {
            // get friend finder API each time the data source starts.
            mFriendFinderDataSource = Observable.merge(
                    Observable.just(FragmentEvent.START),
                    onLifeEvent(FragmentEvent.START).skip(1)
            ).flatMap(new Func1<FragmentEvent, Observable<FriendFinderEntity>>() {
                @Override
                public Observable<FriendFinderEntity> call(FragmentEvent stopEvent) {
                    // Emitting null rather than nothing lets subscribers react: onNext stores null
                    // and the item list becomes empty.
                    if (!FriendManager.isFacebookLogin()) {
                        // if not facebook signed, there is no friend data avaliable;
                        return Observable.just(null);
                    } else {
                        return bindUntilEvent(FriendManager.loadFriends(true), FragmentEvent.STOP)
                                .onErrorResumeNext(Observable.<FriendFinderEntity>empty());
                    }
                }
            }).compose(this.<FriendFinderEntity>bindUntilEvent(FragmentEvent.DESTROY)).share();
        }
        return mFriendFinderDataSource;
    }

    /**
     * Get Friend item data list
     *
     * @return list source
     */
    private Observable<List<FriendItemInfo>> getFriendItemInfoDataSource() {
        // A null entity maps to an empty list so the adapter clears. Otherwise FriendManager
        // builds the item infos from the entity.
        if (mFriendItemInfoDataSource == null) {
            mFriendItemInfoDataSource = getFriendFinderDataSource()
                    .flatMap(new Func1<FriendFinderEntity, Observable<List<FriendItemInfo>>>() {
                        @Override
                        public Observable<List<FriendItemInfo>> call(FriendFinderEntity friendFinderEntity) {
                            if (friendFinderEntity == null) {
                                return Observable.just(new ArrayList<FriendItemInfo>());
                            }
                            return FriendManager.loadFriendInfoList(friendFinderEntity);
                        }
                    }).share();
        }
        return mFriendItemInfoDataSource;
    }


    /**
     * Uses the entity cached by onNext and stays empty until one has arrived.
     */
    @Override
    protected Observable<Map<String, GeolocationMarkerOptions>> trackDataSource() {
        return mFriendFinderEntity != null ? trackDataSource(mFriendFinderEntity) : Observable.<Map<String,
                GeolocationMarkerOptions>>empty();
    }

    /**
     * Chains entity to friend infos to a marker map keyed by string, and stops at STOP. A null at
     * either stage is passed on as a null map instead of calling FriendManager or TrackManager.
     */
    protected Observable<Map<String, GeolocationMarkerOptions>> trackDataSource(FriendFinderEntity entity) {
        return Observable.just(entity).compose(this.<FriendFinderEntity>bindUntilEvent(FragmentEvent.STOP))
                .flatMap(new Func1<FriendFinderEntity, Observable<List<FriendItemInfo>>>() {
                    @Override
                    public Observable<List<FriendItemInfo>> call(FriendFinderEntity friendFinderEntity) {
                        if (friendFinderEntity == null) {
                            return Observable.just(null);
                        }
                        return FriendManager.loadFriendInfoList(friendFinderEntity);
                    }
                }).flatMap(new Func1<List<FriendItemInfo>, Observable<Map<String, GeolocationMarkerOptions>>>() {
                    @Override
                    public Observable<Map<String, GeolocationMarkerOptions>> call(List<FriendItemInfo>
                                                                                          friendItemInfoList) {
                        if (friendItemInfoList == null) {
                            return Observable.just(null);
                        }
                        return TrackManager.trackFriendLocations(friendItemInfoList);
                    }
                });
    }

    @Override
    public void onCompleted() {

    }

    /**
     * Reverts the switch after a failure. For example, the user turns it on and the API fails:
     * mIsFriendFinderEnabled becomes false and the switch is unchecked. The listener then fires
     * with false, which matches the stored state, so switchFriendFinderLocation returns early and
     * no second request goes out.
     */
    @Override
    public void onError(Throwable e) {
        this.mIsFriendFinderEnabled = !mSwitch.isChecked();
        mSwitch.setChecked(mIsFriendFinderEnabled);
    }

    @Override
    public void onNext(FriendFinderEntity friendFinderEntity) {
        mFriendFinderEntity = friendFinderEntity;
        updateSwitcher(friendFinderEntity);
    }

    /**
     * Results can arrive after the fragment is detached, so they are dropped unless it is added
     * and the switch exists.
     */
    private void updateSwitcher(FriendFinderEntity friendFinderEntity) {
        if (!isAdded() || mSwitch == null) {
            return;
        }
        // update the switch reflect the true state
        mIsFriendFinderEnabled = mSwitch.isChecked();
        // clear old track data
        if (!mIsFriendFinderEnabled) {
            if (mTrackerLayer != null) {
                mTrackerLayer.clearDataSource();
            }
        } else {
            if (mTrackerLayer != null && friendFinderEntity != null) {
                mTrackerLayer.bindDataSource(trackDataSource(friendFinderEntity));
            }
        }
        // This runs for every entity received, including reloads on start, so the saved flag and
        // the service follow the switch each time.
        FriendManager.saveFriendFinderEnabled(mIsFriendFinderEnabled);
        switchService(mIsFriendFinderEnabled);
    }


    /**
     * Only starts the service when enabled; a false value does nothing here.
     */
    private void switchService(boolean mIsFriendFinderEnabled) {
        if (mIsFriendFinderEnabled) {
            // Start the background location upload service
            DeviceManager.startUploadLocationService(getContext());
        }
    }


    /**
     * The early return turns programmatic setChecked calls from onError or onDeny into no-ops,
     * because they set the switch back to the stored state.
     */
    private void switchFriendFinderLocation(boolean isChecked) {
        if (isChecked == mIsFriendFinderEnabled) {
            return;
        }
        if (isChecked) {
            checkLocationPermission();
        } else {
            switchLocation(isChecked);
        }
    }

    /**
     * Check location permission to enable the friend finder.
     */
    private void checkLocationPermission() {
        // Fine and coarse location are both requested. On denial the switch is unchecked; the
        // stored state is still false, so that uncheck sends no request.
        PermissionManager.requestPermission(getActivity(),
                Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION),
                new PermissionManager.PermissionCallback() {
                    @Override
                    public void onAllow() {
                        enableFriendFinderLocation();
                    }

                    @Override
                    public void onDeny() {
                        if (mSwitch != null) {
                            mSwitch.setChecked(false);
                        }
                    }
                }
        );
    }

    /**
     * Send API to enable the friend finder location
     */
    private void enableFriendFinderLocation() {
        switchLocation(true);
    }

    /**
     * Send API to Switch the friend finder location
     */
    private void switchLocation(boolean enabled) {
        // When enabling, the switch result is replaced by a fresh friend load, so onNext gets
        // current friend data rather than just the switch response.
        Observable<FriendFinderEntity> observable = FriendManager.switchLocationEnabled(getContext(), enabled);
        if (enabled) {
            // Once the location was enabled, friend list will be loaded to observe the changes;
            observable = observable.flatMap(new Func1<FriendFinderEntity, Observable<FriendFinderEntity>>() {
                @Override
                public Observable<FriendFinderEntity> call(
                        FriendFinderEntity friendFinderEntity) {
                    return FriendManager.loadFriends(true);
                }
            });
        }
        // Results and errors go to this fragment's own onNext and onError, the same handlers the
        // data stream uses.
        bindOnUI(observable).subscribe(FriendFavorFragment.this);
    }
}
