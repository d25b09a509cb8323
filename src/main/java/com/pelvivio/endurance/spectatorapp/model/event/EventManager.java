/*
 * Fetches event details and photos from EventService and keeps a local copy of the details. Local
 * reads try stored details first, then a bundled asset file, and they save the asset copy so that
 * later reads hit storage. The stored end date drives checkEventExpiration, which, until a
 * preference records that it succeeded, turns off all of the user's GPS tracking once the event
 * has ended.
 */
package com.pelvivio.endurance.spectatorapp.model.event;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.model.Participant;
import com.pelvivio.endurance.spectatorapp.model.data.Event;
import com.pelvivio.endurance.spectatorapp.model.data.source.EventRepository;
import com.pelvivio.endurance.spectatorapp.model.internet.Result;
import com.pelvivio.endurance.spectatorapp.model.pojo.EventDetailEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.PhotoEntity;
import com.pelvivio.endurance.spectatorapp.utils.LogSubscriber;
import com.pelvivio.endurance.spectatorapp.utils.ResourceUtils;
import com.pelvivio.endurance.spectatorapp.utils.StorageUtils;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;
import com.f2prateek.rx.preferences.Preference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.util.List;

import org.joda.time.DateTime;

import rx.Observable;
import rx.Observer;

public class EventManager {
    private static final String TAG = EventManager.class.getSimpleName();

    private static final String DEFAULT_FILE = "event_details.json";

    private static final String KEY_IS_EVENT_EXPIRATION_CHECKED = "key_is_event_expiration_checked";
    private static final int EVENT_EXPIRATION_HOURS = 24;

    private static final int ONE_PAGE_COUNT = 18;

    /**
     * Fire and forget: fetches details for the configured event id, saves each result, and leaves
     * completion and errors to LogSubscriber.
     */
    public static void syncEventDetails() {
        loadEventDetails(EventApp.getApplication())
                .doOnNext(EventManager::saveDetails)
                .subscribe(new LogSubscriber<>("Sync Event Details"));
    }

    public static Observable<EventDetailEntity> loadEventDetails(Context context) {
        return EventService.getEventDetails(ConfigurationManager.loadEventId(context));
    }

    public static Observable<List<PhotoEntity>> loadEventPhotos(Context context) {
        return loadEventPhotos(context, "");
    }

    public static Observable<List<PhotoEntity>> loadEventPhotos(Context context, String query) {
        return loadEventPhotos(context, ONE_PAGE_COUNT, query);
    }

    /**
     * Fetches up to maxCount photos of the configured event that match query; the shorter
     * overloads pass ONE_PAGE_COUNT (18) and an empty query.
     */
    public static Observable<List<PhotoEntity>> loadEventPhotos(Context context, int maxCount, String query) {
        return EventService.getPhotos(ConfigurationManager.loadEventId(context), maxCount, query);
    }

    /**
     * Returns null only if neither storage nor the bundled asset yields details.
     */
    public static EventDetailEntity loadLocalEventDetails() {
        EventDetailEntity details = loadEventDetailsFromStorage();
        if (details == null) {
            details = loadEventDetailsFromFile();
            if (details != null) {
                saveDetails(details);
            }
        }
        return details;
    }

    private static EventDetailEntity loadEventDetailsFromStorage() {
        return StorageUtils.getEventDetails(EventApp.getApplication());
    }

    /**
     * The asset name comes from ResourceUtils.getEventResourceName. The asset is first read as a
     * Result wrapper; a read or parse error leaves result null and is only logged.
     */
    private static EventDetailEntity loadEventDetailsFromFile() {
        Gson gson = StorageUtils.getDefaultGson();
        Context context = EventApp.getApplication();
        String fileName = ResourceUtils.getEventResourceName(DEFAULT_FILE);
        Result<EventDetailEntity> result = null;
        EventDetailEntity details = null;
        try {
            result = gson.fromJson(new InputStreamReader(context.getResources().getAssets().open(fileName))
                    , new TypeToken<Result<EventDetailEntity>>() {
                    }.getType());
            details = result.getData();
        } catch (Exception e) {
            if (e.getMessage() != null && !TextUtils.isEmpty(e.getMessage())) {
                Log.d(TAG, e.getMessage());
            }
        }
        // Fall back to a plain details file that is not wrapped in a Result
        if (result == null || !result.isSuccess()) {
            // The asset is opened again for this second read, because the first reader has already
            // been consumed.
            try {
                details = gson.fromJson(new InputStreamReader(context.getResources().getAssets().open(fileName)),
                        EventDetailEntity.class);
            } catch (Exception e) {
                if (e.getMessage() != null && !TextUtils.isEmpty(e.getMessage())) {
                    Log.d(TAG, e.getMessage());
                }
            }
        }
        return details;
    }

    public static void saveDetails(EventDetailEntity details) {
        StorageUtils.saveEventDetails(EventApp.getApplication(), details);
    }

    /**
     * Expired means the end date plus 24 hours is in the past; for example, an event ending at
     * 18:00 counts as expired from 18:00 the next day. Missing details or an unparseable end date
     * count as not expired.
     */
    private static boolean isEventExpired() {
        EventDetailEntity details = loadLocalEventDetails();
        if (details == null) {
            return false;
        }

        DateTime endDate = null;
        try {
            endDate = DateTime.parse(details.getEndDate());
        } catch (Exception e) {
            Log.d(TAG, "parse end date error", e);
        }

        if (endDate == null) {
            return false;
        }

        return endDate.plusHours(EVENT_EXPIRATION_HOURS).isBeforeNow();
    }

    /**
     * Returns the expiry state at once, while disabling tracking runs asynchronously. The checked
     * flag is set only on completion, so after an error the next call tries again.
     */
    public static boolean checkEventExpiration() {
        boolean expired = isEventExpired();
        if (expired && !isEventExpirationChecked()) {
            ParticipantManager.disableMyAllGpsTracking()
                    .subscribe(new Observer<Participant>() {
                        @Override
                        public void onCompleted() {
                            Log.d(TAG, "Event expiration has been checked");
                            getExpirationCheckedPref().set(true);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(TAG, "Disable my all GPS tracking error", e);
                        }

                        @Override
                        public void onNext(Participant participant) {

                        }
                    });
        }
        return expired;
    }

    private static boolean isEventExpirationChecked() {
        Boolean checked = getExpirationCheckedPref().get();
        // An unset preference counts as not checked.
        return checked == null ? false : checked;
    }

    private static Preference<Boolean> getExpirationCheckedPref() {
        return RxPreferenceUtils.getBoolean(KEY_IS_EVENT_EXPIRATION_CHECKED);
    }

    public static String getEventNameById(String eventId) {
        // Blocks the calling thread until the repository emits; a null event gives an empty name.
        Event event = EventRepository.getInstance().get(eventId).toBlocking().first();
        return event == null ? "" : event.getName();
    }
}
