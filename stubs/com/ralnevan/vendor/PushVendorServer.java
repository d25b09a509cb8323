// Stand-in for the Ralnevan push vendor's servers (the SDK API at /2.0 and the location/beacon
// service at /service/2.5): a JDK HTTP server on 127.0.0.1 and a free port, keeping its state in
// memory and answering the routes the SDK calls as the SDK parses them. Point the SDK at it with
// Endpoint.getInstance(context).setCustomEndpoint(server.url(), server.twoPlusUrl()).
package com.ralnevan.vendor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PushVendorServer {

    /** A registered device. */
    public static class User {
        public final String xid;
        public String appKey;
        public JsonObject registration;
        public final Set<String> tags = new LinkedHashSet<String>();
        public final List<JsonObject> metrics = new ArrayList<JsonObject>();
        public final List<JsonObject> locations = new ArrayList<JsonObject>();

        User(String xid, String appKey, JsonObject registration) {
            this.xid = xid;
            this.appKey = appKey;
            this.registration = registration;
        }
    }

    private static final String TWO_PLUS = "/service/2.5";

    private final String appKey;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final List<JsonObject> geofences = new ArrayList<JsonObject>();
    private final List<JsonObject> beaconRules = new ArrayList<JsonObject>();
    private final List<String> events = new ArrayList<String>();
    private HttpServer server;
    private int nextXid = 1;

    /** A server for the app with this app key; requests naming another key are refused. */
    public PushVendorServer(String appKey) {
        this.appKey = appKey;
    }

    public PushVendorServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String twoPlusUrl() {
        return url() + TWO_PLUS;
    }

    /** A geofence region the location service offers. */
    public synchronized void addGeofence(String regionId, double latitude, double longitude, double radius) {
        JsonObject g = new JsonObject();
        g.addProperty("regionId", regionId);
        g.addProperty("latitude", latitude);
        g.addProperty("longitude", longitude);
        g.addProperty("radius", radius);
        geofences.add(g);
    }

    /** The location service stops offering this region. */
    public synchronized void removeGeofence(String regionId) {
        geofences.removeIf(g -> g.get("regionId").getAsString().equals(regionId));
    }

    /** A beacon rule the beacon service offers: region radius in metres, dwell in seconds. */
    public synchronized void addBeaconRule(String beaconRegionId, int major, int minor, double radius, long dwell) {
        JsonObject r = new JsonObject();
        r.addProperty("radius", radius);
        r.addProperty("beaconRegionId", beaconRegionId);
        r.addProperty("dwell", dwell);
        r.addProperty("major", major);
        r.addProperty("minor", minor);
        beaconRules.add(r);
    }

    public synchronized User user(String xid) {
        return users.get(xid);
    }

    /** Geofence and beacon events in arrival order, e.g. "geofence enter start xid-1". */
    public synchronized List<String> events() {
        return new ArrayList<String>(events);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body = readBody(exchange.getRequestBody());
        String[] parts = path.substring(1).split("/");
        int status;
        String response = null;
        try {
            synchronized (this) {
                if (path.startsWith(TWO_PLUS + "/")) {
                    String[] rest = path.substring(TWO_PLUS.length() + 1).split("/");
                    Object[] result = twoPlus(rest, body);
                    status = (Integer) result[0];
                    response = (String) result[1];
                } else if (path.equals("/2.0/users/register") && isPost(exchange)) {
                    Object[] result = register(body);
                    status = (Integer) result[0];
                    response = (String) result[1];
                } else if (parts.length == 4 && parts[0].equals("2.0") && parts[1].equals("users") && parts[3].equals("update")) {
                    status = update(parts[2], query, body);
                } else if (parts.length == 4 && parts[0].equals("2.0") && parts[1].equals("tags")) {
                    Object[] result = tags(parts[2], parts[3], query, exchange.getRequestMethod());
                    status = (Integer) result[0];
                    response = (String) result[1];
                } else if (parts.length == 4 && parts[0].equals("2.0") && parts[1].equals("metrics") && parts[2].equals("user")) {
                    status = metrics(parts[3], query, body);
                } else if (parts.length == 3 && parts[0].equals("2.0") && parts[1].equals("location")) {
                    status = location(parts[2], query, body);
                } else {
                    status = 404;
                }
            }
        } catch (RuntimeException e) {
            status = 400;
            response = "{\"error\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] bytes = response == null ? new byte[0] : response.getBytes("UTF-8");
        if (response != null) {
            exchange.getResponseHeaders().add("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, status == 204 || bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0 && status != 204) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
        exchange.close();
    }

    private static boolean isPost(HttpExchange exchange) {
        return "POST".equals(exchange.getRequestMethod());
    }

    /** POST /2.0/users/register: a new xid, or the same one again for the same install of the same app. */
    private Object[] register(String body) {
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        if (!appKey.equals(string(json, "appKey"))) {
            return new Object[]{401, "{\"error\":\"unknown appKey\"}"};
        }
        if (string(json, "registrationID") == null || string(json, "registrationID").isEmpty()) {
            return new Object[]{400, "{\"error\":\"registrationID missing\"}"};
        }
        User user = null;
        for (User u : users.values()) {
            if (u.registration.has("installID") && u.registration.get("installID").equals(json.get("installID"))
                    && u.appKey.equals(string(json, "appKey"))) {
                user = u;
            }
        }
        if (user == null) {
            user = new User("xid-" + nextXid++, string(json, "appKey"), json);
            users.put(user.xid, user);
        } else {
            user.registration = json;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("xid", user.xid);
        return new Object[]{200, answer.toString()};
    }

    /** POST /2.0/users/{xid}/update?appKey=: updates the registration, taking a new appKey from the body. */
    private int update(String xid, Map<String, List<String>> query, String body) {
        User user = known(xid, query);
        if (user == null) {
            return 404;
        }
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            user.registration.add(e.getKey(), e.getValue());
        }
        if (json.has("appKey")) {
            user.appKey = json.get("appKey").getAsString();
        }
        return 204;
    }

    /** POST /2.0/tags/{xid}/{add|set|un}tag?appKey=&tag=..., GET /2.0/tags/{xid}/tags?appKey=. */
    private Object[] tags(String xid, String action, Map<String, List<String>> query, String method) {
        User user = known(xid, query);
        if (user == null) {
            return new Object[]{404, null};
        }
        List<String> given = new ArrayList<String>();
        for (String tag : query.containsKey("tag") ? query.get("tag") : Collections.<String>emptyList()) {
            if (!tag.isEmpty()) {
                given.add(tag);
            }
        }
        if (action.equals("tags") && method.equals("GET")) {
            JsonArray array = new JsonArray();
            for (String tag : user.tags) {
                array.add(tag);
            }
            JsonObject answer = new JsonObject();
            answer.add("tags", array);
            return new Object[]{200, answer.toString()};
        }
        if (!method.equals("POST")) {
            return new Object[]{405, null};
        }
        if (action.equals("settag")) {
            user.tags.clear();
            user.tags.addAll(given);
        } else if (action.equals("addtag")) {
            user.tags.addAll(given);
        } else if (action.equals("untag")) {
            user.tags.removeAll(given);
        } else {
            return new Object[]{404, null};
        }
        return new Object[]{204, null};
    }

    /** POST /2.0/metrics/user/{xid}?appKey= {"metrics":[...]}. */
    private int metrics(String xid, Map<String, List<String>> query, String body) {
        User user = known(xid, query);
        if (user == null) {
            return 404;
        }
        JsonArray array = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("metrics");
        for (JsonElement e : array) {
            user.metrics.add(e.getAsJsonObject());
        }
        return 204;
    }

    /** POST /2.0/location/{xid}?appKey= {"latitude","longitude",...}. */
    private int location(String xid, Map<String, List<String>> query, String body) {
        User user = known(xid, query);
        if (user == null) {
            return 404;
        }
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        if (!json.has("latitude") || !json.has("longitude")) {
            return 400;
        }
        user.locations.add(json);
        return 204;
    }

    /** The /service/2.5 routes: {locations|beacons}/{appKey}/{local|event}. */
    private Object[] twoPlus(String[] rest, String body) {
        if (rest.length != 3 || !(rest[0].equals("locations") || rest[0].equals("beacons"))) {
            return new Object[]{404, null};
        }
        if (!appKey.equals(rest[1])) {
            return new Object[]{401, null};
        }
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        boolean beacons = rest[0].equals("beacons");
        if (rest[2].equals("local")) {
            return new Object[]{200, beacons ? nearbyBeacons(json) : nearbyGeofences(json)};
        }
        List<String> allowed = beacons ? java.util.Arrays.asList("enter", "dwell", "exitWithDwell", "exitWithoutDwell")
                : java.util.Arrays.asList("enter", "exit");
        String idField = beacons ? "beaconRegionId" : "regionId";
        String xid = string(json, "xid");
        if (!allowed.contains(rest[2]) || xid == null || !users.containsKey(xid) || string(json, idField) == null) {
            return new Object[]{400, null};
        }
        events.add((beacons ? "beacon " : "geofence ") + rest[2] + " " + string(json, idField) + " " + xid);
        return new Object[]{204, null};
    }

    private String nearbyGeofences(JsonObject request) {
        final double lat = request.get("latitude").getAsDouble();
        final double lng = request.get("longitude").getAsDouble();
        int max = request.has("maxLocations") ? request.get("maxLocations").getAsInt() : 15;
        List<JsonObject> sorted = new ArrayList<JsonObject>(geofences);
        Collections.sort(sorted, Comparator.comparingDouble(g -> distance(lat, lng,
                g.get("latitude").getAsDouble(), g.get("longitude").getAsDouble())));
        JsonArray array = new JsonArray();
        for (int i = 0; i < sorted.size() && i < max; i++) {
            array.add(sorted.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("locations", array);
        return answer.toString();
    }

    private String nearbyBeacons(JsonObject request) {
        int major = request.get("major").getAsInt();
        int max = request.has("maxBeacons") ? request.get("maxBeacons").getAsInt() : 20;
        JsonArray array = new JsonArray();
        for (JsonObject rule : beaconRules) {
            if (rule.get("major").getAsInt() == major && array.size() < max) {
                array.add(rule);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("beacons", array);
        return answer.toString();
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The user with this xid when the query names the user's app key, else null. */
    private User known(String xid, Map<String, List<String>> query) {
        List<String> keys = query.get("appKey");
        User user = users.get(xid);
        return user != null && keys != null && keys.contains(user.appKey) ? user : null;
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    private static Map<String, List<String>> parseQuery(String rawQuery) throws IOException {
        Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
        if (rawQuery == null) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!map.containsKey(key)) {
                map.put(key, new ArrayList<String>());
            }
            map.get(key).add(value);
        }
        return map;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
