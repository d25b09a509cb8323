// Stand-in for the JustGiving API (an outside service, not reachable here), as
// model/donation/IJustGivingService calls it: GET {appId}/v1/fundraising/pagebyid/{pageId}, which
// answers the fundraising page as JSON. A plain in-memory server (JDK com.sun.net.httpserver on
// 127.0.0.1, free port) holding the pages it is given; an unknown app id gets 401, an unknown page
// 404. Give the app getUrl() as the JustGiving provider's apiEndPoint in the event config.
package standin.justgiving;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class JustGivingServer {

    private final HttpServer mServer;
    private final String mAppId;
    private final Map<String, String> mPageTitles;

    /**
     * @param appId      the app id the service accepts
     * @param pageTitles the registry: page id (as the app sends it) to page title
     */
    public JustGivingServer(String appId, Map<String, String> pageTitles) throws IOException {
        mAppId = appId;
        mPageTitles = new HashMap<>(pageTitles);
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The base URL, ending in "/". */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // "/{appId}/v1/fundraising/pagebyid/{pageId}"
        String[] parts = exchange.getRequestURI().getPath().split("/");
        if (!"GET".equals(exchange.getRequestMethod()) || parts.length != 6
                || !"v1/fundraising/pagebyid".equals(parts[2] + "/" + parts[3] + "/" + parts[4])) {
            send(exchange, 404, "{\"error\":\"not found\"}");
        } else if (!parts[1].equals(mAppId)) {
            send(exchange, 401, "{\"error\":\"unknown appId\"}");
        } else if (!mPageTitles.containsKey(parts[5])) {
            send(exchange, 404, "{\"error\":\"no such page\"}");
        } else {
            Map<String, Object> page = new HashMap<>();
            page.put("pageId", parts[5]);
            page.put("pageShortName", parts[5]);
            page.put("pageTitle", mPageTitles.get(parts[5]));
            page.put("status", "Active");
            send(exchange, 200, new JSONObject(page).toString());
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
