/*
 * Wraps each IEventService endpoint in a static method that returns an RxJava 1 Observable
 * carrying just the payload. Most methods pass the endpoint's Observable<Result<T>> through
 * getDataFrom, where ResultTransformer emits the data on success and raises EventError otherwise,
 * so subscribers see server failures in onError. The run-result, photo-upload and
 * inappropriate-photo calls instead turn the success flag or error message into a normal emission,
 * and markPhotosViewed runs a blocking Retrofit Call. Every method fetches the service from
 * EventServiceManager when it is called, so the request is built against whichever server is
 * configured at that moment.
 */
package com.pelvivio.endurance.spectatorapp.model.event;

import android.text.TextUtils;
import android.util.Log;

import com.pelvivio.endurance.spectatorapp.model.data.Event;
import com.pelvivio.endurance.spectatorapp.model.data.Message;
import com.pelvivio.endurance.spectatorapp.model.internet.EventError;
import com.pelvivio.endurance.spectatorapp.model.internet.Result;
import com.pelvivio.endurance.spectatorapp.model.internet.ResultWithoutData;
import com.pelvivio.endurance.spectatorapp.model.pojo.AppConfigEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.DeviceRequest;
import com.pelvivio.endurance.spectatorapp.model.pojo.DivisionsEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.EventDetailEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.EventFavorRequest;
import com.pelvivio.endurance.spectatorapp.model.pojo.FriendEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.FriendFinderEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.FriendFinderRequest;
import com.pelvivio.endurance.spectatorapp.model.pojo.InappropriatePhotosRequest;
import com.pelvivio.endurance.spectatorapp.model.pojo.LeaderBoardResultEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.LocationEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantRequest;
import com.pelvivio.endurance.spectatorapp.model.pojo.PeopleEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.PhotoEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.PhotoViewRequest;
import com.pelvivio.endurance.spectatorapp.model.pojo.PointNotificationRequest;
import com.pelvivio.endurance.spectatorapp.model.pojo.RoutesEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.TrackParticipantRequest;
import com.pelvivio.endurance.spectatorapp.model.pojo.TrackRequestEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.VersionConfigEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;

/**
 * Util class to help get service result.
 */

public class EventService {
    private static final String TAG = "EventService";
    /**
     * Sent as the version argument of getEventList only.
     */
    private static final String VERSION_2 = "V2";
    /**
     * Used as the multipart form field name of the photo part in uploadPhoto.
     */
    private static final String MEDIA_TYPE_FILE = "file";
    /**
     * Content type given to the plain id parts (event, participant and app) of the photo upload.
     */
    private static final String MEDIA_TYPE_MULTI_FORM_DATA = "multipart/form-data";
    private static final String NETWORK_ERROR = "network error: ";

    /**
     * Applies ResultTransformer, so the returned Observable emits only Result.getData() on
     * success, or ends with an EventError that wraps the whole Result.
     */
    private static <T>Observable<T> getDataFrom(Observable<Result<T>> observable) {
        return observable.compose(new ResultTransformer<T>());
    }

    public static Observable<List<Event>> getEventList(String appId, String deviceId) {
        // The endpoint is always asked for the "V2" form of the event list.
        return getDataFrom(EventServiceManager.getEventService().getEventList(appId, deviceId, VERSION_2));
    }

    public static Observable<Void> setFavorite(String eventId,
                                                    EventFavorRequest request) {
        return getDataFrom(EventServiceManager.getEventService().setFavorite(eventId, request));
    }

    public static Observable<AppConfigEntity> getAppConfig(String appid) {
        return getDataFrom(EventServiceManager.getEventService().getAppConfig(appid));
    }

    public static Observable<VersionConfigEntity> getConfig(String eventId,
                                                            String version) {
        // Logs the request parameters at verbose level under the EventConfig tag before the call
        // is built.
        Log.v("EventConfig", "service/getConfig?eventId=" + eventId + "&version=" + version);
        return getDataFrom(EventServiceManager.getEventService().getConfig(eventId, version));
    }

    public static Observable<EventDetailEntity> getEventDetails(String eventId) {
        return getDataFrom(EventServiceManager.getEventService().getEventDetails(eventId));
    }

    public static Observable<List<DivisionsEntity>> getDivisions(String eventId) {
        return getDataFrom(EventServiceManager.getEventService().getDivisions(eventId));
    }

    public static Observable<List<RoutesEntity>> getRoutes(String eventId) {
        return getDataFrom(EventServiceManager.getEventService().getRoutes(eventId));
    }

    public static Observable<List<ParticipantEntity.SplitsEntity>> getRouteLocations(String routeId) {
        return getDataFrom(EventServiceManager.getEventService().getRouteLocations(routeId));
    }

    /**
     * The two getRouteLocations overloads use different endpoints: one keyed by route id alone,
     * the other by distance id and route id.
     */
    public static Observable<List<ParticipantEntity.SplitsEntity>> getRouteLocations(
            String distanceId, String routeId) {
        return getDataFrom(EventServiceManager.getEventService().getRouteLocations(distanceId, routeId));
    }

    public static Observable<List<LeaderBoardResultEntity>> getLeaderBoardResults(
            String eventId, String routeId, String distanceId) {
        return getDataFrom(EventServiceManager.getEventService().getLeaderBoardResults(eventId, routeId, distanceId));
    }

    public static Observable<List<PhotoEntity>> getPhotos(
            String eventId, int sinceTimeStamp, String participantId) {
        // sinceTimeStamp is forwarded as an int with no unit conversion here.
        return getDataFrom(EventServiceManager.getEventService().getPhotos(eventId, sinceTimeStamp, participantId));
    }

    public static Observable<List<EventDetailEntity>> getMultiEventList(String appId, String deviceId) {
        return getDataFrom(EventServiceManager.getEventService().getMultiEventList(appId, deviceId));
    }

    public static Observable<VersionConfigEntity> getMultiConfig(
            String appId, String deviceId, String routeId) {
        return getDataFrom(EventServiceManager.getEventService().getMultiConfig(appId, deviceId, routeId));
    }

    public static Observable<List<ParticipantEntity>> getFavoriteParticipants(
            String appId, String deviceId, String eventId) {
        return getDataFrom(EventServiceManager.getEventService().getFavoriteParticipants(appId, deviceId, eventId));
    }

    public static Observable<Integer> addFavoriteParticipants(ParticipantRequest request) {
        return getDataFrom(EventServiceManager.getEventService().addFavoriteParticipants(request));
    }

    public static Observable<Integer> deleteFavoriteParticipants(ParticipantRequest request) {
        return getDataFrom(EventServiceManager.getEventService().deleteFavoriteParticipants(request));
    }

    public static Observable<String> trackParticipant(TrackParticipantRequest request) {
        return getDataFrom(EventServiceManager.getEventService().trackParticipant(request));
    }

    public static Observable<Void> untrackParticipant(String fromParticipantId, String toParticipantId) {
        return getDataFrom(EventServiceManager.getEventService().untrackParticipant(fromParticipantId, toParticipantId));
    }

    public static Observable<List<ParticipantEntity>> matchParticipantsWithContacts(ParticipantRequest request) {
        return getDataFrom(EventServiceManager.getEventService().matchParticipantsWithContacts(request));
    }

    public static Observable<List<ParticipantEntity>> searchParticipants(ParticipantRequest request) {
        return getDataFrom(EventServiceManager.getEventService().searchParticipants(request));
    }

    public static Observable<List<ParticipantEntity>> findParticipants(ParticipantRequest request) {
        return getDataFrom(EventServiceManager.getEventService().findParticipants(request));
    }

    /**
     * The ids varargs array is forwarded as is. Calling with no arguments passes an empty array.
     */
    public static Observable<List<ParticipantEntity>> getParticipantLocation(String... ids) {
        return getDataFrom(EventServiceManager.getEventService().getParticipantLocation(ids));
    }

    public static Observable<List<ParticipantEntity>> getParticipantDetails(ParticipantRequest request) {
        return getDataFrom(EventServiceManager.getEventService().getParticipantDetails(request));
    }

    /**
     * The device calls all take a DeviceRequest and differ only in endpoint and payload type:
     * bindDevice yields a list of strings, loginDevice an Integer, and the rest nothing.
     */
    public static Observable<Void> registerDevice(DeviceRequest request) {
        return getDataFrom(EventServiceManager.getEventService().registerDevice(request));
    }

    public static Observable<Void> uploadLocation(DeviceRequest request) {
        return getDataFrom(EventServiceManager.getEventService().uploadLocation(request));
    }

    public static Observable<List<String>> bindDevice(DeviceRequest request) {
        return getDataFrom(EventServiceManager.getEventService().bindDevice(request));
    }

    public static Observable<Void> unbindDevice(DeviceRequest request) {
        return getDataFrom(EventServiceManager.getEventService().unbindDevice(request));
    }

    public static Observable<Integer> loginDevice(DeviceRequest request) {
        return getDataFrom(EventServiceManager.getEventService().loginDevice(request));
    }

    public static Observable<Void> logoutDevice(DeviceRequest request) {
        return getDataFrom(EventServiceManager.getEventService().logoutDevice(request));
    }

    public static Observable<Void> pointNotification(PointNotificationRequest request) {
        return getDataFrom(EventServiceManager.getEventService().pointNotification(request));
    }

    /**
     * The friend-finder calls all take a FriendFinderRequest and emit a FriendFinderEntity through
     * the same success-or-EventError path.
     */
    public static Observable<FriendFinderEntity> refreshFriends(FriendFinderRequest request) {
        return getDataFrom(EventServiceManager.getEventService().refreshFriends(request));
    }

    public static Observable<FriendFinderEntity> getFriends(FriendFinderRequest request) {
        return getDataFrom(EventServiceManager.getEventService().getFriends(request));
    }

    public static Observable<FriendFinderEntity> relateFriend(FriendFinderRequest request) {
        return getDataFrom(EventServiceManager.getEventService().relateFriend(request));
    }

    /**
     * Overload of uploadLocation(DeviceRequest). The request type selects the friend-finder
     * endpoint, which returns a FriendFinderEntity instead of nothing.
     */
    public static Observable<FriendFinderEntity> uploadLocation(FriendFinderRequest request) {
        return getDataFrom(EventServiceManager.getEventService().uploadLocation(request));
    }

    public static Observable<FriendFinderEntity> switchLocationEnabled(FriendFinderRequest request) {
        return getDataFrom(EventServiceManager.getEventService().switchLocationEnabled(request));
    }

    public static Observable<List<FriendEntity>> loadNotifications(String appId, String deviceId) {
        return getDataFrom(EventServiceManager.getEventService().loadNotifications(appId, deviceId));
    }

    public static Observable<List<PeopleEntity<LocationEntity>>> getFriendLocation(String... ids) {
        return getDataFrom(EventServiceManager.getEventService().getFriendLocation(ids));
    }

    public static Observable<List<TrackRequestEntity>> loadTrackRequests(
            String eventId, Long sinceTime, String participantId) {
        // sinceTime is a boxed Long, so null can be forwarded unchanged.
        return getDataFrom(EventServiceManager.getEventService().loadTrackRequests(eventId, sinceTime, participantId));
    }

    public static Observable<List<Message>> loadMessages(String eventId) {
        // Uses the same endpoint as the two-argument form, with deviceId set to null.
        return loadMessages(eventId, null);
    }

    public static Observable<List<Message>> loadMessages(String eventId, String deviceId) {
        return getDataFrom(EventServiceManager.getEventService().loadMessages(eventId, deviceId));
    }

    public static Observable<Message> loadMessage(String messageId) {
        return getDataFrom(EventServiceManager.getEventService().loadMessage(messageId));
    }

    public static Observable<String> submitRunResults(long participantId, String token,
                                                      List<VRSubmitService.RunResults> results) {
        // Unlike the getDataFrom methods, a server-reported failure does not end the stream with
        // an error. The Observable emits "" on success and the server's error message otherwise,
        // so callers test for an empty string. Errors raised by the endpoint Observable itself
        // still pass through flatMap to onError.
        return EventServiceManager.getEventService().submitRunResults(participantId, token, results)
                .flatMap(resultWithoutData -> {
                    if (resultWithoutData.isSuccess()) {
                        return Observable.just("");
                    } else {
                        return Observable.just(resultWithoutData.getErrorMessage());
                    }
                });
    }

    public static Observable<Boolean> uploadPhoto(
            File photoFile, String photoFileType, String participantId, String eventId, String appId) {
        // photoFileType is lowercased and parsed as the photo's media type. A null type throws
        // NullPointerException here, before any request is built.
        RequestBody requestBody = RequestBody.create(
                MediaType.parse(photoFileType.toLowerCase()), photoFile);
        MultipartBody.Part photoPart = MultipartBody.Part.createFormData(
                MEDIA_TYPE_FILE, photoFile.getName(), requestBody);

        // Null event and participant ids leave their part null. An empty event or participant id
        // is still sent as a part, but an empty or null app id is not. The resulting nulls are
        // handed to uploadFile as they are.
        RequestBody eventIdRequestBody = null;
        if (eventId != null) {
            eventIdRequestBody = RequestBody.create(
                    MediaType.parse(MEDIA_TYPE_MULTI_FORM_DATA), eventId);
        }
        RequestBody participantBodyRequestBody = null;
        if (participantId != null) {
            participantBodyRequestBody = RequestBody.create(
                    MediaType.parse(MEDIA_TYPE_MULTI_FORM_DATA), participantId);
        }
        RequestBody appIdRequestBody = null;
        if (!TextUtils.isEmpty(appId)) {
            appIdRequestBody = RequestBody.create(
                    MediaType.parse(MEDIA_TYPE_MULTI_FORM_DATA), appId);
        }
        // Emits the success flag rather than raising an error, so a server-side rejection arrives
        // as false in onNext.
        return EventServiceManager.getEventService().uploadFile(photoPart, eventIdRequestBody,
                participantBodyRequestBody, appIdRequestBody)
                .flatMap(resultWithoutData -> Observable.just(resultWithoutData.isSuccess()));
    }

    public static Boolean markPhotosViewed(String photoId) {
        // Wraps the single id in a one-element list and uses the batch form, including its
        // blocking network call.
        List<String> photoIds = new ArrayList<>();
        photoIds.add(photoId);
        return markPhotosViewed(photoIds);
    }

    public static Boolean markPhotosViewed(List<String> photoIds) {
        // Builds one PhotoViewRequest per id, each stamped with the stored app id, device UUID and
        // event id. An empty list still sends a request with no entries.
        List<PhotoViewRequest> photoViewRequests = new ArrayList<>();
        String appId = ConfigurationManager.loadAppId();
        String deviceId = ConfigurationManager.loadDeviceAppUuid();
        String eventId = ConfigurationManager.loadEventId();
        for (String photoId : photoIds) {
            photoViewRequests.add(new PhotoViewRequest.Builder()
                    .setAppId(appId)
                    .setDeviceId(deviceId)
                    .setEventId(eventId)
                    .setPhotoId(photoId)
                    .build());
        }

        Call<ResultWithoutData> call =
                EventServiceManager.getEventService().markPhotosViewed(photoViewRequests);
        try {
            // Runs synchronously with Call.execute(), which blocks the calling thread for the
            // whole network round trip. Android forbids network I/O on the main thread, so callers
            // must invoke this from a background thread.
            Response<ResultWithoutData> response = call.execute();
            ResultWithoutData result = response.body();
            // Returns true only when the body is non-null and reports success. A non-2xx response
            // leaves body() null and yields false, and any exception is logged and also yields
            // false.
            return result != null && result.isSuccess();
        } catch (Exception e) {
            Log.e(TAG, "PhotosViewedException", e);
        }
        return false;
    }

    public static Observable<Boolean> markPhotoInappropriate(PhotoEntity photo) {
        List<String> photoIds = new ArrayList<>();
        // The request uses the photo's own type. A null photo throws NullPointerException at
        // getId().
        photoIds.add(photo.getId());
        return markPhotoInappropriate(photoIds, photo.getPhotoType());
    }

    private static Observable<Boolean> markPhotoInappropriate(List<String> photoIds, String photoType) {
        List<InappropriatePhotosRequest> requests = new ArrayList<>();

        // All ids go into one InappropriatePhotosRequest that shares a single photo type, and that
        // request is sent as a one-element list.
        InappropriatePhotosRequest.Builder builder = new InappropriatePhotosRequest.Builder();
        for (String photoId: photoIds) {
            builder.addPhotoId(photoId);
        }
        builder.setPhotoType(photoType);
        requests.add(builder.build());

        return EventServiceManager.getEventService().markPhotoInappropriate(requests)
                .flatMap(resultWithoutData -> Observable.just(resultWithoutData.isSuccess()));
    }

    /**
     * Turns each Result envelope into either its data item or an EventError. Because flatMap stops
     * at the first error, a stream of several Results ends at the first failed one.
     */
    private static class ResultTransformer<T> implements Observable.Transformer<Result<T>, T> {
        @Override
        public Observable<T> call(Observable<Result<T>> tResult) {
            return tResult.flatMap(new Func1<Result<T>, Observable<? extends T>>() {
                @Override
                public Observable<? extends T> call(Result<T> tResult) {
                    if (tResult.isSuccess()) {
                        return Observable.just(tResult.getData());
                    } else {
                        return Observable.error(new EventError(tResult));
                    }
                }
            });
        }
    }
}
