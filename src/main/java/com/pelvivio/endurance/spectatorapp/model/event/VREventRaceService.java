/*
 * Implements IEventRaceService by loading active passports and reporting through the callback
 * whether that load succeeded.
 */
package com.pelvivio.endurance.spectatorapp.model.event;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.PassportInfo;
import com.pelvivio.endurance.spectatorapp.viewcontroller.rx.RetryObserver;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

import tile.virtualrun.service.IEventRaceService;

public class VREventRaceService implements IEventRaceService {
    private Callback mCallback;

    @Override
    public void loadEventRaces(Callback callback) {
        // The callback is kept in a field, so a later call replaces it and results of an earlier
        // load reach the newer callback.
        mCallback = callback;

        ActivePassportManager.loadActivePassports(EventApp.getApplication())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(checkParticipantObserver); //has participant api or not

    }

    private final RetryObserver<List<PassportInfo>> checkParticipantObserver = new RetryObserver<List<PassportInfo>>() {

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

            mCallback.onCallback(false);
        }


        @Override
        public void onNext(List<PassportInfo> passportInfoList) {
            // Reports true for each emitted list, even an empty one; an error reports false.
            mCallback.onCallback(true);
        }
    };
}
