/*
 * Stand-in for the event server, the app's own backend behind IEventService, which cannot be had
 * here. A JDK HTTP server on 127.0.0.1 that keeps its state in memory, loaded from a JSON data
 * file, and answers the endpoints the app calls in the envelope the app's Result parses:
 * {"success": true, "data": ...} or {"success": false, "errorCode": n, "errorMessage": "..."}.
 * Records in the data file are plain JSON objects: the server reads only the fields it needs for
 * its rules (ids, names, bibs, event ids) and hands the rest back as it was given.
 */
package eventserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventServer {

    public static final int ERROR_INVALID_DEVICE = 3001;
    public static final int ERROR_FAVORITES_LIMIT = 1001;

    private final Gson mGson = new Gson();
    private final JsonObject mData;
    private final HttpServer mServer;
    private final Set<String> mDevices = new LinkedHashSet<>();
    private final Map<String, Set<String>> mFavoriteEvents = new HashMap<>();
    private final Map<String, Set<String>> mFavoriteParticipants = new HashMap<>();
    private final Map<String, JsonArray> mSubmittedResults = new HashMap<>();
    private final JsonArray mTrackRequests = new JsonArray();
    /** The participants each device may track by their tracking code. */
    private final Map<String, Set<String>> mTrackGrants = new HashMap<>();
    /** The participant each device signed in as (device/login), and the name it signed in with. */
    private final Map<String, String> mDeviceParticipants = new HashMap<>();
    private final Map<String, String> mDeviceNames = new HashMap<>();
    /** "METHOD path body" of each request, for tests to see what the app sent. */
    private final List<String> mRequests = new ArrayList<>();
    /** The images of uploaded photos, by the file name their URLs end in. */
    private final Map<String, byte[]> mPhotoImages = new HashMap<>();
    private long mNextId = 100000;

    public EventServer(File dataFile, int port) throws IOException {
        mData = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The base URL the app's server setting points at. */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public synchronized List<String> getRequests(String method, String path) {
        List<String> bodies = new ArrayList<>();
        for (String request : mRequests) {
            if (request.startsWith(method + " " + path + " ")) {
                bodies.add(request.substring(method.length() + path.length() + 2));
            }
        }
        return bodies;
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        EventServer server = new EventServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("event server at " + server.getUrl());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JsonElement answer;
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (path.startsWith("course/")) {
                courseFile(exchange, path.substring("course/".length()));
                return;
            }
            if (path.startsWith("photos/")) {
                photoImage(exchange, path.substring("photos/".length()));
                return;
            }
            Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            boolean multipart = contentType != null && contentType.startsWith("multipart");
            // a multipart body is read a char for each byte (ISO-8859-1), so an uploaded file's bytes survive
            String body = read(exchange.getRequestBody(), multipart ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
            JsonElement json = body.isEmpty() || multipart ? JsonNull.INSTANCE : JsonParser.parseString(body);
            mRequests.add(exchange.getRequestMethod() + " " + path + " " + body);
            answer = route(exchange.getRequestMethod(), path.split("/"), query, json, body);
        } catch (RuntimeException e) {
            answer = error(500, String.valueOf(e));
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = mGson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Course files (KML, map images) named in the data's "courseFiles", answered as they are, not enveloped. */
    private void courseFile(HttpExchange exchange, String name) throws IOException {
        JsonElement file = keyed("courseFiles", name);
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        // Images are given in base64 after a "base64," mark.
        String text = file.getAsString();
        byte[] bytes = text.startsWith("base64,") ? java.util.Base64.getDecoder().decode(text.substring(7))
                : text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                : "application/vnd.google-earth.kml+xml");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** An uploaded photo's image, under its large URL and its small one. */
    private void photoImage(HttpExchange exchange, String name) throws IOException {
        byte[] bytes = mPhotoImages.get(name);
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", java.net.URLConnection.guessContentTypeFromName(name));
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement route(String method, String[] p, Map<String, List<String>> q, JsonElement body, String raw) {
        String first = p[0];
        switch (first) {
            case "app":
                return ok(mData.get("appConfig"));
            case "event":
                return event(method, p, q, body, raw);
            case "multiEvent":
                return p.length > 2 ? ok(keyed("multiEventConfigs", p[1])) : ok(keyed("multiEvents", p[1]));
            case "device":
                return device(p, q, body);
            case "participant":
                return participant(method, p, q, body);
            case "photo":
                return photo(p[1], body);
            case "friendfinder":
                return friendFinder(method, p, q, body);
            default:
                return null;
        }
    }

    private JsonElement event(String method, String[] p, Map<String, List<String>> q, JsonElement body, String raw) {
        if (p.length == 1) {
            Set<String> favorites = set(mFavoriteEvents, param(q, "deviceAppUuid"));
            JsonArray events = new JsonArray();
            for (JsonElement e : array("events")) {
                JsonObject event = e.getAsJsonObject().deepCopy();
                event.addProperty("favorite", favorites.contains(str(event, "eventId")));
                events.add(event);
            }
            return ok(events);
        }
        String id = p[1];
        if ("photo".equals(id)) {
            return "POST".equals(method) ? uploadPhoto(raw) : photos(q);
        }
        if ("metrics".equals(id)) {
            return ok(null);
        }
        if (p.length == 2) {
            JsonElement details = keyed("eventDetails", id);
            return details == null ? error(404, "no event " + id) : ok(details);
        }
        switch (p[2]) {
            case "newConfig":
                // Answers the config only when it is newer than the version the client holds.
                JsonElement config = keyed("configs", id);
                String version = param(q, "v");
                boolean current = config != null && version != null && version.matches("\\d+")
                        && config.getAsJsonObject().has("lastVersion")
                        && Long.parseLong(version) >= config.getAsJsonObject().get("lastVersion").getAsLong();
                return ok(current ? null : config);
            case "fav":
                JsonObject request = body.getAsJsonObject();
                Set<String> favorites = set(mFavoriteEvents, str(request, "deviceAppUuid"));
                if (request.get("favorite").getAsBoolean()) {
                    favorites.add(id);
                } else {
                    favorites.remove(id);
                }
                return ok(null);
            case "results":
                // Results come from a device the server knows (registered or logged in).
                if (!mDevices.contains(param(q, "deviceAppUuid"))) {
                    return error(ERROR_INVALID_DEVICE, "invalid device");
                }
                if (!body.isJsonArray() || body.getAsJsonArray().size() == 0) {
                    return error(400, "no results to submit");
                }
                mSubmittedResults.computeIfAbsent(id, k -> new JsonArray()).addAll(body.getAsJsonArray());
                return ok(null);
            case "routes":
                return ok(keyed("routes", id));
            case "division":
                return ok(keyed("divisions", id));
            case "routeLocation":
                JsonElement locations = keyed("routeLocations", id);
                return ok(p.length > 3 && locations != null ? locations.getAsJsonObject().get(p[3]) : locations);
            case "leaderboard":
                JsonElement board = keyed("leaderboard", id);
                String split = param(q, "locationId");
                // Without a division (the app's "All" filter) the split's overall board, kept as "all".
                String division = param(q, "divisionId");
                division = division == null || division.isEmpty() ? "all" : division;
                if (board == null || !board.getAsJsonObject().has(split)) {
                    return ok(new JsonArray());
                }
                JsonElement results = board.getAsJsonObject().get(split).getAsJsonObject().get(division);
                return ok(results == null ? new JsonArray() : results);
            default:
                return null;
        }
    }

    private JsonElement device(String[] p, Map<String, List<String>> q, JsonElement body) {
        String action = p.length > 1 ? p[1] : "";
        if ("message".equals(action)) {
            if (p.length > 2) {
                for (JsonElement m : array("messages")) {
                    if (p[2].equals(str(m.getAsJsonObject(), "id"))) {
                        return ok(m);
                    }
                }
                return error(404, "no message " + p[2]);
            }
            String eventId = param(q, "eventId");
            String after = param(q, "lastMessageId");
            JsonArray messages = new JsonArray();
            for (JsonElement m : array("messages")) {
                JsonObject message = m.getAsJsonObject();
                boolean sameEvent = eventId == null || !message.has("eventId") || eventId.equals(str(message, "eventId"));
                if (sameEvent && (after == null || after.isEmpty() || Long.parseLong(str(message, "id")) > Long.parseLong(after))) {
                    messages.add(message);
                }
            }
            return ok(messages);
        }
        JsonObject request = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        String device = str(request, "deviceAppUuid");
        switch (action) {
            case "":
                mDevices.add(device);
                return ok(null);
            case "login":
                mDevices.add(device);
                JsonObject participant = findParticipant(str(request, "participantId"), str(request, "email"));
                mDeviceParticipants.put(device, participant == null ? null : str(participant, "id"));
                mDeviceNames.put(device, (str(request, "firstName") + " " + str(request, "lastName")).trim());
                return ok(new JsonPrimitive(participant == null ? 0 : participant.get("id").getAsLong()));
            case "bind":
                if (!mDevices.contains(device)) {
                    return error(ERROR_INVALID_DEVICE, "invalid device");
                }
                return ok(mGson.toJsonTree(new ArrayList<>(set(mFavoriteParticipants, device))));
            case "location":
                // Uploads carry no device: the fix is the signed-in participant's or the friend's.
                JsonObject located = findParticipant(str(request, "participantId"), null);
                if (located == null && str(request, "facebookUserId").isEmpty()) {
                    return error(400, "no participant or friend");
                }
                if (located != null) {
                    located.add("location", request.get("location"));
                }
                return ok(null);
            case "logout":
                mDeviceParticipants.remove(device);
                return mDevices.contains(device) ? ok(null) : error(ERROR_INVALID_DEVICE, "invalid device");
            case "unbind":
            case "pointNotification":
                return mDevices.contains(device) ? ok(null) : error(ERROR_INVALID_DEVICE, "invalid device");
            default:
                return null;
        }
    }

    private JsonElement participant(String method, String[] p, Map<String, List<String>> q, JsonElement body) {
        String action = p.length > 1 ? p[1] : "";
        JsonObject request = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        switch (action) {
            case "":
            case "location":
                List<String> ids = "location".equals(action) ? q.getOrDefault("id", new ArrayList<>())
                        : strings(request.has("participantId") ? request.get("participantId") : request.get("participantIds"));
                JsonArray found = new JsonArray();
                for (String id : ids) {
                    JsonObject participant = findParticipant(id, null);
                    if (participant != null) {
                        found.add(participant);
                    }
                }
                return ok(found);
            case "find":
                if (request.has("email")) {
                    // The signed-in user's own registrations in the event: by email.
                    JsonArray registrations = new JsonArray();
                    for (JsonElement e : array("participants")) {
                        JsonObject participant = e.getAsJsonObject();
                        if (str(request, "email").equalsIgnoreCase(str(participant, "email"))
                                && (!participant.has("eventId") || str(participant, "eventId").equals(str(request, "eventId")))) {
                            registrations.add(participant);
                        }
                    }
                    return ok(registrations);
                }
                // a find without an email searches by keywords
            case "search":
                String keywords = str(request, "keywords").toLowerCase();
                JsonArray matches = new JsonArray();
                for (JsonElement e : array("participants")) {
                    JsonObject participant = e.getAsJsonObject();
                    String name = (str(participant, "firstName") + " " + str(participant, "lastName")).toLowerCase();
                    if (name.contains(keywords) || keywords.equals(str(participant, "bibNumber"))) {
                        matches.add(participant);
                    }
                }
                return ok(matches);
            case "contact":
                JsonArray contacts = new JsonArray();
                for (String contact : strings(request.get("contacts"))) {
                    JsonObject participant = findParticipant(null, contact);
                    if (participant != null) {
                        contacts.add(participant);
                    }
                }
                return ok(contacts);
            case "favorite":
                return favorite(method, p, q, request);
            case "track":
                return track(method, q, request);
            default:
                return null;
        }
    }

    private JsonElement favorite(String method, String[] p, Map<String, List<String>> q, JsonObject request) {
        String facebookUserId = param(q, "facebookUserId");
        if ("GET".equals(method) && facebookUserId != null && !facebookUserId.isEmpty()) {
            return facebookMatches(facebookUserId, param(q, "eventId"));
        }

        if ("GET".equals(method)) {
            String device = param(q, "deviceAppUuid");
            // the registration the device signed in as comes first, then the people it follows
            Set<String> ids = new LinkedHashSet<>();
            if (mDeviceParticipants.get(device) != null) {
                ids.add(mDeviceParticipants.get(device));
            }
            ids.addAll(set(mFavoriteParticipants, device));
            JsonArray favorites = new JsonArray();
            for (String id : ids) {
                JsonObject participant = findParticipant(id, null);
                if (participant != null) {
                    // each with the status of this device's track request for it, if it made one
                    JsonObject track = trackRequest(device, id);
                    participant = participant.deepCopy();
                    if (track != null) {
                        participant.addProperty("trackingRequestStatus", str(track, "status"));
                    }
                    favorites.add(participant);
                }
            }
            return ok(favorites);
        }
        Set<String> favorites = set(mFavoriteParticipants, str(request, "deviceAppUuid"));
        List<String> ids = strings(request.get("participantIds"));
        if (p.length > 2) {
            favorites.removeAll(ids);
            return ok(new JsonPrimitive(favorites.size()));
        }
        int limit = mData.has("favoriteLimit") ? mData.get("favoriteLimit").getAsInt() : 20;
        Set<String> added = new LinkedHashSet<>(favorites);
        added.addAll(ids);
        if (added.size() > limit) {
            return error(ERROR_FAVORITES_LIMIT, "over the limit of " + limit + " favourites");
        }
        favorites.addAll(ids);
        return ok(new JsonPrimitive(favorites.size()));
    }

    /**
     * Tracking requests. GET lists the requests made to the participant the device signed in as,
     * newest first; POST with a requestId answers one (ACCEPTED / DECLINED), with enableTracking
     * turns the participant's own GPS tracking on or off (answering its tracking code), with status
     * REQUESTED asks to track a participant (who joins the device's people with the request's
     * status), and with any other status validates that status as the participant's tracking code;
     * DELETE stops tracking.
     */
    private JsonElement track(String method, Map<String, List<String>> q, JsonObject request) {
        String device = "POST".equals(method) ? str(request, "deviceAppUuid") : param(q, "deviceAppUuid");
        if (!mDevices.contains(device)) {
            return error(ERROR_INVALID_DEVICE, "invalid device");
        }
        if ("GET".equals(method)) {
            long after = q.containsKey("after") ? Long.parseLong(param(q, "after")) : 0;
            String me = mDeviceParticipants.get(device);
            List<JsonObject> requests = new ArrayList<>();
            for (JsonElement e : mTrackRequests) {
                JsonObject r = e.getAsJsonObject();
                if (str(r, "participantId").equals(me) && r.get("queryDate").getAsLong() > after) {
                    requests.add(r);
                }
            }
            // newest first: the app keeps the first request's query date as its next "after"
            requests.sort((a, b) -> Long.compare(b.get("queryDate").getAsLong(), a.get("queryDate").getAsLong()));
            JsonArray answer = new JsonArray();
            requests.forEach(answer::add);
            return ok(answer);
        }
        if (request.has("requestId") && !request.get("requestId").isJsonNull()) {
            for (JsonElement e : mTrackRequests) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("requestId").getAsLong() == request.get("requestId").getAsLong()
                        && str(r, "participantId").equals(mDeviceParticipants.get(device))) {
                    r.addProperty("status", str(request, "status"));
                    r.addProperty("queryDate", System.currentTimeMillis());
                    return ok(r.get("requestId"));
                }
            }
            return error(404, "no such request");
        }
        String participantId = "DELETE".equals(method) ? param(q, "participantId") : str(request, "participantId");
        JsonObject participant = findParticipant(participantId, null);
        if (participant == null) {
            return error(404, "no participant " + participantId);
        }
        if (request.has("enableTracking")) {
            participant.addProperty("trackingByGpsEnabled", request.get("enableTracking").getAsBoolean());
            if (str(participant, "trackingByGpsCode").isEmpty()) {
                participant.addProperty("trackingByGpsCode", String.valueOf(1000 + mNextId++ % 9000));
            }
            return ok(participant.get("trackingByGpsCode"));
        }
        JsonObject existing = trackRequest(device, participantId);
        if ("DELETE".equals(method)) {
            set(mTrackGrants, device).remove(participantId);
            mTrackRequests.remove(existing);
            return ok(null);
        }
        String status = request.has("status") ? str(request, "status") : "REQUESTED";
        if (!"REQUESTED".equals(status)) {
            // the participant's code lets the device track without asking
            if (!status.equals(str(participant, "trackingByGpsCode"))) {
                return error(400, "invalid tracking code");
            }
            set(mTrackGrants, device).add(participantId);
            return ok(new JsonPrimitive(status));
        }
        if (existing == null) {
            existing = new JsonObject();
            existing.addProperty("requestId", mNextId++);
            existing.addProperty("deviceAppUuid", device);
            existing.addProperty("participantId", participantId);
            existing.addProperty("name", mDeviceNames.getOrDefault(device, ""));
            mTrackRequests.add(existing);
            // the requested participant joins the device's people, showing this request's status
            set(mFavoriteParticipants, device).add(participantId);
        }
        existing.addProperty("status", status);
        existing.addProperty("queryDate", System.currentTimeMillis());
        return ok(new JsonPrimitive(String.valueOf(existing.get("requestId").getAsLong())));
    }

    /** The track request the device made for the participant, or null. */
    private JsonObject trackRequest(String device, String participantId) {
        JsonObject found = null;
        for (JsonElement e : mTrackRequests) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "deviceAppUuid").equals(device) && str(r, "participantId").equals(participantId)) {
                found = r;
            }
        }
        return found;
    }

    private JsonElement photos(Map<String, List<String>> q) {
        String eventId = param(q, "eventId");
        int count = q.containsKey("count") ? Integer.parseInt(param(q, "count")) : 20;
        String lastId = param(q, "lastId");
        JsonArray page = new JsonArray();
        boolean started = lastId == null || lastId.isEmpty();
        for (JsonElement e : array("photos")) {
            JsonObject photo = e.getAsJsonObject();
            if (started && page.size() < count && (eventId == null || !photo.has("eventId") || eventId.equals(str(photo, "eventId")))) {
                page.add(photo);
            }
            started |= str(photo, "id").equals(lastId);
        }
        return ok(page);
    }

    private JsonElement uploadPhoto(String raw) {
        java.util.regex.Matcher file = java.util.regex.Pattern.compile(
                "filename=\"[^\"]*?(\\.\\w+)?\"\r\n(?:[^\r\n]+\r\n)*\r\n").matcher(raw);
        if (!file.find()) {
            return error(400, "no photo");
        }
        JsonObject photo = new JsonObject();
        String id = String.valueOf(mNextId++);
        photo.addProperty("id", id);
        // the file part's bytes, up to the boundary the body starts with, are the photo's image: the
        // large URL serves it, and the small one the same image
        String extension = file.group(1) == null ? "" : file.group(1);
        String boundary = "\r\n" + raw.substring(0, raw.indexOf("\r\n"));
        byte[] image = raw.substring(file.end(), raw.indexOf(boundary, file.end())).getBytes(StandardCharsets.ISO_8859_1);
        mPhotoImages.put(id + extension, image);
        mPhotoImages.put(id + "-s" + extension, image);
        photo.addProperty("largeUrl", getUrl() + "photos/" + id + extension);
        photo.addProperty("smallUrl", getUrl() + "photos/" + id + "-s" + extension);
        // the text parts (eventId, participantId, description) go with the photo, so the gallery
        // of its event lists it
        java.util.regex.Matcher part = java.util.regex.Pattern.compile(
                "name=\"(\\w+)\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r\n]*)\r\n--").matcher(raw);
        while (part.find()) {
            photo.addProperty(part.group(1),
                    new String(part.group(2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        array("photos").add(photo);
        return ok(new JsonPrimitive(id));
    }

    private JsonElement photo(String action, JsonElement body) {
        for (JsonElement r : body.getAsJsonArray()) {
            JsonObject request = r.getAsJsonObject();
            List<String> ids = request.has("photoIds") ? strings(request.get("photoIds"))
                    : java.util.Collections.singletonList(str(request, "photoId"));
            JsonArray photos = array("photos");
            for (int i = photos.size() - 1; i >= 0; i--) {
                JsonObject photo = photos.get(i).getAsJsonObject();
                if (!ids.contains(str(photo, "id"))) {
                    continue;
                }
                if ("hide".equals(action)) {
                    photos.remove(i);
                } else {
                    photo.addProperty("views", (photo.has("views") ? photo.get("views").getAsInt() : 0) + 1);
                }
            }
        }
        return ok(null);
    }

    /**
     * The friend finder of the data file's "friendFinder" object: its "friends" (each with id,
     * userId, name, status, enabledLocation, location as [latitude, longitude]), "notifications"
     * by Facebook user id, and "enabledLocation" of this user.
     * relate sets a friend's status by the request's method (request, accept, decline).
     */
    private JsonElement friendFinder(String method, String[] p, Map<String, List<String>> q, JsonElement body) {
        if (!mData.has("friendFinder")) {
            mData.add("friendFinder", new JsonObject());
        }
        JsonObject friends = mData.getAsJsonObject("friendFinder");
        JsonArray list = friends.has("friends") ? friends.getAsJsonArray("friends") : new JsonArray();
        if (p.length > 3) {
            JsonElement notifications = friends.has("notifications") ? friends.getAsJsonObject("notifications").get(p[2]) : null;
            return ok(notifications != null ? notifications : new JsonArray());
        }
        String action = p.length > 1 ? p[1] : "";
        if ("location".equals(action) && "GET".equals(method)) {
            JsonArray located = new JsonArray();
            List<String> ids = q.getOrDefault("id", new ArrayList<>());
            for (JsonElement f : list) {
                JsonObject friend = f.getAsJsonObject();
                if (ids.contains(str(friend, "id")) && friend.has("location")) {
                    // the list gives a location as [latitude, longitude], this answer as an object
                    JsonArray at = friend.getAsJsonArray("location");
                    JsonObject location = new JsonObject();
                    location.add("latitude", at.get(0));
                    location.add("longitude", at.get(1));
                    JsonObject people = new JsonObject();
                    people.addProperty("id", str(friend, "id"));
                    people.addProperty("name", str(friend, "name"));
                    people.add("location", location);
                    located.add(people);
                }
            }
            return ok(located);
        }
        JsonObject request = body.getAsJsonObject();
        if ("enabledlocation".equals(action)) {
            friends.addProperty("enabledLocation", request.get("enabled").getAsBoolean());
        } else if ("relate".equals(action)) {
            String relation = str(request, "method").toLowerCase();
            for (JsonElement f : list) {
                if (str(f.getAsJsonObject(), "id").equals(str(request, "friendId"))) {
                    f.getAsJsonObject().addProperty("status", relation.startsWith("accept") ? "Connected"
                            : relation.startsWith("request") ? "Pending" : "Available");
                }
            }
        } else if ("location".equals(action)) {
            friends.add("location", request.get("location"));
        }
        boolean onlyConnected = request.has("onlyConnected") && !request.get("onlyConnected").isJsonNull()
                && request.get("onlyConnected").getAsBoolean();
        JsonArray answered = new JsonArray();
        for (JsonElement f : list) {
            String status = str(f.getAsJsonObject(), "status");
            // onlyConnected leaves out the people merely available (no relation asked or made yet)
            if (!onlyConnected || !"Available".equalsIgnoreCase(status)) {
                answered.add(f);
            }
        }
        JsonObject entity = new JsonObject();
        entity.addProperty("userId", str(request, "userId"));
        entity.add("friends", answered);
        entity.add("enabledLocation", friends.has("enabledLocation") ? friends.get("enabledLocation") : new JsonPrimitive(false));
        return ok(entity);
    }

    /**
     * The participants at the event whose Facebook account ("facebookUserId") is among this Facebook
     * user's friends, as the data's "facebookFriends" lists them by user id.
     */
    private JsonElement facebookMatches(String facebookUserId, String eventId) {
        List<String> friends = strings(keyed("facebookFriends", facebookUserId));
        JsonArray matches = new JsonArray();
        for (JsonElement e : array("participants")) {
            JsonObject participant = e.getAsJsonObject();
            if (friends.contains(str(participant, "facebookUserId"))
                    && (!participant.has("eventId") || str(participant, "eventId").equals(eventId))) {
                matches.add(participant);
            }
        }
        return ok(matches);
    }

    private JsonObject findParticipant(String id, String email) {
        for (JsonElement e : array("participants")) {
            JsonObject participant = e.getAsJsonObject();
            if ((id != null && id.equals(str(participant, "id")))
                    || (email != null && email.equalsIgnoreCase(str(participant, "email")))) {
                return participant;
            }
        }
        return null;
    }

    private JsonArray array(String name) {
        if (!mData.has(name)) {
            mData.add(name, new JsonArray());
        }
        return mData.getAsJsonArray(name);
    }

    private JsonElement keyed(String name, String key) {
        return mData.has(name) ? mData.getAsJsonObject(name).get(key) : null;
    }

    private static Set<String> set(Map<String, Set<String>> map, String key) {
        return map.computeIfAbsent(String.valueOf(key), k -> new LinkedHashSet<>());
    }

    private static String str(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static List<String> strings(JsonElement array) {
        List<String> list = new ArrayList<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement e : array.getAsJsonArray()) {
                list.add(e.getAsString());
            }
        }
        return list;
    }

    private static String param(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values == null ? null : values.get(0);
    }

    private JsonObject ok(JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("success", true);
        result.add("data", data == null ? JsonNull.INSTANCE : data);
        return result;
    }

    private JsonObject error(int code, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("success", false);
        result.addProperty("errorCode", code);
        result.addProperty("errorMessage", message);
        return result;
    }

    private static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                        .add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static String read(InputStream in, java.nio.charset.Charset charset) throws IOException {
        return new String(in.readAllBytes(), charset);
    }
}
