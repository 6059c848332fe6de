/*
 * Answers search, channels and videos from a fixed catalogue, plus placeholder thumbnails. Unlike
 * the YouTube Data API, it ignores the "part" parameter and any API key, and every answer carries
 * the same fixed parts.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Replacement for the YouTube Data API v3 calls the app makes (www.googleapis.com/youtube/v3),
 * answered from the video catalogue stubs/server/external/youtube.json:
 * <ul>
 * <li>search: videos whose title, description or channel title hold every word of "q" (all
 * videos without "q"), "maxResults" a page, "pageToken" naming the page's first index and
 * "nextPageToken" given while more follow;</li>
 * <li>channels and videos: one item per comma-separated "id", in the order asked;</li>
 * <li>thumbnails (i.ytimg.com): a placeholder picture per catalogue video.</li>
 * </ul>
 */
final class YoutubeApi {
    private final Map<String, JsonObject> channels = new LinkedHashMap<>();
    private final Map<String, JsonObject> videos = new LinkedHashMap<>();

    YoutubeApi(JsonObject catalogue) {
        for (JsonElement c : catalogue.getAsJsonArray("channels")) {
            channels.put(c.getAsJsonObject().get("id").getAsString(), c.getAsJsonObject());
        }
        for (JsonElement v : catalogue.getAsJsonArray("videos")) {
            videos.put(v.getAsJsonObject().get("id").getAsString(), v.getAsJsonObject());
        }
    }

    void handle(Call call) throws IOException {
        switch (call.path) {
            case "/youtube/v3/search": search(call); break;
            case "/youtube/v3/channels": channels(call); break;
            case "/youtube/v3/videos": videos(call); break;
            default: call.send(404, null);
        }
    }

    /** i.ytimg.com/vi/&lt;videoId&gt;/&lt;size&gt;.jpg: a placeholder per catalogue video. */
    void thumbnail(Call call) throws IOException {
        String[] parts = call.path.split("/");
        if (parts.length == 4 && parts[1].equals("vi") && videos.containsKey(parts[2])) {
            ExternalHosts.image(call, parts[2]);
        } else {
            call.send(404, null);
        }
    }

    private void search(Call call) throws IOException {
        String q = call.query.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject v : videos.values()) {
            String text = (str(v, "title") + " " + str(v, "description") + " "
                    + str(channels.get(str(v, "channelId")), "title")).toLowerCase(Locale.ROOT);
            boolean all = true;
            // A video matches when its text contains every word as a plain substring. Results keep
            // catalogue order, whereas YouTube ranks search results by relevance by default.
            for (String word : q.split("\\s+")) all &= text.contains(word);
            if (all) found.add(v);
        }
        int max = Math.max(0, Math.min(50, number(call.query.get("maxResults"), 5)));
        int first = call.query.containsKey("pageToken") ? pageIndex(call.query.get("pageToken")) : 0;
        if (first < 0) {
            // The reason goes only in "message". YouTube's error body also lists it under
            // error.errors[].reason.
            call.send(400, error("invalidPageToken"));
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("kind", "youtube#searchListResponse");
        if (first + max < found.size()) answer.addProperty("nextPageToken", pageToken(first + max));
        if (first > 0) answer.addProperty("prevPageToken", pageToken(Math.max(0, first - max)));
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("totalResults", found.size());
        pageInfo.addProperty("resultsPerPage", max);
        answer.add("pageInfo", pageInfo);
        JsonArray items = new JsonArray();
        for (int i = first; i < Math.min(found.size(), first + max); i++) {
            JsonObject v = found.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#searchResult");
            JsonObject id = new JsonObject();
            id.addProperty("kind", "youtube#video");
            id.addProperty("videoId", str(v, "id"));
            item.add("id", id);
            JsonObject snippet = new JsonObject();
            snippet.addProperty("title", str(v, "title"));
            snippet.addProperty("description", str(v, "description"));
            snippet.addProperty("channelId", str(v, "channelId"));
            // Only the medium and high sizes are given; YouTube also lists a default thumbnail.
            JsonObject thumbnails = new JsonObject();
            thumbnails.add("medium", thumbnail(str(v, "id"), "mqdefault", 320, 180));
            thumbnails.add("high", thumbnail(str(v, "id"), "hqdefault", 480, 360));
            snippet.add("thumbnails", thumbnails);
            item.add("snippet", snippet);
            items.add(item);
        }
        answer.add("items", items);
        call.send(200, answer);
    }

    private void channels(Call call) throws IOException {
        JsonArray items = new JsonArray();
        for (String id : ids(call)) {
            JsonObject c = channels.get(id);
            if (c == null) continue;
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#channel");
            item.addProperty("id", id);
            JsonObject snippet = new JsonObject();
            snippet.addProperty("title", str(c, "title"));
            item.add("snippet", snippet);
            items.add(item);
        }
        call.send(200, list("youtube#channelListResponse", items));
    }

    private void videos(Call call) throws IOException {
        JsonArray items = new JsonArray();
        for (String id : ids(call)) {
            JsonObject v = videos.get(id);
            if (v == null) continue;
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#video");
            item.addProperty("id", id);
            JsonObject snippet = new JsonObject();
            snippet.addProperty("title", str(v, "title"));
            snippet.addProperty("channelId", str(v, "channelId"));
            item.add("snippet", snippet);
            JsonObject statistics = new JsonObject();
            statistics.addProperty("viewCount", str(v, "viewCount"));
            item.add("statistics", statistics);
            JsonObject contentDetails = new JsonObject();
            contentDetails.addProperty("duration", str(v, "duration"));
            item.add("contentDetails", contentDetails);
            items.add(item);
        }
        call.send(200, list("youtube#videoListResponse", items));
    }

    private static List<String> ids(Call call) {
        List<String> ids = new ArrayList<>();
        for (String id : call.query.getOrDefault("id", "").split(",")) {
            if (!id.trim().isEmpty()) ids.add(id.trim());
        }
        return ids;
    }

    private static JsonObject thumbnail(String videoId, String size, int width, int height) {
        JsonObject t = new JsonObject();
        t.addProperty("url", "https://i.ytimg.com/vi/" + videoId + "/" + size + ".jpg");
        t.addProperty("width", width);
        t.addProperty("height", height);
        return t;
    }

    private static JsonObject list(String kind, JsonArray items) {
        JsonObject answer = new JsonObject();
        answer.addProperty("kind", kind);
        answer.add("items", items);
        return answer;
    }

    private static JsonObject error(String reason) {
        JsonObject error = new JsonObject();
        error.addProperty("code", 400);
        error.addProperty("message", reason);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        return answer;
    }

    /** A page token names the index of the page's first result: "P10" starts at the 11th. */
    private static String pageToken(int index) {
        return "P" + index;
    }

    private static int pageIndex(String token) {
        return token != null && token.startsWith("P") ? number(token.substring(1), -1) : -1;
    }

    private static int number(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
