/*
 * Persists the app's per-event state in shared preferences as Gson JSON, and handles local photo
 * files and encoded contact phone numbers. The generic save and load methods pick an event-scoped
 * preference store from an event id, defaulting to ConfigurationManager.loadEventId(). The string,
 * boolean and long readers use the default preference store. Participant records are lists of
 * string-keyed maps, and every write goes through saveParticipants, which also passes the
 * converted entities to ParticipantManager so both stores hold the same list. Android Location
 * lists are stored by copying each one into the nested Loc class inside a LocationPackage wrapper.
 */
package com.pelvivio.endurance.spectatorapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Participant;
import com.pelvivio.endurance.spectatorapp.model.buildConfigure.ServerConfigureManager;
import com.pelvivio.endurance.spectatorapp.model.event.ActivePassportManager;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.DeviceManager;
import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;
import com.pelvivio.endurance.spectatorapp.model.event.PermissionManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.EventDetailEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelvirel.app.storage.BundleTypeAdapterFactory;
import rx.Observable;

public class StorageUtils {

    /**
     * Subfolder of the app's internal files directory, created and returned by getAppPicturesPath.
     */
    private final static String APP_FOLDER_PICTURES = "pictures";

    /**
     * Folder under the public DCIM directory that getCameraFolder creates and returns.
     */
    private final static String CAMERA_FOLDER_NAME = "Camera";

    /**
     * Map key holding each participant's id; saveOrUpdateParticipants matches two records only
     * when both values here are Strings.
     */
    private static final String ID = "id";

    private static final String IMAGE_PREFIX = "IMG_";

    private static final String IMAGE_SUFFIX = ".jpg";

    /**
     * SimpleDateFormat pattern for photo names, which resolves to the second, so two photos named
     * within the same second get the same file name.
     */
    private static final String IMAGE_NAME_TIME_FORMAT = "yyyyMMdd_HHmmss";

    private static final String TAG = StorageUtils.class.getSimpleName();

    /**
     * getOutputMediaFileUri takes its FileProvider authority from the file_provider_authorities
     * string resource, not from this constant.
     */
    public static final String AUTHORITY_FILE_PROVIDER = "com.pelvivio.endurance.spectatorapp.FileProvider";

    // preferences keys
    public static final String KEY_EVENT_ID = "key_event_iD";
    /**
     * Like the keys around it, this string is the stored preference name, so changing its value
     * leaves data written under the old name unread.
     */
    public static final String KEY_EVENT_DETAILS = "key_event_details";
    public static final String KEY_FF_ENABLED = "key_friend_finder_enabled";
    public static final String KEY_DEVICE_APP_UUID = "key_device_app_uuid";
    public static final String KEY_CUSTOME_EVENT_ID = "key_custom_eventID";
    public static final String KEY_MY_PARTICIPANT_ID = "key_my_participant_id";
    /**
     * Written by saveParticipants(context, list, boolean) and read by isMatchedByContacts, which
     * gives false when nothing was stored.
     */
    public static final String KEY_IS_MATCHED_BY_CONTACTS = "key_is_matched_by_contacts";
    /**
     * Holds the JSON array of participant maps in an event's preference store.
     */
    public static final String KEY_PARTICIPANTS = "key_favorite_participants";
    public static final String KEY_MY_GPS_TRACKING = "key_my_gps_tracking";
    public static final String KEY_PASSPORT_LOGIN_ALERT_OFF = "key_passport_login_alert_off";

    /**
     * Writes into the store of whichever event ConfigurationManager.loadEventId() currently
     * returns.
     */
    public static void save(final Context context, String key, Object value) {
        StorageUtils.save(context, ConfigurationManager.loadEventId(), key, value);
    }

    /**
     * FileProvider.getUriForFile rejects a file with IllegalArgumentException unless this
     * authority matches a FileProvider registered for the app.
     */
    public static String getFileProviderAuthorities(Context context) {
        return context.getString(R.string.file_provider_authorities);
    }

    /**
     * Serializes the value with getDefaultGson and writes it asynchronously with apply(). A null
     * value writes nothing, so this cannot erase a key, and any existing entry stays as it was.
     */
    public static void save(final Context context, String eventId, String key, Object value) {
        if (value == null)
            return;
        SharedPreferences.Editor editor = getEditor(context, eventId);
        editor.putString(key, getDefaultGson().toJson(value));
        editor.apply();
    }

    /**
     * A null or empty list returns without writing, which leaves any previously stored list in
     * place rather than clearing it.
     */
    public static void saveLocationList(final Context context, String key, List<Location> locations) {
        if (locations == null || locations.isEmpty())
            return;

        LocationPackage pack = new LocationPackage();
        pack.setAndroidLocations(locations);

        SharedPreferences.Editor editor = getEditor(context, ConfigurationManager.loadEventId());
        editor.putString(key, getDefaultGson().toJson(pack));
        editor.apply();
    }

    /**
     * Reads through getString, which yields "" for an absent key. Gson turns empty input into
     * null, so a missing key gives an empty list. Malformed JSON is not caught here, so Gson's
     * exception reaches the caller.
     */
    public static List<Location> loadLocationList(final Context context, String key) {
        String json = getString(context, key);
        LocationPackage pack = getDefaultGson().fromJson(json, LocationPackage.class);
        if (pack == null) {
            return new ArrayList<>();
        }
        return pack.getLocations();
    }

    /**
     * Same as the event-scoped save, except that commit() writes synchronously and blocks the
     * calling thread until the write finishes; its success result is ignored.
     */
    public static void saveSync(final Context context, String key, Object value) {
        if (value == null)
            return;
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, getDefaultGson().toJson(value));
        editor.commit();
    }

    /**
     * Null and empty strings are ignored, so an empty value never overwrites one that is already
     * stored.
     */
    public static void saveString(final Context context, String key, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, value);
        editor.apply();
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void saveLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Each call opens a new editor on the current event's store, so every save method writes and
     * applies on its own.
     */
    private static SharedPreferences.Editor getEditor(Context context) {
        return getEditor(context, ConfigurationManager.loadEventId());
    }

    private static SharedPreferences.Editor getEditor(Context context, String eventId) {
        return RxPreferenceUtils.getEventSharedPreferences(eventId).edit();
    }

    /**
     * A missing or empty value returns null. A Gson parse failure is logged and also returns null,
     * so callers cannot tell a missing value from an unreadable one.
     */
    public static <T> T load(final Context context, String key, Class<T> clazz) {
        String json = getString(context, key);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        T t = null;
        try {
            t = getDefaultGson().fromJson(json, clazz);
        } catch (Exception e) {
            Log.e(TAG, "Exception|Json", e);
        }
        return t;
    }

    public static <T> T load(final Context context, String key, Type type) {
        return StorageUtils.load(context, ConfigurationManager.loadEventId(), key, type);
    }

    /**
     * Event-scoped reader used by the participant methods. Passing a Type lets callers supply a
     * generic TypeToken, and the null rules match the Class overload.
     */
    public static <T> T load(final Context context, String eventId, String key, Type type) {
        String json = RxPreferenceUtils.getEventSharedPreferences(eventId).getString(key, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        T t = null;
        try {
            t = getDefaultGson().fromJson(json, type);
        } catch (Exception e) {
            Log.e(TAG, "Exception|Json", e);
        }
        return t;
    }

    /**
     * Builds a new Gson on every call with BundleTypeAdapterFactory registered; the Bundle field
     * in Loc is written and read through this Gson.
     */
    public static Gson getDefaultGson() {
        return new GsonBuilder().registerTypeAdapterFactory(new BundleTypeAdapterFactory()).create();
    }

    public static String loadString(final Context context, String key) {
        return getString(context, key);
    }

    /**
     * Returns false when the key is absent.
     */
    public static boolean loadBoolean(final Context context, String key) {
        return RxPreferenceUtils.getDefaultSharedPreferences()
                .getBoolean(key, false);
    }

    /**
     * Returns -1 when the key is absent, so getEventId gives -1 if no event id was saved.
     */
    public static long loadLong(final Context context, String key) {
        return RxPreferenceUtils.getDefaultSharedPreferences()
                .getLong(key, -1);
    }

    /**
     * Missing keys give "" rather than null, which is the case the TextUtils.isEmpty checks in the
     * loaders test for.
     */
    private static String getString(final Context context, String key) {
        return RxPreferenceUtils.getDefaultSharedPreferences()
                .getString(key, "");
    }

    public static void saveEventId(Context context, long eventId) {
        StorageUtils.saveLong(context, KEY_EVENT_ID, eventId);
    }

    public static long getEventId(Context context) {
        return StorageUtils.loadLong(context, KEY_EVENT_ID);
    }

    /**
     * Stored as JSON in the current event's store; a null params writes nothing.
     */
    public static void saveEventDetails(Context context, EventDetailEntity params) {
        StorageUtils.save(context, KEY_EVENT_DETAILS, params);
    }

    /**
     * Appends to the stored list without checking ids, so a participant that is already stored
     * appears twice; saveOrUpdateParticipants merges by id instead.
     */
    public static void saveNewParticipants(Context context, List<Map<String, Object>> participants) {
        List<Map<String, Object>> list = StorageUtils.getParticipantListData(context);
        if (list == null || list.isEmpty()) {
            StorageUtils.saveParticipants(context, participants);
        } else {
            list.addAll(participants);
            StorageUtils.saveParticipants(context, list);
        }
    }

    public static void saveParticipants(Context context, List<Map<String, Object>> participants) {
        StorageUtils.saveParticipants(context, ConfigurationManager.loadEventId(), participants);
    }

    /**
     * Writes the JSON list and then mirrors it to ParticipantManager as ParticipantEntity objects;
     * the other participant writers here all end in this method. With a null list, save skips the
     * JSON write but ParticipantManager still receives an empty list.
     */
    public static void saveParticipants(Context context, String eventId, List<Map<String, Object>> participants) {
        StorageUtils.save(context, eventId, KEY_PARTICIPANTS, participants);
        ParticipantManager.saveParticipants(eventId, toParticipantEntityList(participants));
    }

    /**
     * Converts each map's "entity" value with JavaBeanConverter and drops maps whose entity
     * converts to null, so the mirrored list can be shorter than the input.
     */
    private static List<ParticipantEntity> toParticipantEntityList(List<Map<String, Object>> data) {
        List<ParticipantEntity> participants = new ArrayList<>();
        if (data == null || data.isEmpty())
            return participants;

        for (Map<String, Object> participantMap : data) {
            Object o = participantMap.get("entity");
            ParticipantEntity entity = JavaBeanConverter.convertToParticipantEntity(o);
            if (entity != null) {
                participants.add(entity);
            }
        }
        return participants;
    }

    /**
     * Synchronized on the class, so it shares one lock with the event-id overload, and the
     * read-merge-write of these two methods cannot interleave.
     */
    public static synchronized void saveOrUpdateParticipants(Context context, List<Map<String, Object>> participants) {
        saveOrUpdateParticipants(context, ConfigurationManager.loadEventId(), participants);
    }

    /**
     * Merges by "id". For example, stored [{id:"a",name:"x"}] and incoming
     * [{id:"a",name:"y"},{id:"b"},{id:5}] end as [{id:"a",name:"y"},{id:"b"}]: "a" is updated in
     * place, "b" is appended, and the entry with a non-String id is skipped. When nothing is
     * stored yet, the whole incoming list is saved as it is, including entries without a String
     * id.
     */
    public static synchronized void saveOrUpdateParticipants(Context context, String eventId, List<Map<String, Object>> participants) {
        List<Map<String, Object>> list = StorageUtils.getParticipantListData(context, eventId);
        if (list == null || list.isEmpty()) {
            StorageUtils.saveParticipants(context, eventId, participants);
        } else {
            // New entries are appended only after the loop, so two incoming entries with the same
            // new id are both added, because neither is in the stored list while matching runs.
            List<Map<String, Object>> uniqueList = new ArrayList<>();
            for (Map<String, Object> participant : participants) {

                Object idObj = participant.get(ID);
                if (idObj == null || !(idObj instanceof String)) {
                    continue;
                }

                String id = (String) idObj;
                boolean exist = false;
                for (Map<String, Object> item : list) {

                    Object tmp = item.get(ID);
                    if (tmp == null || !(tmp instanceof String)) {
                        continue;
                    }

                    String storedId = (String) tmp;
                    if (storedId.equals(id)) {
                        // The matching stored map is updated in place: putAll overwrites the keys
                        // the incoming map has and keeps keys that only the stored map has.
                        exist = true;
                        // update
                        item.putAll(participant);
                        break;
                    }
                }

                if (!exist) {
                    uniqueList.add(participant);
                }
            }

            if (!uniqueList.isEmpty()) {
                list.addAll(uniqueList);
            }

            // Rewrites both stores every time, even when nothing changed.
            StorageUtils.saveParticipants(context, eventId, list);
        }
    }

    /**
     * Appends one map without an id check, starting from an empty list when nothing is stored.
     */
    public static void saveParticipant(Context context, Map<String, Object> participant) {
        List<Map<String, Object>> list = StorageUtils.getParticipantListData(context);
        if (list == null)
            list = new ArrayList<>();
        list.add(participant);
        StorageUtils.saveParticipants(context, list);
    }

    /**
     * Appends through saveNewParticipants, with no merging by id, and records whether the list
     * came from matching contacts.
     */
    public static void saveParticipants(Context context, List<Map<String, Object>> participants, boolean isMatchedByContacts) {
        StorageUtils.saveNewParticipants(context, participants);
        StorageUtils.saveBoolean(context, KEY_IS_MATCHED_BY_CONTACTS, isMatchedByContacts);
    }

    /**
     * Saves an empty list rather than removing the key, so later reads get an empty list instead
     * of null, and ParticipantManager also receives an empty list.
     */
    public static void clearParticipants(Context context) {
        List<Map<String, Object>> list = StorageUtils.getParticipantListData(context);
        if (list == null)
            list = new ArrayList<>();
        list.clear();
        StorageUtils.saveParticipants(context, list);
    }

    /**
     * Uses List.remove(Object), so a stored map is removed only if it equals an argument map entry
     * by entry, and only its first occurrence for each argument. When nothing is stored, returns
     * without writing.
     */
    public static void removeParticipants(Context context, List<Map<String, Object>> participants) {
        List<Map<String, Object>> list = StorageUtils.getParticipantListData(context);
        if (list == null)
            return;

        for (Map<String, Object> participant : participants) {
            list.remove(participant);
        }
        StorageUtils.saveParticipants(context, list);
    }

    /**
     * Same equality rule as removeParticipants, and likewise no write when nothing is stored.
     */
    public static void removeParticipant(Context context, Map<String, Object> participant) {
        List<Map<String, Object>> list = StorageUtils.getParticipantListData(context);
        if (list == null)
            return;

        list.remove(participant);
        StorageUtils.saveParticipants(context, list);
    }

    public static boolean isMatchedByContacts(Context context) {
        return StorageUtils.loadBoolean(context, KEY_IS_MATCHED_BY_CONTACTS);
    }

    public static List<Map<String, Object>> getParticipantListData(Context context) {
        return StorageUtils.getParticipantListData(context, ConfigurationManager.loadEventId());
    }

    /**
     * Deserializes as an ArrayList of HashMap, so callers get a list they can change and save
     * back. Returns null when nothing is stored or the JSON cannot be parsed.
     */
    public static List<Map<String, Object>> getParticipantListData(Context context, String eventId) {
        return StorageUtils.load(context, eventId, StorageUtils.KEY_PARTICIPANTS, new TypeToken<ArrayList<HashMap<String, Object>>>() {
        }.getType());
    }

    /**
     * Converts each "entity" value to a Participant, drops the ones that convert to null, and
     * moves the user's own entries to the front.
     */
    public static List<Participant> getParticipants(Context context) {
        List<Participant> participants = new ArrayList<>();
        List<Map<String, Object>> list = StorageUtils.getParticipantListData(context);
        if (list == null || list.isEmpty())
            return participants;

        for (Map<String, Object> participantMap : list) {
            Object o = participantMap.get("entity");
            Participant participant = JavaBeanConverter.convertToParticipant(o);
            if (participant != null) {
                participants.add(participant);
            }
        }
        return sortParticipantByMe(context, participants);
    }

    public static List<ParticipantEntity> sortParticipantEntityByMe(List<ParticipantEntity> participants) {
        return sortParticipantEntityByMe(EventApp.getApplication(), participants);
    }

    /**
     * Stable partition: entries whose email DeviceManager.isMyParticipantEmail accepts come first
     * in their original order, and the rest follow, so [A, Me, B] becomes [Me, A, B]. Entries
     * without an email stay with the rest. A null or empty list, or no logged-in user, returns the
     * same list object; otherwise a new list is returned.
     */
    public static List<ParticipantEntity> sortParticipantEntityByMe(Context context, List<ParticipantEntity> participants) {
        if (participants == null || participants.isEmpty() || !ActivePassportManager.isUserLogin(context))
            return participants;

        List<ParticipantEntity> topParticipants = new ArrayList<>();
        List<ParticipantEntity> sortedParticipants = new ArrayList<>();

        for (ParticipantEntity participant : participants) {
            String email = participant.getEmail();
            if (TextUtils.isEmpty(email)) {
                sortedParticipants.add(participant);
                continue;
            }

            if (DeviceManager.isMyParticipantEmail(email)) {
                topParticipants.add(participant);
            } else {
                sortedParticipants.add(participant);
            }
        }

        topParticipants.addAll(sortedParticipants);

        return topParticipants;
    }

    /**
     * Same partition as the entity version, but ownership is decided by ParticipantManager.isMe.
     */
    public static List<Participant> sortParticipantByMe(Context context, List<Participant> participants) {
        if (participants == null || participants.isEmpty() || !ActivePassportManager.isUserLogin(context))
            return participants;

        List<Participant> topParticipants = new ArrayList<>();
        List<Participant> sortedParticipants = new ArrayList<>();

        for (Participant participant : participants) {
            String email = participant.getEmail();
            if (TextUtils.isEmpty(email)) {
                sortedParticipants.add(participant);
                continue;
            }

            if (ParticipantManager.isMe(email)) {
                topParticipants.add(participant);
            } else {
                sortedParticipants.add(participant);
            }
        }

        topParticipants.addAll(sortedParticipants);

        return topParticipants;
    }

    /**
     * Returns null when no details are stored or the stored JSON cannot be parsed.
     */
    public static EventDetailEntity getEventDetails(Context context) {
        return StorageUtils.load(context, StorageUtils.KEY_EVENT_DETAILS, EventDetailEntity.class);
    }

    /**
     * Returns the public Pictures directory, creating it if needed; returns null when external
     * storage is not mounted or the directory cannot be created.
     */
    public static File getPicturesFolder() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }

        File mediaStorageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "failed to create directory: " + mediaStorageDir.getPath());
                return null;
            }
        }
        return mediaStorageDir;
    }

    /**
     * Returns DCIM/Camera on shared storage, with the same null cases as getPicturesFolder.
     */
    public static File getCameraFolder() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }

        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                CAMERA_FOLDER_NAME);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "failed to create directory: " + mediaStorageDir.getPath());
                return null;
            }
        }
        return mediaStorageDir;
    }

    /**
     * Only builds a path: neither the file nor the DCIM/app_name fallback folder is created here.
     * The name is IMG_ followed by the date and time, so a photo at 09:05:07 ends in
     * "_090507.jpg", formatted in the default locale.
     */
    public static File getOutputMediaFile(Context context) {
        File mediaStorageDir = getCameraFolder();

        if (mediaStorageDir == null) {
            // failed to find the camera folder, so use application folder
            mediaStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                    context.getString(R.string.app_name));
        }

        String timeStamp = new SimpleDateFormat(IMAGE_NAME_TIME_FORMAT)
                .format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                IMAGE_PREFIX + timeStamp + IMAGE_SUFFIX);
        return mediaFile;
    }

    public static Uri getOutputMediaFileUri(Context context) {
        File file = getOutputMediaFile(context);

        Uri photoURI = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoURI = FileProvider.getUriForFile(context,
                    StorageUtils.getFileProviderAuthorities(context),
                    file);
        } else {
            photoURI = Uri.fromFile(file);
        }
        return photoURI;
    }

    /**
     * Returns null only when the app pictures folder cannot be created; the photo file itself is
     * not created.
     */
    public static File getFinisherPhotoPath(Context context, String fileName) {
        File photoFolder = getAppPicturesPath(context);
        if (photoFolder == null) {
            return null;
        } else {
            return new File(photoFolder, fileName);
        }
    }

    /**
     * A single mkdir is enough because getFilesDir() returns an existing directory; returns null
     * if creating the subfolder fails.
     */
    public static File getAppPicturesPath(Context context) {
        File folder = new File(context.getFilesDir(), APP_FOLDER_PICTURES);
        if (folder.exists()) {
            return folder;
        }
        // create one
        if (folder.mkdir()) {
            return folder;
        }
        return null;
    }

    /**
     * @return List<String> encrypted MD5 numbers from contacts
     */
    private static List<String> loadContacts(Context context) {

        // Without READ_CONTACTS this empty list is returned at once.
        List<String> result = new ArrayList<>();

        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return result;
        }
        // First lists every contact id, then queries each contact's data rows separately.
        final Uri uri = Uri.parse("content://com.android.contacts/contacts");
        ContentResolver resolver = context.getContentResolver();
        Cursor allContacts = resolver.query(uri, new String[]{"_id"}, null, null, null);
        Uri dataUri;
        Cursor temp;
        try {
            // One data query runs per contact, so the cost grows with the size of the address
            // book.
            while (allContacts.moveToNext()) {
                int contactId = allContacts.getInt(0);
                dataUri = Uri.parse("content://com.android.contacts/contacts/" + contactId + "/" + "data");
                temp = resolver.query(dataUri, new String[]{"mimetype", "data1", "data2"}, null, null, null);
                while (temp.moveToNext()) {
                    String data = temp.getString(temp.getColumnIndex("data1"));
                    String column = temp.getString(temp.getColumnIndex("mimetype"));
                    // Only phone rows are kept; email and other data kinds are skipped.
                    if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(column)) {
                        data = data.replaceAll("[^\\d]", ""); // to filter other characters
                        // Digits only, so "(555) 010-2000" becomes "5550102000", which is then
                        // encoded with the server configuration's app id string before it is
                        // added.
                        result.add(StringUtils.encryptContact(data, context.getString(ServerConfigureManager.getInstance().getServerConfigure().getAppId())));
                    }
                }
                temp.close();
            }
        } catch (Exception e) {
            // After an exception, the numbers collected so far are still returned.
            Log.d(TAG, "load contacts error", e);
        } finally {
            if (allContacts != null) {
                allContacts.close();
            }
        }
        return result;
    }

    /**
     * For an Activity, the permission is requested first, and a denial gives an empty list.
     * Otherwise loadContacts runs immediately on the calling thread, because Observable.just takes
     * a value that is already computed.
     */
    public static Observable<List<String>> loadContactNumbers(Context context) {
        if (context instanceof Activity) {
            return PermissionManager
                    .requestPermission((Activity) context, Manifest.permission.READ_CONTACTS)
                    .map(hasPermission -> hasPermission ? loadContacts(context) : new ArrayList<>());
        } else {
            return Observable.just(loadContacts(context));
        }
    }

    /**
     * Gson-serializable copy of a Location. Only the fields below are kept; the time is not
     * stored, so restored Locations have time 0.
     */
    static class Loc {

        private double latitude;

        private double longitude;

        private double altitude;

        private float accuracy;

        private float bearing;

        private float speed;

        private String provider;

        /** The KML point's style and name, which the hotspot checks read after loading. */
        private Bundle extras;

        /**
         * A null Location maps to null, which LocationPackage keeps as a null entry.
         */
        static Loc parse(Location location) {
            if (location == null) {
                return null;
            }
            Loc loc = new Loc();
            loc.setLatitude(location.getLatitude());
            loc.setLongitude(location.getLongitude());
            loc.setAltitude(location.getAltitude());
            loc.setAccuracy(location.getAccuracy());
            loc.setBearing(location.getBearing());
            loc.setProvider(location.getProvider());
            loc.setSpeed(location.getSpeed());
            loc.extras = location.getExtras();
            return loc;
        }

        /**
         * The setters mark altitude, accuracy, bearing and speed as present, so a restored
         * Location reports them as set even when the original lacked them and they were stored as
         * 0.
         */
        public Location toLocation() {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAltitude(altitude);
            location.setAccuracy(accuracy);
            location.setBearing(bearing);
            location.setProvider(provider);
            location.setSpeed(speed);
            location.setExtras(extras);
            return location;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public double getAltitude() {
            return altitude;
        }

        public void setAltitude(double altitude) {
            this.altitude = altitude;
        }

        public float getAccuracy() {
            return accuracy;
        }

        public void setAccuracy(float accuracy) {
            this.accuracy = accuracy;
        }

        public float getBearing() {
            return bearing;
        }

        public void setBearing(float bearing) {
            this.bearing = bearing;
        }

        public float getSpeed() {
            return speed;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public String getProvider() {
            return provider;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }
    }

    /**
     * Wrapper with a single list field, so the Loc list serializes as one JSON object.
     */
    private static class LocationPackage {

        private List<Loc> locations = new ArrayList<>();

        /**
         * Gson can call this no-argument constructor, so the field initializer runs and JSON
         * without a locations field leaves an empty list instead of null.
         */
        public LocationPackage() {
        }

        void setLocations(List<Loc> locations) {
            this.locations = locations;
        }

        /**
         * Clears first, so the package holds only the given list; null Locations become null
         * entries.
         */
        void setAndroidLocations(List<Location> locations) {
            this.locations.clear();
            for (Location location : locations) {
                this.locations.add(Loc.parse(location));
            }
        }

        /**
         * Null entries stay null, so positions match the saved list.
         */
        public List<Location> getLocations() {
            List<Location> list = new ArrayList<>();
            for (Loc loc : this.locations) {
                if (loc == null) {
                    list.add(null);
                } else {
                    list.add(loc.toLocation());
                }
            }
            return list;
        }
    }
}
