/*
 * Answers the two photo list methods from uploaded images followed by a fixed catalogue: photos
 * filters the combined list, page slices it into the JSON response shape, and image serves the
 * bytes behind the URLs that page writes.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement for the Flickr REST API calls the app makes through flickrj-android
 * (api.flickr.com/services/rest/, format=json): flickr.photos.getRecent and flickr.photos.search
 * ("text" matched against title and tags, every word), paged by "per_page" and "page", with the
 * size URLs asked for in "extras" (url_sq, url_q, url_m, url_l, ...). The photos are the
 * pictures people uploaded to the replacement backend (chat media and feed posts, newest first)
 * followed by the small catalogue stubs/server/external/flickr.json. Their images are served by
 * farm1.static.flickr.com/&lt;server&gt;/&lt;id&gt;_&lt;secret&gt;[_size].jpg, the address
 * flickrj builds itself: the uploaded bytes, or a placeholder for a catalogue photo.
 */
final class FlickrApi {
    private static final Pattern IMAGE = Pattern.compile("/([^/]+)/([^/_]+)_([^/_]+)(_[a-z]+)?\\.jpg");
    /** Size suffix -> longest side in pixels. */
    private static final String[][] SIZES = {
            {"sq", "75"}, {"q", "150"}, {"t", "100"}, {"s", "240"}, {"n", "320"}, {"m", "500"},
            {"z", "640"}, {"c", "800"}, {"l", "1024"}, {"o", "1024"}};

    private final JsonArray catalogue;
    private final Store store;

    FlickrApi(JsonObject catalogue, Store store) {
        this.catalogue = catalogue.getAsJsonArray("photos");
        this.store = store;
    }

    void handle(Call call) throws IOException {
        String method = call.query.getOrDefault("method", "");
        if (!call.path.startsWith("/services/rest")) {
            call.send(404, null);
        } else if (method.equals("flickr.photos.getRecent")) {
            call.send(200, page(call, photos("")));
        } else if (method.equals("flickr.photos.search")) {
            call.send(200, page(call, photos(call.query.getOrDefault("text", ""))));
        } else {
            JsonObject fail = new JsonObject();
            fail.addProperty("stat", "fail");
            fail.addProperty("code", 112);
            fail.addProperty("message", "Method \"" + method + "\" not found");
            call.send(200, fail);
        }
    }

    /** Images under farm1.static.flickr.com. */
    void image(Call call) throws IOException {
        Matcher m = IMAGE.matcher(call.path);
        if (m.matches()) {
            Store.StoredFile f = store.files.get(m.group(2));
            if (m.group(1).equals("store") && f != null && f.contentType.startsWith("image/")) {
                call.send(200, f.bytes, f.contentType);
                return;
            }
            for (JsonElement p : catalogue) {
                if (p.getAsJsonObject().get("id").getAsString().equals(m.group(2))) {
                    ExternalHosts.image(call, m.group(2));
                    return;
                }
            }
        }
        call.send(404, null);
    }

    /** Uploaded pictures (newest first), then the catalogue, as {id, server, secret, title, tags}. */
    private List<JsonObject> photos(String text) {
        List<JsonObject> all = new ArrayList<>();
        List<String> ids = new ArrayList<>(store.files.keySet());
        ids.sort((a, b) -> Long.compare(Long.parseLong(b), Long.parseLong(a)));
        for (String id : ids) {
            Store.StoredFile f = store.files.get(id);
            if (!f.contentType.startsWith("image/") || !(f.kind.equals("media") || f.kind.equals("post"))) continue;
            Store.Account owner = store.account(f.owner);
            JsonObject p = new JsonObject();
            p.addProperty("id", f.id);
            p.addProperty("server", "store");
            p.addProperty("secret", "s" + f.id);
            p.addProperty("title", owner == null ? "" : owner.fullName());
            p.addProperty("tags", f.kind);
            all.add(p);
        }
        for (JsonElement p : catalogue) all.add(p.getAsJsonObject());
        List<JsonObject> found = new ArrayList<>();
        String[] words = text.toLowerCase(Locale.ROOT).trim().split("\\s+");
        for (JsonObject p : all) {
            // Matching needs every word as a substring of the title and tags only, and an uploaded
            // photo's title is its owner's full name, unlike Flickr, which also searches
            // descriptions and uses the photo's own title.
            String s = (p.get("title").getAsString() + " " + p.get("tags").getAsString()).toLowerCase(Locale.ROOT);
            boolean match = true;
            for (String w : words) match &= s.contains(w);
            if (match) found.add(p);
        }
        return found;
    }

    private static JsonObject page(Call call, List<JsonObject> found) {
        int perPage = Math.max(1, Math.min(500, number(call.query.get("per_page"), 100)));
        int page = Math.max(1, number(call.query.get("page"), 1));
        Set<String> extras = new HashSet<>();
        for (String e : call.query.getOrDefault("extras", "").split(",")) extras.add(e.trim());
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
            JsonObject p = found.get(i);
            JsonObject photo = new JsonObject();
            String base = "https://farm1.static.flickr.com/" + p.get("server").getAsString() + "/"
                    + p.get("id").getAsString() + "_" + p.get("secret").getAsString();
            for (String key : new String[]{"id", "secret", "server", "title"}) photo.add(key, p.get(key));
            // Owner is fixed as "jelly" and farm as 1 for every photo, unlike Flickr, which gives
            // each uploader's id and the photo's real farm.
            photo.addProperty("owner", "jelly");
            photo.addProperty("farm", 1);
            photo.addProperty("ispublic", 1);
            photo.addProperty("isfriend", 0);
            photo.addProperty("isfamily", 0);
            for (String[] size : SIZES) {
                if (!extras.contains("url_" + size[0])) continue;
                photo.addProperty("url_" + size[0], base + "_" + size[0] + ".jpg");
                // Width and height are both set to the size's longest side, so every photo reads
                // as square, unlike Flickr, which reports each photo's actual dimensions.
                photo.addProperty("width_" + size[0], size[1]);
                photo.addProperty("height_" + size[0], size[1]);
            }
            list.add(photo);
        }
        JsonObject photos = new JsonObject();
        photos.addProperty("page", page);
        photos.addProperty("pages", (found.size() + perPage - 1) / perPage);
        photos.addProperty("perpage", perPage);
        photos.addProperty("total", String.valueOf(found.size()));
        photos.add("photo", list);
        JsonObject answer = new JsonObject();
        answer.add("photos", photos);
        answer.addProperty("stat", "ok");
        return answer;
    }

    private static int number(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
