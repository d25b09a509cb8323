/*
 * Describes the backend HTTP API for Retrofit. The string constants hold relative paths and the
 * names of query, path and part parameters, and each method binds one HTTP verb and path to a
 * typed response. Braced segments such as {eventId} are filled from @Path arguments with the same
 * name. @Query arguments become URL parameters, and @Body objects are serialized by the converter
 * the Retrofit instance is built with. Every method except markPhotosViewed returns an rx
 * Observable. Several paths are shared between verbs, so a path constant alone does not identify
 * an endpoint.
 */
package com.pelvivio.endurance.spectatorapp.model.event;

import com.pelvivio.endurance.spectatorapp.model.data.Event;
import com.pelvivio.endurance.spectatorapp.model.data.Message;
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

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface IEventService {
    /**
     * None of the paths has a leading slash, so Retrofit resolves each one relative to the base
     * URL instead of replacing the base URL's own path.
     */
    String PATH_APP_CONFIG = "app/config";
    String PATH_EVENT = "event";
    String PATH_EVENT_LEADER_BOARD = "event/{eventId}/leaderboard";
    String PATH_EVENT_PHOTOS = "event/photo";
    String PATH_PARTICIPANT = "participant";
    String PATH_MULTI_EVENT = "multiEvent/{id}";
    String PATH_NOTIFICATIONS = "friendfinder/{eventId}/{userId}/notifications";
    String PATH_MESSAGE = "device/message";
    String PATH_MESSAGE_DETAIL = "device/message/{messageId}";
    String PATH_DEVICE_POINT_NOTIFICATION = "device/pointNotification";
    String PATH_DEVICE = "device";
    String PATH_DEVICE_LOGIN = "device/login";
    String PATH_DEVICE_LOGOUT = "device/logout";
    /**
     * This holds the same value as PATH_EVENT_PHOTOS: the photo list is read with GET and an
     * upload is posted as multipart to the same path.
     */
    String PATH_UPLOAD_PHOTO = "event/photo";
    String PATH_EVENT_ROUTES = "event/{eventId}/routes";
    String PATH_EVENT_ROUTE = "event/{eventId}/routeLocation/{routeId}";
    String PATH_EVENT_ROUTE_DEFAULT = "event/{eventId}/routeLocation";
    String PATH_EVENT_DETAILS = "event/{eventId}";
    String PATH_EVENT_FAVOR = "event/{eventId}/fav";
    String PATH_EVENT_DIVISION = "event/{eventId}/division";
    String PATH_EVENT_CONFIG = "event/{eventId}/newConfig";
    String PATH_MARK_PHOTO_VIEW = "photo/view";
    String PATH_MARK_PHOTO_INAPPROPRIATE = "photo/hide";
    /**
     * The fixed query string is part of the relative URL, so it is sent on every call and Retrofit
     * appends deviceAppUuid after it. Only {eventId}, which sits in the path segment, is
     * substituted.
     */
    String PATH_EVENT_VIRTUAL_RUN_SUBMIT_RESULTS = "event/{eventId}/results?externalApplicationId=166&source=EVENT_APP";
    String PATH_MULTI_EVENT_CONFIG = "multiEvent/{id}/config";
    String PATH_FRIEND_FINDER = "friendfinder";
    String PATH_PARTICIPANT_FAVOR = "participant/favorite";
    String PATH_PARTICIPANT_TRACK = "participant/track";
    String PATH_APP = "app";
    String APP_NAME = "appName"; // for get app config
    String VERSION = "v";
    String DIVISION_ID = "divisionId";
    String LOCATION_ID = "locationId";
    /**
     * The constant is named UUID, but it puts the device id under the parameter name
     * deviceAppUuid.
     */
    String UUID = "deviceAppUuid";
    String PARTICIPANT_ID = "participantId";
    String EVENT_ID = "eventId";
    String USER_ID = "userId";
    String FACEBOOK_USER_ID = "facebookUserId";
    String MESSAGE_ID = "messageId";
    String APP_ID = "applicationId";
    String LAST_MESSAGE_ID = "lastMessageId";
    String ID = "id";
    String ROUTE_ID = "routeId";
    String AFTER = "after";

    @GET(PATH_EVENT)
    Observable<Result<List<Event>>> getEventList(@Query(UUID) String uuid,
                                                 @Query(APP_NAME) String appname,
                                                 @Query(VERSION) String version);

    /**
     * The id argument fills {id}, and applicationId travels as a query parameter.
     */
    @GET(PATH_MULTI_EVENT)
    Observable<Result<List<EventDetailEntity>>> getMultiEventList(@Path(ID) String id,
                                                                  @Query(APP_ID) String applicationId);

    @GET(PATH_EVENT_LEADER_BOARD)
    Observable<Result<List<LeaderBoardResultEntity>>> getLeaderBoardResults(@Path(EVENT_ID) String eventId,
                                                                            @Query(LOCATION_ID) String locationId,
                                                                            @Query(DIVISION_ID) String divisionId);

    /**
     * Retrofit omits a query parameter whose value is null, so facebookUserId can be left out by
     * passing null.
     */
    @GET(PATH_PARTICIPANT_FAVOR)
    Observable<Result<List<ParticipantEntity>>> getFavoriteParticipants(@Query(UUID) String uuId,
                                                                        @Query(EVENT_ID) String eventId,
                                                                        @Query(FACEBOOK_USER_ID) String facebookId);

    @GET(PATH_NOTIFICATIONS)
    Observable<Result<List<FriendEntity>>> loadNotifications(@Path(EVENT_ID) String eventId,
                                                             @Path(USER_ID) String userId);

    /**
     * lastMessageId is passed as a query value, so a null leaves it out of the request.
     */
    @GET(PATH_MESSAGE)
    Observable<Result<List<Message>>> loadMessages(@Query(EVENT_ID) String eventId,
                                                   @Query(LAST_MESSAGE_ID) String messageId);

    @GET(PATH_MESSAGE_DETAIL)
    Observable<Result<Message>> loadMessage(@Path(MESSAGE_ID) String messageId);

    /**
     * Receives the PointNotificationRequest that GpsNotificationManager builds for each hotspot it
     * fires.
     */
    @POST(PATH_DEVICE_POINT_NOTIFICATION)
    Observable<Result<Void>> pointNotification(@Body PointNotificationRequest param);

    /**
     * count is a primitive int, so it is always sent. lastId is dropped when it is null.
     */
    @GET(PATH_EVENT_PHOTOS)
    Observable<Result<List<PhotoEntity>>> getPhotos(@Query(EVENT_ID) String eventId,
                                                    @Query("count") int count,
                                                    @Query("lastId") String lastId);

    @GET(PATH_EVENT_ROUTES)
    Observable<Result<List<RoutesEntity>>> getRoutes(@Path(EVENT_ID) String eventId);

    /**
     * This overload has no routeId and hits routeLocation; the overload below appends the route id
     * as a further path segment.
     */
    @GET(PATH_EVENT_ROUTE_DEFAULT)
    Observable<Result<List<ParticipantEntity.SplitsEntity>>> getRouteLocations(@Path(EVENT_ID) String eventId);

    @GET(PATH_EVENT_ROUTE)
    Observable<Result<List<ParticipantEntity.SplitsEntity>>> getRouteLocations(@Path(EVENT_ID) String eventId,
                                                                               @Path(ROUTE_ID) String routeId);

    @POST(PATH_DEVICE)
    Observable<Result<Void>> registerDevice(@Body DeviceRequest info);

    /**
     * Register, login and logout all post a DeviceRequest, but only login returns a value, an
     * Integer.
     */
    @POST(PATH_DEVICE_LOGIN)
    Observable<Result<Integer>> loginDevice(@Body DeviceRequest info);

    @POST(PATH_DEVICE_LOGOUT)
    Observable<Result<Void>> logoutDevice(@Body DeviceRequest info);

    /**
     * The file part carries its own name and headers inside MultipartBody.Part. The other three
     * parts are named eventId, participantId and description.
     */
    @Multipart
    @POST(PATH_UPLOAD_PHOTO)
    Observable<Result<String>> uploadFile(@Part MultipartBody.Part file,
                                          @Part(EVENT_ID) RequestBody eventId,
                                          @Part(PARTICIPANT_ID) RequestBody participantId,
                                          @Part("description") RequestBody description);

    @PUT(PATH_EVENT_FAVOR)
    Observable<Result<Void>> setFavorite(@Path(EVENT_ID) String id,
                                         @Body EventFavorRequest request);

    @GET(PATH_APP_CONFIG)
    Observable<Result<AppConfigEntity>> getAppConfig(@Query(APP_NAME) String appName);

    @GET(PATH_EVENT_DIVISION)
    Observable<Result<List<DivisionsEntity>>> getDivisions(@Path(EVENT_ID) String eventId);

    @GET(PATH_EVENT_DETAILS)
    Observable<Result<EventDetailEntity>> getEventDetails(@Path(EVENT_ID) String eventId);

    @GET(PATH_EVENT_CONFIG)
    Observable<Result<VersionConfigEntity>> getConfig(@Path(EVENT_ID) String eventId,
                                                      @Query(VERSION) String verion);

    /**
     * Like getConfig, but keyed by the multi-event id, with applicationId added as a query
     * parameter.
     */
    @GET(PATH_MULTI_EVENT_CONFIG)
    Observable<Result<VersionConfigEntity>> getMultiConfig(@Path(ID) String id,
                                                           @Query(APP_ID) String appId,
                                                           @Query(VERSION) String verion);

    /**
     * This returns a Call rather than an Observable, so the caller must execute or enqueue it for
     * the request to be made.
     */
    @POST(PATH_MARK_PHOTO_VIEW)
    Call<ResultWithoutData> markPhotosViewed(@Body List<PhotoViewRequest> list);

    @POST(PATH_MARK_PHOTO_INAPPROPRIATE)
    Observable<ResultWithoutData> markPhotoInappropriate(@Body List<InappropriatePhotosRequest> list);

    /**
     * eventId is a long and is written into the path as its decimal string.
     */
    @POST(PATH_EVENT_VIRTUAL_RUN_SUBMIT_RESULTS)
    Observable<ResultWithoutData> submitRunResults(@Path(EVENT_ID) long eventId,
                                                   @Query(UUID) String uuId,
                                                   @Body List<VRSubmitService.RunResults> requests);

    @POST("friendfinder/list")
    Observable<Result<FriendFinderEntity>> getFriends(@Body FriendFinderRequest request);

    @POST("friendfinder/refresh")
    Observable<Result<FriendFinderEntity>> refreshFriends(@Body FriendFinderRequest request);

    @POST("friendfinder/location")
    Observable<Result<FriendFinderEntity>> uploadLocation(@Body FriendFinderRequest request);

    /**
     * This is an overload of uploadLocation, and the body type picks the endpoint: a
     * FriendFinderRequest goes to friendfinder/location, a DeviceRequest to device/location.
     */
    @POST("device/location")
    Observable<Result<Void>> uploadLocation(@Body DeviceRequest request);

    /**
     * A varargs query repeats the parameter once per value; for example, ids "a" and "b" give
     * id=a&id=b.
     */
    @GET("friendfinder/location")
    Observable<Result<List<PeopleEntity<LocationEntity>>>> getFriendLocation(@Query("id") String... id);

    @POST("friendfinder/enabledlocation")
    Observable<Result<FriendFinderEntity>> switchLocationEnabled(@Body FriendFinderRequest request);

    @POST("friendfinder/relate")
    Observable<Result<FriendFinderEntity>> relateFriend(@Body FriendFinderRequest request);

    @POST(PATH_PARTICIPANT)
    Observable<Result<List<ParticipantEntity>>> getParticipantDetails(@Body ParticipantRequest request);

    @GET("participant/location")
    Observable<Result<List<ParticipantEntity>>> getParticipantLocation(@Query("id") String... id);

    @POST("participant/search")
    Observable<Result<List<ParticipantEntity>>> searchParticipants(@Body ParticipantRequest request);

    @POST("participant/find")
    Observable<Result<List<ParticipantEntity>>> findParticipants(@Body ParticipantRequest request);

    @POST("participant/contact")
    Observable<Result<List<ParticipantEntity>>> matchParticipantsWithContacts(@Body ParticipantRequest request);

    /**
     * participant/track is used with three verbs: POST here creates a track, DELETE below removes
     * one, and GET lists requests.
     */
    @POST(PATH_PARTICIPANT_TRACK)
    Observable<Result<String>> trackParticipant(@Body TrackParticipantRequest request);

    @DELETE("participant/track")
    Observable<Result<Void>> untrackParticipant(@Query(UUID) String id,
                                                @Query(PARTICIPANT_ID) String participantId);

    /**
     * after is a boxed Long, so passing null omits it and only deviceAppUuid and eventId are sent.
     */
    @GET(PATH_PARTICIPANT_TRACK)
    Observable<Result<List<TrackRequestEntity>>> loadTrackRequests(@Query(UUID) String id,
                                                                   @Query(AFTER) Long after,
                                                                   @Query(EVENT_ID) String eventId);

    /**
     * Deletion posts to its own batchdelete path, while adding posts to participant/favorite, the
     * same path that the favourites GET reads; both return an Integer.
     */
    @POST("participant/favorite/batchdelete")
    Observable<Result<Integer>> deleteFavoriteParticipants(@Body ParticipantRequest request);

    @POST(PATH_PARTICIPANT_FAVOR)
    Observable<Result<Integer>> addFavoriteParticipants(@Body ParticipantRequest request);

    @POST("device/unbind")
    Observable<Result<Void>> unbindDevice(@Body DeviceRequest request);

    @POST("device/bind")
    Observable<Result<List<String>>> bindDevice(@Body DeviceRequest request);
}
