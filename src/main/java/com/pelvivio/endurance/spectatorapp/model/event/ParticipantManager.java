/*
 * Keeps participant data for the current event in several local stores and syncs it with a remote
 * event service. Favourite participants are held in a reactive preference that is passed the event
 * id. The list shown to the user is stored through StorageUtils as maps built from
 * FavoriteListItem beans. My participant ids, my GPS-tracking ids and unread ids sit under
 * separate keys. Server calls through EventService return RxJava 1 Observables, and their map
 * steps write results back to local storage, so nothing is saved until a caller subscribes and the
 * call emits. A periodic location poll merges fresh locations into the stored entities.
 */
package com.pelvivio.endurance.spectatorapp.model.event;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.FavoriteListItem;
import com.pelvivio.endurance.spectatorapp.model.Participant;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.LocationEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantRequest;
import com.pelvivio.endurance.spectatorapp.model.pojo.TrackParticipantRequest;
import com.pelvivio.endurance.spectatorapp.utils.JavaBeanConverter;
import com.pelvivio.endurance.spectatorapp.utils.StorageUtils;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxBus;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.DebugActivity;
import com.f2prateek.rx.preferences.Preference;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * All members are static and there are no instance fields, so any shared state lives in the
 * preferences and storage keys used below.
 */
public class ParticipantManager {

	public static final int ERROR_OVER_LIMIT = 1001;

	public static final String ENTITY = "entity";
	public static final String ACTION = "action";

	private static final String ID = "id";

	private static final String TAG = ParticipantManager.class
			.getSimpleName();
	/**
	 * Passed to getObject together with an event id, so each event keeps its own favourite list
	 * under this key.
	 */
	private static final String KEY_FAVOR_PARTICIPANTS   = "key_favor_participants";
	private static final String TEXT_PLAIN = "text/plain";
	/**
	 * Used as a key in two separate stores: the per-event preference and the StorageUtils store.
	 * updateUnreadByIds writes both, but the loaders read only one each.
	 */
	private static final String UNREAD_PARTICIPANT_IDS = "UnreadParticipantIds";

	/**
	 * Resolves the event id at call time, so it follows whatever event ConfigurationManager
	 * currently reports.
	 */
	private static Preference<List<ParticipantEntity>> getParticipantsPref() {
		return getParticipantsPref(ConfigurationManager.loadEventId());
	}

	private static Preference<List<ParticipantEntity>> getParticipantsPref(String eventId) {
		// The default is an empty list, and the TypeToken captures the full generic type so the
		// stored value is read back as a typed list.
		return RxPreferenceUtils.getObject(eventId, KEY_FAVOR_PARTICIPANTS, new ArrayList<>(),
				new TypeToken<List<ParticipantEntity>>() {
				}.getType());
	}

	/**
	 * Emits when either source emits: the preference stream, or a fresh read after each login
	 * change. Every emitted list is reordered by sortParticipantEntityByMe before it reaches
	 * subscribers.
	 */
	public static Observable<List<ParticipantEntity>> loadParticipants() {
		return Observable.merge(participantRefresh(), getParticipantsPref().asObservable())
				.map(StorageUtils::sortParticipantEntityByMe);
	}

	public static Observable<List<String>> loadFavorParticipantIds() {

		// flatMap with toList turns each emitted entity list into one list of its ids, in the same
		// order.
		return ParticipantManager.loadParticipants().flatMap(entities -> Observable.from(entities)
				.map(ParticipantEntity::getParticipantId).toList());
	}

	public static Observable<List<ParticipantEntity>> participantRefresh() {
		// The login change value itself is ignored; each change only triggers a synchronous
		// re-read of the stored favourites.
		return DeviceManager.loginChanges().map(relevantChanges -> getParticipants());
	}

	public static List<ParticipantEntity> getParticipants() {
		return getParticipants(ConfigurationManager.loadEventId());
	}

	/**
	 * Synchronous read; when nothing is stored for the event it returns the empty-list default
	 * given in getParticipantsPref.
	 */
	public static List<ParticipantEntity> getParticipants(String eventId) {
		return getParticipantsPref(eventId).get();
	}

	public static Observable<List<ParticipantEntity>> loadParticipants(String... participantIds) {
		return loadParticipants(Arrays.asList(participantIds));
	}

	/**
	 * Null or empty ids return the unfiltered preference stream. Otherwise each emission is
	 * filtered: stored [a,b,c] with ids [a,c] emits [a,c]. Unlike the no-arg loadParticipants,
	 * this stream has no login refresh and no sorting.
	 */
	public static Observable<List<ParticipantEntity>> loadParticipants(List<String> participantIds) {
		Observable<List<ParticipantEntity>> observable = getParticipantsPref().asObservable();
		if (participantIds == null || participantIds.isEmpty()) {
			return observable;
		}
		return observable.flatMap(participantEntities -> Observable.from(participantEntities)
				.filter(participantEntity -> participantIds
						.contains(participantEntity.getParticipantId()))
				.toList());
	}

	public static void saveParticipants(List<ParticipantEntity> participantEntities) {
		saveParticipants(ConfigurationManager.loadEventId(), participantEntities);
	}

	public static void saveParticipants(String eventId, List<ParticipantEntity> participantEntities) {
		// Replaces the whole stored list for the event, and subscribers of the preference stream
		// receive the new value.
		getParticipantsPref(eventId).set(participantEntities);
	}

	/**
	 * Converts the entities into list-item maps, stores them, then updates my GPS-tracking ids
	 * from the same list. The order matters only in that both steps read the same input.
	 */
	public static void syncLocalParticipants(Context context, List<ParticipantEntity> participantEntities) {
		Log.d(TAG, "Sync participants: " + StorageUtils.getDefaultGson().toJson(participantEntities));

		List<Map<String, Object>> mapList = buildParticipantEntities(context, participantEntities);
		StorageUtils.saveParticipants(context, mapList);

		syncMyGpsTrackingIds(context, participantEntities);
	}

	/**
	 * Does nothing for an empty list or when no user is logged in. For every entity whose email is
	 * mine, the entity's GPS flag decides whether its id is added to or removed from my tracking
	 * ids.
	 */
	private static void syncMyGpsTrackingIds(Context context, List<ParticipantEntity> participantEntities) {

		if (participantEntities == null || participantEntities.isEmpty()) {
			return;
		}
		if (!ActivePassportManager.isUserLogin(context)) {
			return;
		}

		for (ParticipantEntity participantEntity : participantEntities) {
			if (isMe(participantEntity.getEmail())) {
				String participantId = participantEntity.getParticipantId();

				setMyGpsTrackingEnabled(context, participantEntity.isTrackingByGpsEnabled(), participantId);
			}
		}
	}

	/**
	 * Passes the merge flag through to storage and, unlike the two-argument overload, leaves my
	 * GPS-tracking ids untouched.
	 */
	public static void syncLocalParticipants(Context context, List<ParticipantEntity> participantEntities, boolean isSyncMerge) {
		Log.d(TAG, "Sync participants: " + StorageUtils.getDefaultGson().toJson(participantEntities));

		List<Map<String, Object>> mapList = buildParticipantEntities(context, participantEntities);
		StorageUtils.saveParticipants(context, mapList, isSyncMerge);
	}

	public static void saveOrUpdateParticipant(Participant participant) {
		// The overloads below fill in the application context and the current event id, and return
		// early for null input before delegating.
		saveOrUpdateParticipant(EventApp.getApplication(), participant);
	}

	public static void saveOrUpdateParticipant(Context context, Participant participant) {
		if (participant == null) {
			return;
		}
		saveOrUpdateParticipant(context, participant.getParticipantEntity());
	}

	public static void saveOrUpdateParticipant(String eventId, ParticipantEntity participantEntity) {
		if (participantEntity == null) {
			return;
		}
		saveOrUpdateParticipants(EventApp.getApplication(), eventId, Arrays.asList(participantEntity));
	}

	public static void saveOrUpdateParticipant(Context context, ParticipantEntity participantEntity) {
		if (participantEntity == null) {
			return;
		}
		saveOrUpdateParticipants(context, Arrays.asList(participantEntity));
	}

	public static void saveOrUpdateParticipants(List<ParticipantEntity> participantEntities) {
		saveOrUpdateParticipants(EventApp.getApplication(), ConfigurationManager.loadEventId(), participantEntities);
	}

	public static void saveOrUpdateParticipants(Context context, List<ParticipantEntity> participantEntities) {
		saveOrUpdateParticipants(context, ConfigurationManager.loadEventId(), participantEntities);
	}

	/**
	 * A null or empty list returns without touching storage. Otherwise the entities are shaped as
	 * list-item maps and saved or updated for the given event.
	 */
	public static void saveOrUpdateParticipants(Context context, String eventId, List<ParticipantEntity> participantEntities) {

		if (participantEntities == null || participantEntities.isEmpty()) {
			return;
		}

		List<Map<String, Object>> mapList = buildParticipantEntities(context, participantEntities);
		StorageUtils.saveOrUpdateParticipants(context, eventId, mapList);

	}

	/**
	 * Unlike the favourite and unread preferences, this preference is not given an event id, so my
	 * participant ids are one list across events.
	 */
	private static Preference<List<String>> getMyParticipantIdsPref() {

		return RxPreferenceUtils.getObject(StorageUtils.KEY_MY_PARTICIPANT_ID, new ArrayList<String>(),
				new TypeToken<List<String>>() {
				}.getType());

	}

	public static void saveMyParticipantIds(Context context, List<String> participantIds) {

		Log.d(TAG, "save my participant ids: " + StorageUtils.getDefaultGson().toJson(participantIds));
		getMyParticipantIdsPref().set(participantIds);
	}

	public static List<String> loadMyParticipantIds(Context context) {
		return getMyParticipantIdsPref().get();

	}

	/**
	 * Empties both my participant ids and my GPS-tracking ids, so later tracking checks find no
	 * ids of mine.
	 */
	public static void clearMyParticipantIds(Context context) {
		saveMyParticipantIds(context, new ArrayList<>());
		saveMyGpsTrackingIds(context, new ArrayList<>());
	}

	public static boolean isMe(String email) {
		return DeviceManager.isMyParticipantEmail(email);
	}

	/**
	 * An empty or missing stored list yields false without checking the id.
	 */
	public static boolean isMyParticipantId(Context context,
			String participantId) {
		List<String> participantIds = ParticipantManager
				.loadMyParticipantIds(context);
		if (participantIds == null || participantIds.isEmpty()) {
			return false;
		}
		return participantIds.contains(participantId);
	}

	/**
	 * An empty id is never a favourite. Each call re-reads the current event's favourite
	 * preference and builds a fresh id list from it.
	 */
	public static boolean isMyFavorParticipant(String participantId ) {
		if (TextUtils.isEmpty(participantId)) {
			return false;
		}
		List<String> participantIds = getFavorParticipantIds();
		if (participantIds == null || participantIds.isEmpty()) {
			return false;
		}
		return participantIds.contains(participantId);
	}

	public static List<String> getFavorParticipantIds() {
		List<ParticipantEntity> entities = getParticipants();
		if (entities == null || entities.isEmpty()) {
			return new ArrayList<>();
		}
		// toList always emits exactly one list, so converting to a Single and blocking returns
		// immediately with the ids in stored order.
		return Observable.from(entities).map(ParticipantEntity::getParticipantId)
				.toList().toSingle().toBlocking().value();
	}

	/**
	 * Returns an empty string, not null, when no stored participant matches the login email.
	 * loadMyTrackingParticipantId returns null in the same case.
	 */
	public static String loadMyParticipantId(Context context) {
		Participant participant = loadMyParticipant();

		return participant == null ? "" : participant.getParticipantId();
	}

	/**
	 * Matches on the login email from UserManager, while the tracking lookups below match on the
	 * participant email from DeviceManager.
	 */
	public static Participant loadMyParticipant() {
		return loadParticipantFromStorageByEmail(UserManager.getLoginEmail());
	}

	public static List<Participant> loadMyParticipants(Context context) {
		return loadParticipantsFromStorageByIds(context, loadMyParticipantIds(context));
	}

	public static String loadMyTrackingParticipantId(Context context) {
		List<String> participantIds = ParticipantManager
				.loadMyTrackingParticipantIds(context);

		// Takes the first of my tracking ids, or null when the list is missing or empty.
		return (participantIds != null && participantIds.size() > 0 ? participantIds.get(0) : null);
	}

	public static Participant loadMyTrackingParticipant () {
		return loadParticipantFromStorageByEmail(DeviceManager.getMyParticipantEmail());
	}

	public static List<Participant> loadMyTrackingParticipants () {
		// Returns every stored participant with this email, not only the first, compared without
		// regard to case.
		return loadParticipantsFromStorageByEmail(DeviceManager.getMyParticipantEmail());
	}

	public static List<Participant> loadMyTrackingParticipants(Context context) {
		return loadParticipantsFromStorageByIds(context,  loadMyTrackingParticipantIds(context));
	}

	/**
	 * Each entity is wrapped as a Participant and then as a FavoriteListItem, and the localized
	 * bib label plus a space is prefixed to its description. For example, a label of "Bib" and a
	 * description of "123" give "Bib 123". The beans are then flattened into maps, and null input
	 * gives an empty list.
	 */
	private static List<Map<String, Object>> buildParticipantEntities(
			Context context, List<ParticipantEntity> participantEntityList) {
		List<Object> favoriteListItems = new ArrayList<>();
		if (participantEntityList != null && !participantEntityList.isEmpty()) {
			for (ParticipantEntity participantEntity : participantEntityList) {
				Participant participant = new Participant(participantEntity);

				FavoriteListItem listItem = new FavoriteListItem(participant);
				listItem.setDesc(context
						.getString(R.string.participant_details_bib)
						+ " " + listItem.getDesc());

				favoriteListItems.add(listItem);
			}
		}

		return JavaBeanConverter.convertToMapList(favoriteListItems);
	}

	/**
	 * Builds the same row shape as buildParticipantEntities but starts from Participant objects.
	 * The two must stay in step, because both produce rows read back from the same storage.
	 */
	private static List<Map<String, Object>> buildParticipants(
			Context context, List<Participant> participants) {
		List<Object> favoriteListItems = new ArrayList<Object>();
		if (participants != null && !participants.isEmpty()) {
			for (Participant participant : participants) {
				FavoriteListItem item = new FavoriteListItem(participant);
				item.setDesc(context
						.getString(R.string.participant_details_bib)
						+ " " + item.getDesc());
				favoriteListItems.add(item);
			}
		}

		return JavaBeanConverter.convertToMapList(favoriteListItems);
	}

	public static List<Map<String, Object>> loadParticipantListDataFromStorage(
			Context context) {
		// Returns the stored maps as they are, with no bib prefix added and no conversion.
		return StorageUtils.getParticipantListData(context);
	}

	public static List<Map<String, Object>> loadParticipantListFromStorage(
			Context context) {
		return buildParticipants(context,
				loadParticipantsFromStorage(context));
	}

	public static Observable<List<Participant>> loadParticipantsFromStorage() {
		// The storage read runs when this method is called, not when the observable is subscribed,
		// because the argument to just is evaluated eagerly.
		return Observable.just(loadParticipantsFromStorage(EventApp.getApplication()));
	}

	public static List<Participant> loadParticipantsFromStorage(Context context) {
		return StorageUtils.getParticipants(context);
	}

	public static Participant loadParticipantFromStorageById(String participantId) {
		return loadParticipantFromStorageById(EventApp.getApplication(), participantId);
	}

	/**
	 * An empty id returns null. Otherwise the full stored list is filtered by the single id and
	 * the first match is returned.
	 */
	public static Participant loadParticipantFromStorageById(Context context,
			String participantId) {
		if (TextUtils.isEmpty(participantId)) {
			return null;
		}
		List<String> participantIds = new ArrayList<String>();
		participantIds.add(participantId);

		List<Participant> participants = loadParticipantsFromStorageByIds(
				context, participantIds);
		if (participants == null || participants.isEmpty()) {
			return null;
		}
		return participants.get(0);
	}

	/**
	 * A linear scan that returns the first non-null participant whose email matches without regard
	 * to case. It returns null for an empty email, an empty store or no match.
	 */
	public static Participant loadParticipantFromStorageByEmail(String email) {
		if (TextUtils.isEmpty(email)) {
			return null;
		}

		List<Participant> participants = loadParticipantsFromStorage(EventApp.getApplication());
		if (participants == null || participants.isEmpty()) {
			return null;
		}

		for (Participant participant : participants) {
			if (participant != null && email.equalsIgnoreCase(participant.getEmail())) {
				return participant;
			}
		}

		return null;
	}

	public static List<Participant> loadParticipantsFromStorageByEmail(String email) {
		if (TextUtils.isEmpty(email)) {
			return new ArrayList<>();
		}

		List<Participant> participants = loadParticipantsFromStorage(EventApp.getApplication());
		if (participants == null || participants.isEmpty()) {
			return new ArrayList<>();
		}

		// toList emits one list even when nothing matches, so the blocking first() always returns,
		// possibly with an empty list.
		return Observable.from(participants)
				.filter(participant -> participant != null && email.equalsIgnoreCase(participant.getEmail()))
				.toList()
				.toBlocking()
				.first();
	}

	/**
	 * With no ids this returns every stored participant. The Context/List overload below returns
	 * an empty list in the same case.
	 */
	public static List<Participant> loadParticipantsFromStorageByIds(String... participantIds) {
		if (participantIds == null || participantIds.length == 0) {
			return loadParticipantsFromStorage(EventApp.getApplication());
		}

		return loadParticipantsFromStorageByIds(EventApp.getApplication(), Arrays.asList(participantIds));
	}

	/**
	 * Results follow storage order, not the order of the requested ids. A duplicate requested id
	 * does not duplicate the output, because each stored participant is tested once with contains.
	 */
	public static List<Participant> loadParticipantsFromStorageByIds(
			Context context, List<String> participantIds) {
		List<Participant> newParticipants = new ArrayList<Participant>();
		if (participantIds == null || participantIds.isEmpty()) {
			return newParticipants;
		}

		List<Participant> participants = loadParticipantsFromStorage(context);

		if (participants == null || participants.isEmpty()) {
			return newParticipants;
		}

		String participantId;
		for (Participant participant : participants) {
			participantId = participant.getParticipantId();
			if (participantIds.contains(participantId)) {
				newParticipants.add(participant);
			}
		}
		return newParticipants;
	}

	/**
	 * Passes a null event id on to the preference lookup.
	 */
	public synchronized static void saveUnreadParticipantId(String participantId) {

		saveUnreadParticipantId(participantId, null);
	}

	/**
	 * Both overloads are synchronized on the class, so one read-append-write of the unread list
	 * cannot interleave with another. The id is appended even if it is already in the list.
	 */
	public synchronized static void saveUnreadParticipantId(String participantId, String eventId) {
		if (TextUtils.isEmpty(participantId)) {
			return;
		}
		List<String> unreadParticipantIds = loadUnreadParticipantIds(eventId);
		if (unreadParticipantIds == null) {
			unreadParticipantIds = new ArrayList<String>();
		}
		Log.i("load unread :", unreadParticipantIds.toString());

		unreadParticipantIds.add(participantId);

		saveUnreadParticipants(unreadParticipantIds, eventId);
		Log.i("save unread :", unreadParticipantIds.toString());
	}

	/**
	 * The unread list for an event is stored under UNREAD_PARTICIPANT_IDS together with that event
	 * id.
	 */
	private static Preference<List<String>> getUnreadParticipantsPref(
			String eventId) {

		return RxPreferenceUtils.getObject(eventId, UNREAD_PARTICIPANT_IDS, new ArrayList<String>(),
				new TypeToken<List<String>>() {
				}.getType());

	}
	
	public static void saveUnreadParticipants(List<String> participantIds) {
		saveUnreadParticipants(participantIds, null);
	}

	public static void saveUnreadParticipants(List<String> participantIds, String eventId) {
		getUnreadParticipantsPref(eventId).set(participantIds);
	}

	/**
	 * An empty id gives an observable that completes without emitting. Otherwise the stream emits
	 * true or false on each preference change, and distinctUntilChanged drops repeats, so the
	 * values true, true, false emit true, false.
	 */
	public static Observable<Boolean> isUnread(String participantId) {
		if (TextUtils.isEmpty(participantId)) {
			return Observable.empty();
		}
		return getUnreadParticipantsPref("").asObservable()
				.map(new Func1<List<String>, Boolean>() {
					@Override
					public Boolean call(List<String> unreadParticipantIds) {
						if (unreadParticipantIds == null
								|| unreadParticipantIds.isEmpty()) {
							return false;
						}
						return unreadParticipantIds.contains(participantId);
					}
				})
				.distinctUntilChanged();
	}

	public static List<String> loadUnreadParticipantIds(String eventId) {
		return getUnreadParticipantsPref(eventId).get();
	}

	/**
	 * Reads the StorageUtils copy of the unread ids, not the per-event preference read by the
	 * String overload.
	 */
	public static List<String> loadUnreadParticipantIds(Context context) {
		return StorageUtils.load(context,
				UNREAD_PARTICIPANT_IDS,
				new TypeToken<ArrayList<String>>() {
				}.getType());
	}

	/**
	 * Wraps the single id in a list so that it follows the same unread and notification path as
	 * many ids.
	 */
	public static void readParticipantById(Context context, String participantId) {
		List<String> participantIds = new ArrayList<String>();
		participantIds.add(participantId);

		readParticipantByIds(context, participantIds);
	}

	public static void readParticipantByIds(Context context,
			List<String> participantIds) {

		// Clears the ids from the unread lists first, then cancels their notifications. Either
		// step returns early on a null or empty list.
		updateUnreadByIds(context, participantIds);
		cancelNotificationByIds(context, participantIds);
	}

	/**
	 * Keeps every unread id that is not in the given ids, dropping all copies, so unread [a,b,a]
	 * with read [a] becomes [b]. The result is written to the StorageUtils key and to the
	 * preference with a null event id. When the StorageUtils copy is empty, neither store changes.
	 */
	private static void updateUnreadByIds(Context context,
			List<String> participantIds) {
		if (participantIds == null || participantIds.isEmpty()) {
			return;
		}

		List<String> unreadParticipantIds = loadUnreadParticipantIds(context);

		if (unreadParticipantIds == null || unreadParticipantIds.isEmpty()) {
			return;
		}

		List<String> newUnreadParticipantIds = new ArrayList<String>();
		boolean mayAdd;
		for (String unreadId : unreadParticipantIds) {
			mayAdd = true;
			for (String participantId : participantIds) {
				if (unreadId.equals(participantId)) {
					mayAdd = false;
					break;
				}
			}
			if (mayAdd) {
				newUnreadParticipantIds.add(unreadId);
			}
		}
		StorageUtils.save(context, UNREAD_PARTICIPANT_IDS,
				newUnreadParticipantIds);
		saveUnreadParticipants(newUnreadParticipantIds);
	}

	/**
	 * Each notification is cancelled by using the participant id as its tag, with the same fixed
	 * numeric id for every participant. If the system service is missing, nothing is cancelled.
	 */
	private static void cancelNotificationByIds(Context context,
			List<String> participantIds) {
		if (participantIds == null || participantIds.isEmpty()) {
			return;
		}

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager == null) {
			return;
		}

		for (String participantId : participantIds) {
			notificationManager.cancel(participantId,
					10000);
		}
	}

	/**
	 * Looks only at the StorageUtils copy of the unread ids.
	 */
	public static boolean hasUnreadParticipant(Context context) {
		List<String> unreadParticipantIds = loadUnreadParticipantIds(context);
		if (unreadParticipantIds == null || unreadParticipantIds.isEmpty()) {
			return false;
		}

		return true;
	}

	public static Observable<List<ParticipantEntity>> matchParticipantsInContacts(Activity context) {
		// Matches contacts without writing the result to local storage.
		return matchParticipantsInContacts(context, false);
	}
	/**
	 * Reads the contact phone numbers first. A null or empty list yields an empty observable, so
	 * the server is never called. When isSyncData is set, each server result is merged into local
	 * storage (merge flag true) before it is passed on.
	 */
	public static Observable<List<ParticipantEntity>> matchParticipantsInContacts(final Context context,
	                                                                                      final boolean isSyncData) {
		return StorageUtils.loadContactNumbers(context)
				.flatMap(new Func1<List<String>, Observable<List<ParticipantEntity>>>() {
					@Override
					public Observable<List<ParticipantEntity>> call(
							List<String> phoneNumbers) {
						if (phoneNumbers == null || phoneNumbers.isEmpty()) {
							return Observable.empty();
						}

						Observable<List<ParticipantEntity>> observable = matchParticipantsInContacts(context, phoneNumbers);
						if (isSyncData) {
							observable = observable
							.map(new Func1<List<ParticipantEntity>, List<ParticipantEntity>>() {
								@Override
								public List<ParticipantEntity> call(List<ParticipantEntity> participantEntities) {
									syncLocalParticipants(context, participantEntities, true);
									return participantEntities;
								}
							});
						}
						return observable;
					}
				});
	}

	private static Observable<List<ParticipantEntity>> matchParticipantsInContacts(
			Context context, List<String> phoneNumbers) {

		// Wraps the phone numbers in a match-contacts request and sends it to the event service.
		return EventService.matchParticipantsWithContacts(ParticipantRequest.createMatchContactsRequest(context,
				phoneNumbers));
	}

	public static Observable<List<ParticipantEntity>> matchParticipantsInFacebook() {
		return matchParticipantsInFacebook(EventApp.getApplication());
	}

	/**
	 * Uses the stored social-network user id. An empty id yields an empty observable; otherwise
	 * this is the favourites request carrying that user id.
	 */
	public static Observable<List<ParticipantEntity>> matchParticipantsInFacebook(Context context) {
		return matchParticipantsInFacebook(context, FriendManager.loadFacebookUserId());
	}

	public static Observable<List<ParticipantEntity>> matchParticipantsInFacebook(Context context, String userId) {
		if (TextUtils.isEmpty(userId)) {
			return Observable.empty();
		}

		return loadFavoriteParticipants(context, userId);
	}

	public static Observable<List<ParticipantEntity>> searchParticipants(String eventId) {
		return searchParticipants(EventApp.getApplication(), eventId);
	}

	public static Observable<List<ParticipantEntity>> searchParticipants(Context context, String eventId) {
		return EventService.searchParticipants(ParticipantRequest.createSearchRequest(context, eventId));
	}

	public static Observable<List<ParticipantEntity>> loadFavoriteParticipants(Context context) {
		// A null user id requests the device's favourites without a social-network user.
		return loadFavoriteParticipants(context, null);
	}

	private static Observable<List<ParticipantEntity>> loadFavoriteParticipants(Context context, String userId) {
		String deviceUuid = ConfigurationManager.loadDeviceAppUuid(context);

		return loadFavoriteParticipants(deviceUuid, userId);
	}

	/**
	 * Needs both the device app UUID and the current event id. If either is empty, the observable
	 * completes without emitting, so downstream map steps such as the local sync never run.
	 */
	private static Observable<List<ParticipantEntity>> loadFavoriteParticipants(String deviceUuid, String userId) {
		String eventId = ConfigurationManager.loadEventId();
		if (TextUtils.isEmpty(deviceUuid) || TextUtils.isEmpty(eventId)) {
			return Observable.empty();
		}

		return EventService.getFavoriteParticipants(
				deviceUuid, eventId, userId);
	}

	/**
	 * With details, a second server call fetches the full entities for the returned ids.
	 */
	public static Observable<List<ParticipantEntity>> loadFavoriteParticipants(Context context, boolean isWithDetails) {

		Observable<List<ParticipantEntity>> observable = loadFavoriteParticipants(context);
		if (!isWithDetails) {
			return observable;
		}
		return addDetailsInfo(context, observable);
	}

	/**
	 * One request object is created up front with an empty id list. Its ids are overwritten on
	 * each emission, so the same request is reused across emissions. An empty favourite list
	 * becomes one empty list rather than an empty stream, so subscribers still see a result.
	 */
	private static Observable<List<ParticipantEntity>> addDetailsInfo(Context context,
	                                                                  Observable<List<ParticipantEntity>> observable) {
		final ParticipantRequest request = ParticipantRequest.createDetailsRequest(context, new ArrayList<String>());

		return observable.flatMap(new Func1<List<ParticipantEntity>, Observable<List<ParticipantEntity>>>() {

			@Override
			public Observable<List<ParticipantEntity>> call(List<ParticipantEntity> participants) {

				if (participants == null || participants.isEmpty()) {
					return Observable.just(new ArrayList<ParticipantEntity>());
				}
				request.setParticipantId(getParticipantIds(participants));
				return loadParticipantDetails(request, convertToMap(participants));
			}
		});
	}

	/**
	 * Ids keep the input order; a null or empty input gives an empty list.
	 */
	private static List<String> getParticipantIds(List<ParticipantEntity> participants) {

		List<String> ids = new ArrayList<String>();
		if (participants == null || participants.isEmpty()) {
			return ids;
		}

		for (ParticipantEntity participant : participants) {
			ids.add(participant.getParticipantId());
		}
		return ids;
	}

	/**
	 * Keyed by participant id; when two entities share an id, the later one replaces the earlier.
	 */
	private static Map<String, ParticipantEntity> convertToMap(List<ParticipantEntity> participants) {
		Map<String, ParticipantEntity> participantMap = new HashMap<String, ParticipantEntity>();

		if (participants == null || participants.isEmpty()) {
			return participantMap;
		}

		for (ParticipantEntity participant : participants) {
			participantMap.put(participant.getParticipantId(), participant);
		}
		return participantMap;
	}

	public static Observable<List<ParticipantEntity>> loadParticipantDetails(Context context, String participantId) {

		List<String> participantIds = new ArrayList<String>();
		participantIds.add(participantId);

		return loadParticipantDetails(context, participantIds);
	}

	/**
	 * The summary map comes from locally stored participants with these ids. It supplies the
	 * tracking info that loadParticipantDetails applies to the server's detail entities.
	 */
	public static Observable<List<ParticipantEntity>> loadParticipantDetails(Context context, List<String> participantIds) {
		ParticipantRequest request = ParticipantRequest.createDetailsRequest(context, participantIds);

		List<Participant> participants = loadParticipantsFromStorageByIds(context, participantIds);

		Map<String, ParticipantEntity> participantMap = convertToMap(getParticipantEntities(participants));

		return loadParticipantDetails(request, participantMap);
	}

	public static List<ParticipantEntity> loadParticipantEntitiesFromStorage(Context context) {

		return getParticipantEntities(loadParticipantsFromStorage(context));
	}

	public static List<ParticipantEntity> loadParticipantEntitiesFromStorage(Context context,
	                                                                         List<String> participantIds) {
		return getParticipantEntities(loadParticipantsFromStorageByIds(
				context, participantIds));
	}

	/**
	 * Unwraps each stored Participant into its entity, in the same order.
	 */
	private static List<ParticipantEntity> getParticipantEntities(List<Participant> participants) {
		List<ParticipantEntity> participantEntities = new ArrayList<ParticipantEntity>();
		if (participants == null || participants.isEmpty()) {
			return participantEntities;
		}

		for (Participant participant : participants) {
			participantEntities.add(participant.getParticipantEntity());
		}
		return participantEntities;
	}

	/**
	 * For each returned entity that has a stored summary with the same id, a Participant wrapper
	 * is built and updateTrackingInfo is applied from the summary. The wrapper is then discarded,
	 * and the server list itself is returned, so the result depends on what that call does to the
	 * wrapped entity. A null or empty response becomes a new empty list.
	 */
	private static Observable<List<ParticipantEntity>> loadParticipantDetails(ParticipantRequest request,
	                                                                          final Map<String, ParticipantEntity> summaryParticipantMap) {

		return EventService.getParticipantDetails(request).map(
				new Func1<List<ParticipantEntity>, List<ParticipantEntity>>() {
					@Override
					public List<ParticipantEntity> call(List<ParticipantEntity> participants) {
						if (participants == null || participants.isEmpty()) {
							return new ArrayList<ParticipantEntity>();
						}

						String participantId;
						ParticipantEntity summaryParticipant;
						for (ParticipantEntity participant : participants) {
							participantId = participant.getParticipantId();
							summaryParticipant = summaryParticipantMap.get(participantId);
							if (summaryParticipant == null) {
								continue;
							}
							Participant localParticipant = new Participant(participant);
							localParticipant.updateTrackingInfo(summaryParticipant);
						}
						return participants;
					}
				});
	}

	/**
	 * Emits one null per favourites emission after the local sync has run. Without details, the
	 * server list is first reduced by updateLocalTrackingInfo to participants already stored
	 * locally.
	 */
	public static Observable<Void> syncFavoriteParticipants(final Context context,
	                                                        final boolean isWithDetails) {

		return loadFavoriteParticipants(context, isWithDetails)
				.map(new Func1<List<ParticipantEntity>, Void>() {

					@Override
					public Void call(List<ParticipantEntity> participants) {

						if (!isWithDetails) {
							participants = updateLocalTrackingInfo(context, participants);
						}
						syncLocalParticipants(context, participants);

						return null;
					}

				});
	}

	/**
	 * Server entries whose id is not stored locally are dropped. For each id that is stored, the
	 * local participant takes the tracking info from the server entity, and its entity goes into
	 * the result.
	 */
	private static List<ParticipantEntity> updateLocalTrackingInfo(Context context, List<ParticipantEntity> participants) {

		List<ParticipantEntity> trackingParticipants = new ArrayList<ParticipantEntity>();
		if (participants == null || participants.isEmpty()) {
			return trackingParticipants;
		}

		Map<String, Participant> localParticipantMap = getLocalParticipantMap(context, getParticipantIds(participants));

		for (ParticipantEntity participant : participants) {
			Participant localParticipant = localParticipantMap.get(participant.getParticipantId());
			if (localParticipant == null) {
				continue;
			}
			localParticipant.updateTrackingInfo(participant);
			trackingParticipants.add(localParticipant.getParticipantEntity());
		}
		return trackingParticipants;
	}

	/**
	 * Stored entities for the ids are the fallback when there is no server data or nothing stored.
	 * Otherwise the result follows the server list: stored [a,b] with server [b',c] gives [b
	 * carrying b' location, c], and a is dropped.
	 */
	private static List<ParticipantEntity> updateLocalParticipantsLocation(Context context,
	                                                          List<ParticipantEntity> participants,
	                                                          List<String> participantIds) {

		List<ParticipantEntity> localParticipants = loadParticipantEntitiesFromStorage(context, participantIds);
		if (participants == null || participants.isEmpty()) {
			return localParticipants;
		}

		Map<String, ParticipantEntity> localParticipantMap = convertToMap(localParticipants);
		if (localParticipantMap == null || localParticipantMap.isEmpty()) {
			return localParticipants;
		}
		localParticipants = new ArrayList<ParticipantEntity>();
		for (ParticipantEntity participant : participants) {
			ParticipantEntity localParticipant = localParticipantMap.get(participant.getParticipantId());
			if (localParticipant == null) {
				localParticipants.add(participant);
				continue;
			}
			localParticipant.setLocation(participant.getLocation());
			localParticipants.add(localParticipant);
		}
		return localParticipants;
	}

	/**
	 * Builds the map over every locally stored participant id.
	 */
	public static Map<String, Participant> getLocalParticipantMap() {

		return getLocalParticipantMap(EventApp.getApplication(), loadLocalParticipantIds(EventApp.getApplication()));
	}

	/**
	 * Keyed by participant id; duplicates keep the later stored participant.
	 */
	private static Map<String, Participant> getLocalParticipantMap(Context context, List<String> participantIds) {
		Map<String, Participant> participantMap = new HashMap<String, Participant>();

		List<Participant> localParticipants = loadParticipantsFromStorageByIds(context, participantIds);
		if (localParticipants == null || localParticipants.isEmpty()) {
			return participantMap;
		}

		for (Participant participant : localParticipants) {
			participantMap.put(participant.getParticipantId(), participant);
		}

		return participantMap;
	}

	public static Observable<Void> syncFavoriteParticipants() {

		return ParticipantManager.syncFavoriteParticipants(EventApp.getApplication());
	}

	public static Observable<Void> syncFavoriteParticipants(Context context) {

		// The default sync fetches details as well.
		return ParticipantManager.syncFavoriteParticipants(context, true);
	}

	/**
	 * Fetches details for just these ids and syncs them locally. This includes updating my
	 * GPS-tracking ids from any of them that are mine.
	 */
	public static Observable<Void> syncFavoriteParticipants(final Context context, final List<String> participantIds) {
		return loadParticipantDetails(context, participantIds)
				.map(new Func1<List<ParticipantEntity>, Void>() {

					@Override
					public Void call(List<ParticipantEntity> participants) {

						syncLocalParticipants(context, participants);

						return null;
					}

				});
	}

	/**
	 * Adding a single favourite also resyncs the favourite list from the server.
	 */
	public static Observable<Integer> addFavoriteParticipant(String participantId) {
		return addFavoriteParticipants(EventApp.getApplication(),
				Collections.singletonList(participantId), true);
	}

	/**
	 * The varargs and list overloads add without resyncing.
	 */
	public static Observable<Integer> addFavoriteParticipants(final Context context, final String... participantIds) {
		return addFavoriteParticipants(context, Arrays.asList(participantIds));
	}

	public static Observable<Integer> addFavoriteParticipants(Context context, List<String> participantIds) {
		return addFavoriteParticipants(context, participantIds, false);
	}

	/**
	 * With isAddSync, the add count is re-emitted only after a full favourites resync has emitted.
	 */
	public static Observable<Integer> addFavoriteParticipants(final Context context, List<String> participantIds,
	                                                         boolean isAddSync) {
		Observable<Integer> observable = EventService.addFavoriteParticipants(ParticipantRequest.createAddOrDeleteRequest(context,
				participantIds));

		if (!isAddSync) {
			return observable;
		}
		return addSyncData(context, observable);
	}

	/**
	 * Validates the tracking code only when the server reports a positive add count. A null or
	 * zero count completes without emitting. The add here does not resync.
	 */
	public static Observable<Participant> addFavoriteParticipantAndTracking(final Context context,
	                                                                        final String participantId,
	                                                                        final String trackingCode) {
		return addFavoriteParticipants(context, participantId)
				.flatMap(new Func1<Integer, Observable<Participant>>() {
					@Override
					public Observable<Participant> call(Integer count) {

						if (count != null && count > 0) {
							return addTrackingParticipant(context, participantId, trackingCode);
						}
						return Observable.empty();
					}
				});
	}

	/**
	 * Each count waits for syncFavoriteParticipants. If that sync completes without emitting, for
	 * instance with no device UUID or event id, the count is never re-emitted.
	 */
	private static Observable<Integer> addSyncData(final Context context, Observable<Integer> observable) {
		return observable.flatMap(new Func1<Integer, Observable<Integer>>() {
			@Override
			public Observable<Integer> call(final Integer count) {

				return syncFavoriteParticipants(context)
						.map(new Func1<Void, Integer>() {
							@Override
							public Integer call(Void aVoid) {

								return count;
							}
						});
			}
		});
	}

	public static Observable<Integer> deleteFavoriteParticipant(String participantId) {
		// Single-id and list deletes without a context resync afterwards, using the application
		// context.
		return deleteFavoriteParticipants(Collections.singletonList(participantId));
	}

	public static Observable<Integer> deleteFavoriteParticipants(Context context, List<String> participantIds) {

		// Deletes without resyncing.
		return deleteFavoriteParticipants(context, participantIds, false);
	}

	public static Observable<Integer> deleteFavoriteParticipants(List<String> participantIds) {
		return deleteFavoriteParticipants(EventApp.getApplication(),
				participantIds, true);
	}

	/**
	 * After each emitted count, and after the resync when requested, the deleted ids are marked
	 * read and their notifications cancelled. Nothing is marked read if the server call emits no
	 * value.
	 */
	public static Observable<Integer> deleteFavoriteParticipants(final Context context,
	                                                         final List<String> participantIds,
	                                                         boolean isDeleteSync) {
		Observable<Integer> observable = EventService.deleteFavoriteParticipants(ParticipantRequest.createAddOrDeleteRequest(context,
				participantIds));
		if (isDeleteSync) {
			observable = addSyncData(context, observable);
		}

		return observable.map(new Func1<Integer, Integer>() {
			@Override
			public Integer call(Integer count) {
				readParticipantByIds(context, participantIds);

				return count;
			}
		});
	}

	/**
	 * An expired event yields an empty observable. On success, the stored participant gets the
	 * returned tracking code and the GPS flag, is saved, is added to my tracking ids, and the
	 * upload service is started. If the participant is not stored locally, the observable emits
	 * null and none of those steps run.
	 */
	public static Observable<Participant> enableMyGpsTracking(
			final Context context, final String participantId) {

		if (EventManager.checkEventExpiration()) {
			return Observable.empty();
		}

		return EventService.trackParticipant(
				TrackParticipantRequest.createEnableMyGpsTrackingRequest(participantId))
				.map(new Func1<String, Participant>() {
					@Override
					public Participant call(String trackingCode) {

						Participant participant = loadParticipantFromStorageById(context, participantId);
						if (participant != null) {
							participant.setTrackingCode(trackingCode);
							participant.setTrackingByGpsEnabled(true);
							saveOrUpdateParticipant(context, participant);

							setMyGpsTrackingEnabled(context, true, participantId);

							DeviceManager.startUploadLocationService(context);
						}

						return participant;
					}
				});
	}

	/**
	 * Disables tracking for every id in my participant ids, not my tracking ids. flatMap merges
	 * the per-id calls, so the emission order is not guaranteed.
	 */
	public static Observable<Participant> disableMyAllGpsTracking() {
		List<String> participantIds = loadMyParticipantIds(EventApp.getApplication());

		if (participantIds == null || participantIds.isEmpty()) {
			return Observable.empty();
		}

		return Observable.from(participantIds)
				.flatMap(new Func1<String, Observable<Participant>>() {
					@Override
					public Observable<Participant> call(String participantId) {
						return disableMyGpsTracking(EventApp.getApplication(), participantId);
					}
				});
	}

	/**
	 * The value returned by the server is ignored. Only the GPS flag is cleared, the participant
	 * saved, and the id removed from my tracking ids.
	 */
	public static Observable<Participant> disableMyGpsTracking(final Context context, final String participantId) {

		if (EventManager.checkEventExpiration()) {
			return Observable.empty();
		}

		return EventService.trackParticipant(
				TrackParticipantRequest.createDisableMyGpsTrackingRequest(participantId))
				.map(new Func1<String, Participant>() {
					@Override
					public Participant call(String trackingCode) {

						Participant participant = loadParticipantFromStorageById(context, participantId);
						if (participant != null) {

							participant.setTrackingByGpsEnabled(false);
							saveOrUpdateParticipant(context, participant);

							setMyGpsTrackingEnabled(context, false, participantId);
						}

						return participant;
					}
				});
	}

	/**
	 * Emits the status held by the request object, not the server response. The server value only
	 * triggers marking the stored participant's tracking code as valid.
	 */
	public static Observable<String> requestTrack(final String participantId) {
		final TrackParticipantRequest trackRequest = TrackParticipantRequest
				.createAddRequest(participantId);

		return EventService.trackParticipant(trackRequest)
				.map(new Func1<String, String>() {

					@Override
					public String call(String id) {
						Participant participant = loadParticipantFromStorageById(participantId);
						if (participant != null) {
							participant.setTrackingByGpsCodeValid(true);
							saveOrUpdateParticipant(participant);
						}

						return trackRequest.getStatus();
					}

				});
	}

	/**
	 * Like declineTrack, this emits the request's own status once the server call emits.
	 */
	public static Observable<String> acceptTrack(final long id) {

		final TrackParticipantRequest trackRequest = TrackParticipantRequest
				.createAcceptRequest(id);

		return EventService.trackParticipant(trackRequest)
				.map(new Func1<String, String>() {
					@Override
					public String call(String s) {

						return trackRequest.getStatus();
					}
				});
	}

	public static Observable<String> declineTrack(long id) {

		final TrackParticipantRequest trackRequest = TrackParticipantRequest
				.createDeclineRequest(id);

		return EventService.trackParticipant(trackRequest)
				.map(new Func1<String, String>() {
					@Override
					public String call(String s) {

						return trackRequest.getStatus();
					}
				});
	}

	/**
	 * The lambda parameter shadows the trackingCode argument and is not used. The stored
	 * participant is only marked as having a valid code, and its stored code is not changed here.
	 */
	public static Observable<Participant> addTrackingParticipant(
			final Context context, final String participantId,
			final String trackingCode) {

		return EventService.trackParticipant(
				TrackParticipantRequest.createValidateRequest(context, participantId, trackingCode))
				.map(new Func1<String, Participant>() {
					@Override
					public Participant call(String trackingCode) {

						Participant participant = loadParticipantFromStorageById(context, participantId);
						if (participant != null) {
							participant.setTrackingByGpsCodeValid(true);
							saveOrUpdateParticipant(context, participant);
						}

						return participant;
					}
				});
	}


	/**
	 * Untracks with the device app UUID and marks the stored participant's code as no longer
	 * valid, emitting null if it is not stored.
	 */
	public static Observable<Participant> deleteTrackingParticipant(
			final Context context, final String participantId) {

		return EventService.untrackParticipant(ConfigurationManager.loadDeviceAppUuid(context), participantId)
				.map(new Func1<Void, Participant>() {
					@Override
					public Participant call(Void trackingCode) {

						Participant participant = loadParticipantFromStorageById(context, participantId);
						if (participant != null) {
							participant.setTrackingByGpsCodeValid(false);
							saveOrUpdateParticipant(context, participant);
						}

						return participant;
					}
				});
	}


	/**
	 * Each poll result keeps only entities whose Participant wrapper reports tracking as enabled.
	 * Null entries are skipped.
	 */
	public static Observable<List<Participant>> trackParticipantGpsLocation(String... participantIds) {

		return trackParticipantLocation(participantIds)
				.map(new Func1<List<ParticipantEntity>, List<Participant>>() {
					@Override
					public List<Participant> call(List<ParticipantEntity> participantEntities) {
						List<Participant> trackingParticipants = new ArrayList<Participant>();
						if (participantEntities == null || participantEntities.isEmpty()) {
							return trackingParticipants;
						}

						Participant participant;
						for (ParticipantEntity participantEntity : participantEntities) {
							if (participantEntity == null) {
								continue;
							}
							participant = new Participant(participantEntity);
							if (participant.isTrackingEnabled()) {
								trackingParticipants.add(participant);
							}
						}
						return trackingParticipants;
					}
				});
	}

	public static Observable<List<ParticipantEntity>> trackParticipantLocation(String... participantIds) {

		return trackParticipantLocation(EventApp.getApplication(), participantIds);
	}

	public static Observable<List<ParticipantEntity>> trackParticipantLocation(final Context context, final String... participantIds) {

		// The first tick fires immediately, then every 10 seconds. Each tick starts a new request
		// through flatMap, so slow responses can overlap. With no ids, the stored id list is
		// re-read on every tick.
		return Observable.interval(0L, 10, TimeUnit.SECONDS)
				.flatMap(new Func1<Long, Observable<List<ParticipantEntity>>>() {
					@Override
					public Observable<List<ParticipantEntity>> call(Long tick) {


						if (participantIds == null || participantIds.length == 0) {
							return loadParticipantsLocation(context);
						}

						return loadParticipantsLocation(context, participantIds);
					}
				});
	}

	public static Observable<List<ParticipantEntity>> loadParticipantsLocation(Context context) {
		return loadParticipantsLocation(context, loadLocalParticipantIds(context));
	}

	/**
	 * Converts the list to an array for the varargs overload.
	 */
	public static Observable<List<ParticipantEntity>> loadParticipantsLocation(Context context, List<String> localParticipantIds) {

		String[] localParticipantIdArray = localParticipantIds.toArray(new String[localParticipantIds.size()]);
		return loadParticipantsLocation(context, localParticipantIdArray);
	}
	
	/**
	 * Only ids that are both requested and tracking-enabled go to the server: ids [a,b,c] with
	 * enabled [b,z] request [b]. If no id qualifies, the stored entities are emitted without a
	 * server call. A non-empty response is merged, saved and emitted, while an empty one returns
	 * the stored entities.
	 */
	public static Observable<List<ParticipantEntity>> loadParticipantsLocation(final Context context, final String... participantIds) {

		if (participantIds == null || participantIds.length == 0) {
			return Observable.just(new ArrayList<ParticipantEntity>());
		}

		final List<String> participantIdsList = Arrays.asList(participantIds);
		final List<ParticipantEntity> participants = loadParticipantEntitiesFromStorage(context, participantIdsList);

		List<String> newParticipantIds = new ArrayList<String>();
		List<String> trackingEnabledIds = loadTrackingEnabledIds(context);
		if (trackingEnabledIds == null || trackingEnabledIds.isEmpty()) {
			return Observable.just(participants);
		}

		for (String participantId : participantIds) {
			if (trackingEnabledIds.contains(participantId)) {
				newParticipantIds.add(participantId);
			}
		}

		if (newParticipantIds.isEmpty()) {
			return Observable.just(participants);
		}

		return EventService.getParticipantLocation(newParticipantIds.toArray(new String[newParticipantIds.size()]))
				.doOnNext(new Action1<List<ParticipantEntity>>() {
					@Override
					public void call(List<ParticipantEntity> participantEntities) {
						RxBus.send(new DebugActivity.LogEvent("log_participants",
								getLogList(participantEntities)));
					}
				})
				.map(new Func1<List<ParticipantEntity>, List<ParticipantEntity>>() {
					@Override
					public List<ParticipantEntity> call(List<ParticipantEntity> participants1) {

						if (participants1 == null || participants1.isEmpty()) {
							return participants;
						}

						for (ParticipantEntity participant : participants1) {
							//sync server id
							participant.setParticipantId(participant.getId());
						}

						// The ids must be copied first, because the merge matches server entities
						// to stored ones by participant id.
						List<ParticipantEntity> newParticipants = updateLocalParticipantsLocation(context, participants1, participantIdsList);

						// Saving the merged list updates the stored rows, so the next tick reads
						// the new locations. An empty merged list is not saved.
						saveOrUpdateParticipants(context, newParticipants);

						return newParticipants;
					}
				});
	}

	/**
	 * Builds debug log items only for entities that have a non-empty location. toList always emits
	 * one list, so single() does not fail.
	 */
	private static List<DebugActivity.LogItem> getLogList(List<ParticipantEntity> participantEntities) {

		if (participantEntities == null || participantEntities.isEmpty()) {
			return new ArrayList<DebugActivity.LogItem>();
		}

		return Observable.from(participantEntities)
				.filter(new Func1<ParticipantEntity, Boolean>() {
					@Override
					public Boolean call(ParticipantEntity participantEntity) {
						if (participantEntity == null) {
							return false;
						}

						LocationEntity locationEntity = participantEntity.getLocation();

						return locationEntity != null && !locationEntity.isEmpty();
					}
				})
				.map(new Func1<ParticipantEntity, DebugActivity.LogItem>() {
					@Override
					public DebugActivity.LogItem call(ParticipantEntity participantEntity) {
						return new DebugActivity.LogItem(participantEntity.getId(), participantEntity.getLocation());
					}
				}).toList().toBlocking().single();
	}

	/**
	 * Opens the system share flow with the tracking code as plain text.
	 */
	public static void shareTrackingCode(final Context context,
			final String trackingCode) {

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, trackingCode);
		intent.setType(TEXT_PLAIN);
		context.startActivity(intent);
	}

	/**
	 * Enabling appends the id, even if it is already present. Disabling removes every copy, so
	 * [a,b,a] with a disabled becomes [b]. An empty id leaves the stored list unchanged.
	 */
	private static void setMyGpsTrackingEnabled(Context context, boolean enabled,
	                                            String participantId) {
		if (TextUtils.isEmpty(participantId)) {
			return;
		}

		List<String> participantIds = loadMyTrackingParticipantIds(context);
		if (participantIds == null) {
			participantIds = new ArrayList<String>();
		}

		if (enabled) {
			participantIds.add(participantId);
		} else {
			if (!participantIds.isEmpty()) {
				List<String> newParticipantIds = new ArrayList<String>();
				for (String id : participantIds) {
					if (participantId.equals(id)) {
						continue;
					}
					newParticipantIds.add(id);
				}
				participantIds = newParticipantIds;
			}
		}

		saveMyGpsTrackingIds(context, participantIds);

	}

	private static void saveMyGpsTrackingIds(Context context, List<String> participantIds) {
		// Stored through StorageUtils under its own key, separate from the preference-based lists.
		StorageUtils.save(context, StorageUtils.KEY_MY_GPS_TRACKING, participantIds);
	}

	public static List<String> loadMyTrackingParticipantIds(Context context) {

		return StorageUtils.load(context, StorageUtils.KEY_MY_GPS_TRACKING, new TypeToken<List<String>>() {}.getType());
	}

	public static boolean isGpsTrackingEnabled(Context context) {
		return isGpsTrackingEnabled();
	}

	public static boolean isGpsTrackingEnabled() {
		// All four conditions must hold and are checked in this order, so the stored-participant
		// scan runs only when the GPS data engine is in use and the role check passes.
		return ConfigurationManager.isUseGpsDataEngine()
				&& RoleManager.isParticipant()
				&& isMyParticipantTrackingEnabled()
				&& !MultiEventManager.isInTempEvent();
	}

	/**
	 * True when any stored participant carrying my participant email has GPS tracking enabled.
	 * exists emits false for an empty list, so having no such participant gives false.
	 */
	private static boolean isMyParticipantTrackingEnabled() {
		return Observable.from(loadMyTrackingParticipants())
				.filter(participant -> participant != null)
				.map(Participant::getParticipantEntity)
				.filter(participantEntity -> participantEntity != null)
				.exists(ParticipantEntity::isTrackingByGpsEnabled)
				.toBlocking().first();
	}

	/**
	 * Ids follow storage order; each participant decides through its own context-aware tracking
	 * check.
	 */
	public static List<String> loadTrackingEnabledIds(Context context) {
		List<String> participantIds = new ArrayList<String>();
		List<Participant> participants = loadParticipantsFromStorage(context);
		if (participants == null || participants.isEmpty()) {
			return participantIds;
		}

		for (Participant participant : participants) {
			if (participant.isTrackingEnabled(context)) {
				participantIds.add(participant.getParticipantId());
			}
		}
		return participantIds;
	}

	/**
	 * Returns the id of every stored participant, in storage order; an empty store gives an empty
	 * list.
	 */
	public static List<String> loadLocalParticipantIds(Context context) {
		List<String> participantIds = new ArrayList<String>();

		List<Participant> participants = loadParticipantsFromStorage(context);
		if (participants == null || participants.isEmpty()) {
			return participantIds;
		}

		for (Participant participant : participants) {
			participantIds.add(participant.getParticipantId());
		}

		return participantIds;
	}

	public static boolean isVipTrackEnabled(String participantId, String trackingCode) {
		// Both values must be non-empty after trimming whitespace, so "  " counts as missing.
		return !TextUtils.isEmpty(participantId)
				&& !TextUtils.isEmpty(participantId.trim())
				&& !TextUtils.isEmpty(trackingCode)
				&& !TextUtils.isEmpty(trackingCode.trim());
	}

	/**
	 * True only when the stored participant's distance and sport are both non-empty and exactly
	 * equal, case included, to the course's values. A missing course or participant gives false.
	 */
	public static boolean isInCourse(String participantId, ConfigEntity.CourseEntity courseEntity) {

		if (courseEntity == null) {
			return false;
		}

		Participant participant = loadParticipantFromStorageById(participantId);
		if (participant == null) {
			return false;
		}

		String distance = participant.getDistance();
		if (TextUtils.isEmpty(distance) || !distance.equals(courseEntity.getDistance())) {
			return false;
		}

		String sport = participant.getSport();
		return !(TextUtils.isEmpty(sport) || !sport.equals(courseEntity.getSport()));
	}
}
