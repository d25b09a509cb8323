/*
 * Keeps, per event, a stored list of pending tracking requests and an after-date timestamp, and
 * turns participant and friend location feeds into maps of map-marker options keyed by id.
 * syncTrackRequests fetches requests newer than the stored after-date, keeps only REQUESTED ones,
 * saves a new after-date and appends them to the stored list. loadTrackRequests and
 * hasTrackRequest observe that same stored preference, and removeTrackRequest and
 * clearTrackRequests edit it. Participant tracking uses either the GPS engine stream or a timed
 * poll of stored participants, chosen by ConfigurationManager. Invalid-device errors are detected
 * by error code and answered with a dialog plus a logout.
 */
package com.pelvivio.endurance.spectatorapp.model.event;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Participant;
import com.pelvivio.endurance.spectatorapp.model.internet.EventError;
import com.pelvivio.endurance.spectatorapp.model.map.FriendMarkerOptions;
import com.pelvivio.endurance.spectatorapp.model.map.ParticipantMarkerOptions;
import com.pelvivio.endurance.spectatorapp.model.notification.NotificationListActivity;
import com.pelvivio.endurance.spectatorapp.model.pojo.FriendFinderEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.TrackRequestEntity;
import com.pelvivio.endurance.spectatorapp.utils.LogSubscriber;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;
import com.pelvivio.endurance.spectatorapp.view.participant.ParticipantDetailsActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.FriendItemInfo;
import com.f2prateek.rx.preferences.Preference;
import com.google.gson.reflect.TypeToken;

import event.module.base.map.common.BaseGeolocationMarkerOptions;
import event.module.map.GeolocationMarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.functions.Action1;
import rx.functions.Func1;

public class TrackManager
{
    /**
     * Preference key for the per-event list of tracking requests, read by getTrackRequestsPref and
     * by hasTrackRequest(String).
     */
    private static final String KEY_TRACK_REQUESTS = "key_track_requests";
    private static final String KEY_AFTER_DATE = "key_after_date";
    /**
     * Request status strings; REQUESTED is compared case-insensitively when filtering fetched
     * requests, and ACCEPTED is written by syncTrackAccept.
     */
    public static final String STATUS_REQUESTED = "REQUESTED";
    public static final String STATUS_ACCEPTED = "ACCEPTED";
    public static final String STATUS_DECLINED = "DECLINED";
    public static final String STATUS_ERROR_ADD = "ERROR_ADD";
    public static final String STATUS_ERROR_INVALID_DEVICE = "ERROR_INVALID_DEVICE";
    /**
     * EventError code that isInvalidDevice treats as a sign-in from another device.
     */
    private static final int ERROR_INVALID_DEVICE = 3001;

    /**
     * Uses the event id currently held by ConfigurationManager.
     */
    private static Observable<List<TrackRequestEntity>> loadRemoteTrackRequests()
    {
        return loadRemoteTrackRequests(ConfigurationManager.loadEventId());
    }

    private static Observable<List<TrackRequestEntity>> loadRemoteTrackRequests(final String eventId)
    {
        // Sends the device app UUID and the last saved after-date, which is null until one has
        // been saved for this event.
        return EventService.loadTrackRequests(
                ConfigurationManager.loadDeviceAppUuid(), loadAfterDate(eventId), eventId)
                .flatMapIterable(new Func1<List<TrackRequestEntity>, Iterable<TrackRequestEntity>>()
                {
                    @Override
                    public Iterable<TrackRequestEntity> call(List<TrackRequestEntity> trackRequestEntities)
                    {
                        return trackRequestEntities;
                    }
                })
                .filter(new Func1<TrackRequestEntity, Boolean>()
                {
                    @Override
                    public Boolean call(TrackRequestEntity trackRequestEntity)
                    {
                        return TrackManager.STATUS_REQUESTED.equalsIgnoreCase(trackRequestEntity.getStatus());
                    }
                })
                .toList()
                .doOnNext(new Action1<List<TrackRequestEntity>>()
                {
                    @Override
                    public void call(List<TrackRequestEntity> trackRequestEntities)
                    {
                        // toList emits an empty list when no item is REQUESTED, so the saved
                        // after-date is left unchanged in that case.
                        if (trackRequestEntities == null || trackRequestEntities.isEmpty()) {
                            return;
                        }

                        // The date comes from the first item that passed the filter, not the first
                        // in the response: for a response of ACCEPTED with query date 200 followed
                        // by REQUESTED with 150, the saved date is 150.
                        saveAfterDate(eventId, trackRequestEntities.get(0).getQueryDate());
                    }
                });
    }

    public static void syncTrackRequests()
    {
        syncTrackRequests(ConfigurationManager.loadEventId());
    }

    /**
     * Fetch errors are swallowed, leaving the stored list as it was. Results are appended without
     * any duplicate check, so a request returned by two fetches would be stored twice.
     */
    public static void syncTrackRequests(final String eventId)
    {
        loadRemoteTrackRequests(eventId).subscribe(new Observer<List<TrackRequestEntity>>()
        {
            @Override
            public void onCompleted()
            {
            }

            @Override
            public void onError(Throwable e)
            {
            }

            @Override
            public void onNext(List<TrackRequestEntity> trackRequestEntities)
            {
                addTrackRequests(eventId, trackRequestEntities);
            }
        });
    }

    /**
     * Marks the first participant of the event whose id matches as ACCEPTED and saves it. Nothing
     * happens for an empty id, an empty participant list or no match, and null entries are
     * skipped.
     */
    public static void syncTrackAccept(final String eventId, String participantId)
    {
        if (TextUtils.isEmpty(participantId)) {
            return;
        }

        List<ParticipantEntity> participantEntities = ParticipantManager.getParticipants(eventId);
        if (participantEntities == null || participantEntities.isEmpty()) {
            return;
        }

        for (ParticipantEntity participantEntity : participantEntities) {
            if (participantEntity == null) {
                continue;
            }

            if (!participantId.equals(participantEntity.getParticipantId())) {
                continue;
            }

            participantEntity.setTrackingRequestStatus(STATUS_ACCEPTED);
            ParticipantManager.saveOrUpdateParticipant(eventId, participantEntity);
            break;
        }
    }

    /**
     * The rx-preferences observable emits the stored list at once and again each time this
     * preference is written.
     */
    public static Observable<List<TrackRequestEntity>> loadTrackRequests(String eventId)
    {
        return getTrackRequestsPref(eventId).asObservable();
    }

    public static Observable<List<TrackRequestEntity>> loadTrackRequests()
    {
        return getTrackRequestsPref().asObservable();
    }

    /**
     * True when the current event's stored list is non-empty. distinctUntilChanged emits only on
     * changes, so lists of size 2 and then 3 give a single true.
     */
    public static Observable<Boolean> hasTrackRequest()
    {
        return TrackManager.loadTrackRequests()
                .map(new Func1<List<TrackRequestEntity>, Boolean>()
                {
                    @Override
                    public Boolean call(List<TrackRequestEntity> trackRequestEntities)
                    {
                        return trackRequestEntities != null && !trackRequestEntities.isEmpty();
                    }
                }).distinctUntilChanged();
    }

    private static Preference<List<TrackRequestEntity>> getTrackRequestsPref()
    {
        return getTrackRequestsPref(ConfigurationManager.loadEventId());
    }

    /**
     * Stored per event id under KEY_TRACK_REQUESTS with an empty list as default; the TypeToken
     * carries the generic List type needed to deserialise the elements.
     */
    private static Preference<List<TrackRequestEntity>> getTrackRequestsPref(String eventId)
    {
        return RxPreferenceUtils.getObject(eventId,
                KEY_TRACK_REQUESTS,
                new ArrayList<TrackRequestEntity>(),
                new TypeToken<List<TrackRequestEntity>>()
                {
                }.getType()
        );
    }

    private static void addTrackRequests(List<TrackRequestEntity> trackRequestEntities)
    {
        addTrackRequests(ConfigurationManager.loadEventId(), trackRequestEntities);
    }

    /**
     * Read-modify-write: loads the stored list, treats null as empty, appends the new entries and
     * writes the whole list back.
     */
    private static void addTrackRequests(String eventId, List<TrackRequestEntity> trackRequestEntities)
    {
        List<TrackRequestEntity> trackRequests = getTrackRequestsPref(eventId).get();
        if (trackRequests == null) {
            trackRequests = new ArrayList<>();
        }

        trackRequests.addAll(trackRequestEntities);
        saveTrackRequests(eventId, trackRequests);
    }

    /**
     * Writes under a null event id rather than the current event from ConfigurationManager.
     */
    private static void saveTrackRequests(List<TrackRequestEntity> trackRequestEntities)
    {
        saveTrackRequests(null, trackRequestEntities);
    }

    private static void saveTrackRequests(String eventId, List<TrackRequestEntity> trackRequestEntities)
    {
        getTrackRequestsPref(eventId).set(trackRequestEntities);
    }

    /**
     * Removes the first request whose id matches. The break right after remove matters, because
     * continuing a for-each loop over a list that was just changed throws
     * ConcurrentModificationException. The list is written back even when nothing matched.
     */
    public static void removeTrackRequest(String eventId, long trackRequestId)
    {
        List<TrackRequestEntity> trackRequestEntities = getTrackRequestsPref(eventId).get();
        if (trackRequestEntities == null || trackRequestEntities.isEmpty()) {
            return;
        }

        for (TrackRequestEntity trackRequestEntity : trackRequestEntities) {
            if (trackRequestId == trackRequestEntity.getRequestId()) {
                trackRequestEntities.remove(trackRequestEntity);
                break;
            }
        }

        //update
        saveTrackRequests(eventId, trackRequestEntities);
    }

    /**
     * Resets both the request list and the after-date; both writes pass a null event id.
     */
    public static void clearTrackRequests()
    {
        saveTrackRequests(new ArrayList<TrackRequestEntity>());
        saveAfterDate(null);
    }

    private static void saveAfterDate(Long afterDate)
    {
        saveAfterDate(null, afterDate);
    }

    /**
     * Default is null, so loadAfterDate returns null for an event until saveAfterDate has stored a
     * value.
     */
    private static Preference<Long> getAfterDatePref(String eventId)
    {
        return RxPreferenceUtils.getLong(eventId, KEY_AFTER_DATE, null);
    }

    private static void saveAfterDate(String eventId, Long afterDate)
    {
        getAfterDatePref(eventId).set(afterDate);
    }

    private static Long loadAfterDate(String eventId)
    {
        return getAfterDatePref(eventId).get();
    }

    /**
     * SINGLE_TOP makes Android reuse a NotificationListActivity already at the top of the stack,
     * handing it the intent through onNewIntent, instead of starting a second copy.
     */
    public static Intent buildTrackingRequestIntent(Context context)
    {
        Intent intent = new Intent(context, NotificationListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * CLEAR_TOP finishes any activities above an existing ParticipantDetailsActivity in the task
     * and brings it to the front.
     */
    public static Intent buildTrackingAcceptIntent(Context context)
    {
        Intent intent = new Intent(context, ParticipantDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Cancels, for each tag, the notification posted with that tag and the fixed id 30000; both
     * tag and id must match. Nothing happens with no tags or when the notification service is
     * unavailable.
     */
    public static void cancelNotificationByIds(String... tags)
    {
        if (tags == null || tags.length == 0) {
            return;
        }

        NotificationManager manager = (NotificationManager) EventApp.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }

        for (String tag : tags) {
            manager.cancel(tag, 30000);
        }
    }

    /**
     * True only for an EventError whose code equals ERROR_INVALID_DEVICE (3001); any other
     * throwable or code gives false.
     */
    public static boolean isInvalidDevice(Throwable error)
    {
        if (error == null || !(error instanceof EventError)) {
            return false;
        }

        EventError eventError = (EventError) error;
        Integer errorCode = eventError.getErrorCode();
        // The null check must come first, because the != comparison unboxes the Integer and would
        // throw NullPointerException on null.
        if (errorCode == null || errorCode != ERROR_INVALID_DEVICE) {
            return false;
        }

        return true;
    }

    /**
     * Returns whether the error is an invalid-device error, and when it is, shows the dialog and
     * logs out as a side effect. A null error or context returns false with no dialog.
     */
    public static boolean checkInvalidDeviceError(Throwable error, Context context)
    {
        if (error == null || context == null) {
            return false;
        }

        boolean isInvalid = isInvalidDevice(error);
        if (isInvalid) {
            handleInvalidDeviceError(context);
        }

        return isInvalid;
    }

    public static void handleInvalidDeviceError(Context context)
    {
        handleInvalidDeviceError(context, null);
    }

    /**
     * The dialog is only shown here, and the logout below starts at once without waiting for OK;
     * the listener, or a plain dismiss when null, runs only on tap. The GPS engine setting chooses
     * between a device logout, whose result is only logged, and a passport logout.
     */
    public static void handleInvalidDeviceError(Context context, DialogInterface.OnClickListener listener)
    {
        new AlertDialog.Builder(context)
                .setMessage(R.string.signin_another_device_msg)
                .setPositiveButton(R.string.ok, listener)
                .show();

        ParticipantManager.clearMyParticipantIds(EventApp.getApplication());
        if (ConfigurationManager.isUseGpsDataEngine()) {
            DeviceManager.logoutDevice().subscribe(new LogSubscriber("Invalid Device"));
        }
        else {
            ActivePassportManager.logout(EventApp.getApplication(), null);
        }
    }


    //////////////////////////////////////////////
    // Track participant(s)
    public static Observable<Map<String, GeolocationMarkerOptions>> trackParticipantDataSource()
    {
        // switchMap drops the location stream for the previous favourite list whenever a new list
        // arrives, so only the latest favourites are tracked.
        return ParticipantManager.loadFavorParticipantIds()
                .switchMap(new Func1<List<String>, Observable<? extends Map<String, GeolocationMarkerOptions>>>()
                {
                    @Override
                    public Observable<? extends Map<String, GeolocationMarkerOptions>> call(List<String> participantIds)
                    {
                        return TrackManager.trackParticipantLocations(participantIds.toArray(new String[participantIds.size()]));
                    }
                });
    }

    /**
     * The engine setting is read once, when this is called; later configuration changes do not
     * switch an existing stream.
     */
    public static Observable<Map<String, GeolocationMarkerOptions>> trackParticipantLocations(String... participantIds)
    {
        if (ConfigurationManager.isUseGpsDataEngine()) {
            return trackParticipantGpsLocations(participantIds);
        }

        return trackParticipantTpsLocations(participantIds);
    }

    /**
     * Builds a ParticipantMarkerOptions for each participant emitted by the GPS engine.
     */
    public static Observable<Map<String, GeolocationMarkerOptions>> trackParticipantGpsLocations(String... participantIds)
    {
        return trackParticipantGpsLocations(new ParticipantMarkerBuilder<GeolocationMarkerOptions>()
        {
            @Override
            public GeolocationMarkerOptions build(Participant participant)
            {
                return new ParticipantMarkerOptions(participant);
            }
        }, participantIds);
    }

    /**
     * Each list emitted by the GPS engine becomes a fresh map keyed by participant id via
     * toMarkerMap.
     */
    private static <T extends BaseGeolocationMarkerOptions> Observable<Map<String, T>> trackParticipantGpsLocations(final ParticipantMarkerBuilder<T> markerBuilder, String... participantIds)
    {
        return ParticipantManager.trackParticipantGpsLocation(participantIds)
                .map(new Func1<List<Participant>, Map<String, T>>()
                {
                    @Override
                    public Map<String, T> call(List<Participant> participants)
                    {
                        return toMarkerMap(participants, markerBuilder);
                    }
                });
    }

    /**
     * Each tick wraps the same fixed entity in a new Participant, so the marker changes only
     * through the entity passed in. A null entity gives an observable that completes at once.
     */
    public static Observable<Map<String, GeolocationMarkerOptions>> trackParticipantTpsLocation(final ParticipantEntity participantEntity)
    {
        if (participantEntity == null) {
            return Observable.empty();
        }

        return trackParticipantTpsLocations(new Func1<Long, List<Participant>>()
        {
            @Override
            public List<Participant> call(Long i)
            {
                return Collections.singletonList(new Participant(participantEntity));
            }
        });
    }

    /**
     * Each tick reloads these ids from storage, so updates saved between ticks show up on the next
     * one. A null array gives an empty, completing observable.
     */
    public static Observable<Map<String, GeolocationMarkerOptions>> trackParticipantTpsLocations(final String... participantIds)
    {
        if (participantIds == null) {
            return Observable.empty();
        }

        return trackParticipantTpsLocations(new Func1<Long, List<Participant>>()
        {
            @Override
            public List<Participant> call(Long i)
            {
                return ParticipantManager.loadParticipantsFromStorageByIds(participantIds);
            }
        });
    }

    /**
     * Observable.interval(1, 3, SECONDS) ticks first after 1 s and then every 3 s (1 s, 4 s, 7
     * s...) until unsubscribed, on RxJava's computation scheduler by default, so the source
     * provider and mapping run off the main thread.
     */
    private static Observable<Map<String, GeolocationMarkerOptions>> trackParticipantTpsLocations(Func1<Long, List<Participant>> sourceProvider)
    {
        return Observable.interval(1L, 3L, TimeUnit.SECONDS)
                .map(sourceProvider)
                .map(new Func1<List<Participant>, Map<String, GeolocationMarkerOptions>>()
                {
                    @Override
                    public Map<String, GeolocationMarkerOptions> call(List<Participant> participants)
                    {
                        Map<String, GeolocationMarkerOptions> participantShapes = new HashMap<>();

                        if (participants == null || participants.isEmpty()) {
                            return participantShapes;
                        }

                        for (Participant participant : participants) {
                            if (participant == null) {
                                continue;
                            }

                            // Course lines are looked up from the participant's distance and sport
                            // on every tick before the marker is built.
                            participant.setCourse(CourseMapManager.loadCourseMapLines(participant.getDistance(), participant.getSport()));
                            // Keyed by participant id; if two participants share an id, the later
                            // one replaces the earlier.
                            participantShapes.put(participant.getParticipantId(), new ParticipantMarkerOptions(participant));
                        }

                        return participantShapes;
                    }
                });
    }


    //////////////////////////////////////////////////
    // track friend(s)
    public static Observable<Map<String, GeolocationMarkerOptions>> trackFriendLocations()
    {
        // Friend tracking runs only with a Facebook login and friend finder enabled; otherwise the
        // returned observable completes without emitting.
        if (FriendManager.isFacebookLogin()
                && FriendManager.isFriendFinderEnabled(EventApp.getApplication())) {
            // Loads friends, turns them into friend info lists, then tracks their locations.
            // Because flatMap is used, a second emission from loadFriends starts another tracking
            // stream alongside the earlier one rather than replacing it.
            return FriendManager.loadFriends(true)
                    .flatMap(new Func1<FriendFinderEntity, Observable<List<FriendItemInfo>>>()
                    {
                        @Override
                        public Observable<List<FriendItemInfo>> call(FriendFinderEntity friendFinderEntity)
                        {
                            return FriendManager.loadFriendInfoList(friendFinderEntity);
                        }
                    })
                    .flatMap(new Func1<List<FriendItemInfo>, Observable<Map<String, GeolocationMarkerOptions>>>()
                    {
                        @Override
                        public Observable<Map<String, GeolocationMarkerOptions>> call(List<FriendItemInfo> friendItemInfos)
                        {
                            return trackFriendLocations(friendItemInfos);
                        }
                    });
        }

        return Observable.empty();
    }

    /**
     * Each emitted friend list becomes a new map keyed by friend id, holding FriendMarkerOptions;
     * a repeated id keeps the last entry.
     */
    public static Observable<Map<String, GeolocationMarkerOptions>> trackFriendLocations(List<FriendItemInfo> friendInfoList)
    {
        return FriendManager.trackFriendLocation(friendInfoList)
                .map(new Func1<List<FriendItemInfo>, Map<String, GeolocationMarkerOptions>>()
                {
                    @Override
                    public Map<String, GeolocationMarkerOptions> call(List<FriendItemInfo> friendItemInfos)
                    {
                        Map<String, GeolocationMarkerOptions> friendInfoMap = new HashMap<>();
                        for (FriendItemInfo itemInfo : friendItemInfos) {
                            friendInfoMap.put(itemInfo.getId(), new FriendMarkerOptions(itemInfo));
                        }

                        return friendInfoMap;
                    }
                });
    }


    //////////////////////////////////////
    // Private classes
    private interface ParticipantMarkerBuilder<T extends BaseGeolocationMarkerOptions>
    {
        /**
         * Lets toMarkerMap build a marker of the caller's chosen type T from a participant.
         */
        T build(Participant participant);
    }

    /**
     * Returns an empty map for a null or empty list, skips null participants, and on a repeated
     * participant id keeps the last marker built.
     */
    private static <T extends BaseGeolocationMarkerOptions> Map<String, T> toMarkerMap(List<Participant> participants, ParticipantMarkerBuilder<T> markerBuilder)
    {
        Map<String, T> markerMap = new HashMap<>();
        if (participants == null || participants.isEmpty()) {
            return markerMap;
        }

        for (Participant participant : participants) {
            if (participant == null) {
                continue;
            }

            T geolocation = markerBuilder.build(participant);
            markerMap.put(participant.getParticipantId(), geolocation);
        }

        return markerMap;
    }

    /**
     * Unlike hasTrackRequest(), this answers once and returns false for anyone whose role is not
     * participant. toBlocking().first() blocks the calling thread until the role observable emits.
     * The list is read from the same per-event key that getTrackRequestsPref uses.
     */
    public static boolean hasTrackRequest(String eventId)
    {
        if (!UserManager.isParticipant().toBlocking().first()) {
            return false;
        }

        Preference<List<TrackRequestEntity>> trackRequestEntityPref
                = RxPreferenceUtils.getObject(eventId, KEY_TRACK_REQUESTS, new ArrayList<TrackRequestEntity>(),
                        new TypeToken<List<TrackRequestEntity>>()
                {
                }.getType()
        );

        List<TrackRequestEntity> trackRequests = trackRequestEntityPref.get();
        return trackRequests != null && !trackRequests.isEmpty();
    }
}
