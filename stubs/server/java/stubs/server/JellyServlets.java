package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The app's servlets under servlets_base_url (and uploads_base_url, which is the same), and the
 * analytics ones under analytics_base_url, answered from the {@link Store}.
 */
final class JellyServlets {
    /** Direct messages a user may send to people who haven't matched, before buying more. */
    static final int FREE_DIRECT_MESSAGES = 3;
    private static final int SEARCH_PAGE = 20;
    private static final int HOTLIST_PAGE = 50;
    private static final long ONLINE_MILLIS = 15 * 60 * 1000L;
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /** The User keys the app may set with PUT profile (User.toJSON plus the device location). */
    private static final String[] PROFILE_KEYS = {"fullName", "birthDate", "zodiacSign", "gender", "bio", "height",
            "bodyType", "ethnicity", "education", "religion", "bubbleColor", "blockFacebookFriends", "hasChildren",
            "hasPets", "isSmoker", "isDrinker", "dateNightTimestamp", "lookingFor", "languages", "interestedIn",
            "interests", "currentTopics", "wizardStep", "location"};

    private final Store store;
    private final Prosody prosody;
    private final GeocodingApi geocoding;

    JellyServlets(Store store, Prosody prosody, GeocodingApi geocoding) {
        this.store = store;
        this.prosody = prosody;
        this.geocoding = geocoding;
    }

    void handle(Call c) throws IOException {
        String[] p = c.path.split("/", 2);
        String servlet = p[0];
        String arg = p.length > 1 ? p[1] : "";
        if (servlet.equals("login")) {
            login(c);
            return;
        }
        if (servlet.equals("profile") && c.method.equals("POST")) {
            signup(c);
            return;
        }
        if (servlet.equals("passwordRecovery")) {
            passwordRecovery(c);
            return;
        }
        Store.Account me = store.account(store.sessions.get(c.cookieToken()));
        if (me == null) {
            c.send(403, null);
            return;
        }
        me.lastActive = System.currentTimeMillis();
        switch (servlet) {
            case "profile": profile(c, me, arg); break;
            case "profileProps": profileProps(c, me); break;
            case "emailVerification": emailVerification(c, me); break;
            case "installation":
                // Merged: the app's version report must keep the countryCode of the login.
                for (Map.Entry<String, JsonElement> e : c.json().entrySet()) me.installation.add(e.getKey(), e.getValue());
                c.send(200, new JsonObject());
                break;
            case "preferences": preferences(c, me); break;
            case "search": search(c, me); break;
            case "hotList": hotList(c, me); break;
            case "relation": relation(c, me); break;
            case "match": match(c, me); break;
            case "validateMatch": validateMatch(c, me); break;
            case "getNames": getNames(c); break;
            case "picture": picture(c, me, arg); break;
            case "media": media(c, me, arg); break;
            case "videoCertification": videoCertification(c, me); break;
            case "facebookPhotos": facebookPhotos(c); break;
            case "currentTopics": currentTopics(c, me); break;
            case "player": player(c, me); break;
            case "videoChat": videoChat(c, me); break;
            case "sendEmail": sendEmail(c, me, arg); break;
            case "iap": iap(c, me); break;
            case "geolink": geolink(c, me); break;
            default: c.send(404, null);
        }
    }

    /** analytics_base_url: "/installation" gives an install id as plain text, "/event" records. */
    void analytics(Call c) throws IOException {
        if (c.path.equals("installation")) {
            JsonObject install = c.json();
            String id = String.valueOf(store.nextId());
            install.addProperty("id", id);
            store.installations.add(install);
            c.sendText(200, id);
        } else if (c.path.equals("event")) {
            JsonObject event = c.json();
            event.addProperty("time", System.currentTimeMillis());
            event.addProperty("token", c.cookieToken());
            store.events.add(event);
            c.send(200, new JsonObject());
        } else {
            c.send(404, null);
        }
    }

    // ---- account ----

    private void login(Call c) throws IOException {
        Store.Account a = store.accountByEmail(c.str("email"));
        if (a == null || a.password.isEmpty() || !a.password.equals(c.str("password"))) {
            c.send(401, null);
            return;
        }
        openSession(c, a, 200, null);
    }

    /** Sign-up by email, or Facebook/Google sign-in (adapter), which finds or creates the user. */
    private void signup(Call c) throws IOException {
        String adapter = c.str("adapter");
        String email = c.str("email");
        Store.Account a = store.accountByEmail(email);
        if (adapter.isEmpty()) {
            if (a != null) {
                c.send(409, null);
                return;
            }
            if (email.isEmpty() || c.str("password").isEmpty()) {
                c.send(400, null);
                return;
            }
        } else if (a == null) {
            for (Store.Account other : store.accounts.values()) {
                if (other.adapter.equals(adapter) && !c.str("accessToken").isEmpty() && other.accessToken.equals(c.str("accessToken"))) a = other;
            }
        }
        boolean existed = a != null;
        if (!existed) {
            a = new Store.Account();
            a.id = String.valueOf(store.nextId());
            a.email = email;
            a.password = c.str("password");
            a.adapter = adapter.isEmpty() ? "email" : adapter;
            for (String key : new String[]{"fullName", "gender", "birthDate", "interestedIn", "blockFacebookFriends"}) {
                if (c.json().has(key)) a.profile.add(key, c.json().get(key));
            }
            store.accounts.put(a.id, a);
        }
        if (!adapter.isEmpty()) a.accessToken = c.str("accessToken");
        JsonObject answer = new JsonObject();
        if (!adapter.isEmpty()) answer.addProperty("alreadyExisted", existed);
        openSession(c, a, existed ? 200 : 201, answer);
    }

    /**
     * Records the login's common fields, opens a session whose token goes out as the cookie
     * "id=&lt;token&gt;" for servlets_domain, and makes that cookie the user's XMPP password.
     */
    private void openSession(Call c, Store.Account a, int status, JsonObject answer) throws IOException {
        if (!c.str("androidRegId").isEmpty()) a.regIds.add(c.str("androidRegId"));
        for (String key : new String[]{"countryCode", "language", "packageName", "packageVersion", "number"}) {
            if (c.json().has(key)) a.installation.add(key, c.json().get(key));
        }
        String token = Store.newToken();
        store.sessions.put(token, a.id);
        prosody.setPassword(a.id, "id=" + token);
        c.setCookie(token);
        if (answer == null) answer = new JsonObject();
        answer.addProperty("id", a.id);
        String installationId = c.str("installationId");
        boolean known = false;
        for (JsonObject install : store.installations) known |= install.get("id").getAsString().equals(installationId);
        if (!known) {
            JsonObject install = new JsonObject();
            installationId = String.valueOf(store.nextId());
            install.addProperty("id", installationId);
            store.installations.add(install);
        }
        answer.addProperty("installationId", Long.parseLong(installationId));
        a.lastActive = System.currentTimeMillis();
        c.send(status, answer);
    }

    private void passwordRecovery(Call c) throws IOException {
        Store.Account a = store.accountByEmail(c.str("email"));
        if (a == null) {
            c.send(404, null);
        } else if (!a.adapter.equals("email")) {
            c.send(201, new JsonObject());
        } else {
            mail(a, "passwordRecovery", c.str("language"));
            c.send(200, new JsonObject());
        }
    }

    private void mail(Store.Account a, String type, String language) {
        JsonObject mail = new JsonObject();
        mail.addProperty("to", a.email);
        mail.addProperty("type", type);
        mail.addProperty("language", language);
        mail.addProperty("time", System.currentTimeMillis());
        store.outbox.add(mail);
    }

    private void profile(Call c, Store.Account me, String id) throws IOException {
        if (c.method.equals("GET")) {
            Store.Account a = store.account(id);
            if (a == null || store.blockedEitherWay(me.id, a.id)) {
                c.send(404, null);
                return;
            }
            if (c.bool("countView") && a != me && !bool(me.profile, "isGhost")) {
                Store.inner(store.views, a.id).put(me.id, System.currentTimeMillis());
            }
            c.send(200, user(a, me, true));
        } else if (c.method.equals("PUT")) {
            for (String key : PROFILE_KEYS) {
                if (c.json().has(key)) me.profile.add(key, c.json().get(key));
            }
            if (c.json().has("location")) me.locationName = locationName(c.json().get("location"));
            c.send(200, new JsonObject());
        } else if (c.method.equals("DELETE")) {
            deleteAccount(me);
            c.send(200, new JsonObject());
        } else {
            c.send(405, null);
        }
    }

    private void deleteAccount(Store.Account me) {
        store.accounts.remove(me.id);
        store.sessions.values().removeIf(me.id::equals);
        for (Map<String, Map<String, Integer>> m : Arrays.asList(store.matchStatus, store.dmSent, store.dmReceived)) {
            m.remove(me.id);
            for (Map<String, Integer> inner : m.values()) inner.remove(me.id);
        }
        for (Map<String, Set<String>> m : Arrays.asList(store.maybes, store.shareWith)) {
            m.remove(me.id);
            for (Set<String> inner : m.values()) inner.remove(me.id);
        }
        for (Map<String, Map<String, Long>> m : Arrays.asList(store.views, store.blocks)) {
            m.remove(me.id);
            for (Map<String, Long> inner : m.values()) inner.remove(me.id);
        }
        store.files.values().removeIf(f -> me.id.equals(f.owner));
        prosody.deleteAccount(me.id);
    }

    private void profileProps(Call c, Store.Account me) throws IOException {
        JsonObject json = c.json();
        JsonObject answer = new JsonObject();
        if (json.has("isGhost") && c.bool("isGhost") && !me.active("ghost")) {
            // Ghost mode is bought (iap "ghost"); the app consumes it before switching it on.
            c.send(403, null);
            return;
        }
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            switch (e.getKey()) {
                case "androidRegId": me.regIds.add(c.str("androidRegId")); break;
                case "facebookToken": me.facebookToken = c.str("facebookToken"); break;
                case "location":
                    me.profile.add("location", e.getValue());
                    me.locationName = locationName(e.getValue());
                    answer.addProperty("locationName", me.locationName);
                    break;
                case "isGhost": case "currentTopics": case "bubbleColor": case "facebookPictures":
                    me.profile.add(e.getKey(), e.getValue());
                    break;
                default: // server-side flags (isEarlyAdopter, ...) are not the app's to set
            }
        }
        c.send(200, answer);
    }

    /**
     * The place name of a location: the nearest place of the geocoding replacement's gazetteer, as
     * "place,country code" (the app shows the place, or the country's name when it differs).
     */
    private String locationName(JsonElement location) {
        double[] ll = latLon(location);
        JsonObject place = ll == null ? null : geocoding.nearest(ll[0], ll[1]);
        return place == null ? "" : place.get("name").getAsString() + "," + place.get("countryCode").getAsString();
    }

    private void emailVerification(Call c, Store.Account me) throws IOException {
        if (c.str("type").equals("changeEmail")) {
            Store.Account other = store.accountByEmail(c.str("email"));
            if (other != null && other != me) {
                c.send(409, null);
                return;
            }
            me.email = c.str("email");
        }
        mail(me, "emailVerification", c.str("language"));
        c.send(200, new JsonObject());
    }

    private void preferences(Call c, Store.Account me) throws IOException {
        if (c.method.equals("PUT")) {
            for (Map.Entry<String, JsonElement> e : c.json().entrySet()) me.preferences.add(e.getKey(), e.getValue());
            c.send(200, new JsonObject());
        } else {
            c.send(200, me.preferences);
        }
    }

    // ---- discovery and relations ----

    private void search(Call c, Store.Account me) throws IOException {
        Set<String> excluded = new HashSet<>();
        JsonArray ids = c.json().has("ids") && c.json().get("ids").isJsonArray() ? c.json().getAsJsonArray("ids") : new JsonArray();
        for (JsonElement e : ids) excluded.add(e.getAsString());
        String name = c.str("fullName").toLowerCase(Locale.ROOT);
        boolean soft = c.bool("useSoftFilters");
        boolean friends = c.bool("includeFriends");
        boolean maybes = c.bool("includeMaybes");
        double[] here = c.json().has("lat") ? latLon(c.json()) : null;
        if (here == null) here = latLon(me.profile.get("location"));
        List<Store.Account> found = new ArrayList<>();
        for (Store.Account a : store.accounts.values()) {
            if (a == me || excluded.contains(a.id) || store.blockedEitherWay(me.id, a.id)) continue;
            if (!name.isEmpty()) {
                if (a.fullName().toLowerCase(Locale.ROOT).contains(name)) found.add(a);
                continue;
            }
            // The app hides users without a picture but still counts them in "index".
            if (a.firstPicture() == null) continue;
            boolean match = store.isMatch(me.id, a.id);
            if (match && !friends) continue;
            if (!friends && store.status(me.id, a.id) != 0) continue;
            if (!maybes && Store.set(store.maybes, me.id).contains(a.id)) continue;
            if (!wanted(me, a, soft, here)) continue;
            found.add(a);
        }
        final boolean online = c.bool("onlineFilter");
        final double[] from = here;
        Collections.sort(found, new Comparator<Store.Account>() {
            @Override
            public int compare(Store.Account x, Store.Account y) {
                if (online && isOnline(x) != isOnline(y)) return isOnline(x) ? -1 : 1;
                return Double.compare(distance(from, x), distance(from, y));
            }
        });
        int index = (int) c.num("index", 0);
        c.send(200, users(page(found, index, SEARCH_PAGE), me));
    }

    /** The searcher's gender wish always holds; the strict search adds their saved preferences. */
    private boolean wanted(Store.Account me, Store.Account a, boolean soft, double[] here) {
        JsonArray interestedIn = array(me.profile, "interestedIn");
        if (interestedIn.size() > 0 && !interestedIn.contains(a.profile.get("gender"))) return false;
        if (soft) return true;
        JsonObject prefs = me.preferences;
        if (prefs.has("searchDistance") && here != null && latLon(a.profile.get("location")) != null
                && distance(here, a) > prefs.get("searchDistance").getAsDouble()) return false;
        if (prefs.has("searchAge") && prefs.get("searchAge").isJsonObject()) {
            int age = age(a);
            JsonObject range = prefs.getAsJsonObject("searchAge");
            if (age >= 0 && (range.has("min") && age < range.get("min").getAsInt() || range.has("max") && age > range.get("max").getAsInt())) return false;
        }
        String[][] lists = {{"searchBodyTypes", "bodyType"}, {"searchEthnicities", "ethnicity"},
                {"searchEducations", "education"}, {"searchReligions", "religion"}};
        for (String[] l : lists) {
            JsonArray wanted = array(prefs, l[0]);
            if (wanted.size() > 0 && !wanted.contains(a.profile.get(l[1]))) return false;
        }
        JsonElement height = a.profile.get("height");
        JsonArray heights = array(prefs, "searchHeight");
        if (heights.size() > 0 && height != null && height.getAsDouble() > 0 && !heights.contains(height)) return false;
        JsonArray languages = array(prefs, "searchLanguages");
        if (languages.size() > 0) {
            boolean any = false;
            for (JsonElement l : array(a.profile, "languages")) any |= languages.contains(l);
            if (!any) return false;
        }
        String[][] flags = {{"searchHasChildren", "hasChildren"}, {"searchHasPets", "hasPets"},
                {"searchIsSmoker", "isSmoker"}, {"searchIsDrinker", "isDrinker"}};
        for (String[] f : flags) {
            JsonElement want = prefs.get(f[0]);
            if (want != null && !want.isJsonNull() && !want.equals(a.profile.get(f[1]))) return false;
        }
        return true;
    }

    private void hotList(Call c, Store.Account me) throws IOException {
        List<Store.Account> hot = hotList();
        hot.remove(me);
        hot.removeIf(a -> store.blockedEitherWay(me.id, a.id));
        c.send(200, users(page(hot, (int) c.num("index", 0), HOTLIST_PAGE), me));
    }

    /** Users liked by someone, most liked first. */
    private List<Store.Account> hotList() {
        final Map<String, Integer> likes = new HashMap<>();
        for (Map<String, Integer> given : store.matchStatus.values()) {
            for (Map.Entry<String, Integer> e : given.entrySet()) {
                if (Store.likes(e.getValue())) likes.put(e.getKey(), likes.containsKey(e.getKey()) ? likes.get(e.getKey()) + 1 : 1);
            }
        }
        List<Store.Account> hot = new ArrayList<>();
        for (String id : likes.keySet()) if (store.account(id) != null) hot.add(store.account(id));
        Collections.sort(hot, (x, y) -> likes.get(y.id) - likes.get(x.id));
        return hot;
    }

    private void relation(Call c, Store.Account me) throws IOException {
        String name = c.str("name");
        if (c.method.equals("GET")) {
            List<Store.Account> list = new ArrayList<>();
            Map<String, Long> viewed = Store.inner(store.views, me.id);
            for (Store.Account a : store.accounts.values()) {
                if (a == me || store.blockedEitherWay(me.id, a.id)) continue;
                boolean in;
                switch (name) {
                    case "match": in = store.isMatch(me.id, a.id); break;
                    case "maybe": in = Store.set(store.maybes, me.id).contains(a.id); break;
                    case "pending": in = Store.likes(store.status(a.id, me.id)) && store.status(me.id, a.id) == 0; break;
                    case "viewedBy": in = viewed.containsKey(a.id); break;
                    default: in = false;
                }
                if (in) list.add(a);
            }
            JsonArray answer = users(list, me);
            if (name.equals("viewedBy")) {
                for (JsonElement u : answer) {
                    u.getAsJsonObject().addProperty("viewedByTimestamp", viewed.get(u.getAsJsonObject().get("id").getAsString()));
                }
            }
            c.send(200, answer);
            return;
        }
        String id = c.str("id");
        if (store.account(id) == null) {
            c.send(404, null);
            return;
        }
        boolean add = c.method.equals("POST");
        switch (name) {
            case "block":
                long code = c.num("reportCode", 0);
                if (code == 0) {
                    // 0 removes a friend: the like is taken back.
                    Store.inner(store.matchStatus, me.id).put(id, 2);
                } else {
                    Store.inner(store.blocks, me.id).put(id, code);
                }
                break;
            case "maybe":
            case "shareWith":
                Set<String> set = Store.set(name.equals("maybe") ? store.maybes : store.shareWith, me.id);
                if (add) set.add(id); else set.remove(id);
                break;
            case "viewedBy":
                Store.inner(store.views, id).put(me.id, System.currentTimeMillis());
                break;
            default:
                c.send(400, null);
                return;
        }
        c.send(200, new JsonObject());
    }

    private void match(Call c, Store.Account me) throws IOException {
        String to = c.str("to");
        if (store.account(to) == null) {
            c.send(404, null);
            return;
        }
        int status = (int) c.num("matchStatus", 0);
        if (status == 0) Store.inner(store.matchStatus, me.id).remove(to);
        else Store.inner(store.matchStatus, me.id).put(to, status);
        JsonObject answer = new JsonObject();
        answer.addProperty("match", store.isMatch(me.id, to));
        c.send(200, answer);
    }

    /** An XMPP subscription is valid between matched users, or from someone who sent a DM. */
    private void validateMatch(Call c, Store.Account me) throws IOException {
        String other = c.str("requesterId").replaceAll("[@/].*", "");
        JsonObject answer = new JsonObject();
        answer.addProperty("isValid", store.account(other) != null && !store.blockedEitherWay(me.id, other)
                && (store.isMatch(me.id, other) || store.status(other, me.id) == 3 || store.status(me.id, other) == 3));
        c.send(200, answer);
    }

    private void getNames(Call c) throws IOException {
        JsonObject answer = new JsonObject();
        for (JsonElement id : array(c.json(), "profileIds")) {
            Store.Account a = store.account(id.getAsString());
            if (a != null) answer.addProperty(a.id, a.fullName());
        }
        c.send(200, answer);
    }

    // ---- pictures and uploads ----

    private void picture(Call c, Store.Account me, String arg) throws IOException {
        if (c.method.equals("GET")) {
            Store.Account a = store.account(arg);
            String pic = a == null ? null : a.firstPicture();
            c.sendText(200, pic == null ? "" : Backend.fileUrl(pic));
        } else if (c.method.equals("POST")) {
            String type = c.fields.containsKey("type") ? c.fields.get("type") : "normal";
            Store.StoredFile f = storeFile(c, me, "picture");
            if (f == null) return;
            f.source = c.fields.containsKey("source") ? c.fields.get("source") : "";
            me.album(type).add(f.id);
            c.send(201, picture(f));
        } else if (c.method.equals("PUT")) {
            String type = c.str("type");
            List<String> moved = new ArrayList<>();
            for (JsonElement id : array(c.json(), "ids")) {
                Store.StoredFile f = store.files.get(id.getAsString());
                if (f == null || !me.id.equals(f.owner)) {
                    c.send(404, null);
                    return;
                }
                moved.add(f.id);
            }
            for (String t : new String[]{"profile", "normal", "private"}) me.album(t).removeAll(moved);
            // The profile album takes them first, in the order given (the first is the profile picture).
            if (type.equals("profile")) me.album(type).addAll(0, moved); else me.album(type).addAll(moved);
            c.send(200, new JsonObject());
        } else if (c.method.equals("DELETE")) {
            for (JsonElement id : array(c.json(), "ids")) {
                Store.StoredFile f = store.files.get(id.getAsString());
                if (f != null && me.id.equals(f.owner)) {
                    store.files.remove(f.id);
                    for (String t : new String[]{"profile", "normal", "private"}) me.album(t).remove(f.id);
                }
            }
            c.send(200, new JsonObject());
        } else {
            c.send(405, null);
        }
    }

    private Store.StoredFile storeFile(Call c, Store.Account me, String kind) throws IOException {
        if (c.file == null) {
            c.send(400, null);
            return null;
        }
        Store.StoredFile f = new Store.StoredFile();
        f.id = String.valueOf(store.nextId());
        f.owner = me.id;
        f.kind = kind;
        f.bytes = c.file;
        f.contentType = contentType(c.file);
        store.files.put(f.id, f);
        return f;
    }

    private static String contentType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        if (b.length > 8 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 4 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        if (b.length > 12 && b[4] == 'f' && b[5] == 't' && b[6] == 'y' && b[7] == 'p') return "video/mp4";
        return "application/octet-stream";
    }

    static JsonObject picture(Store.StoredFile f) {
        JsonObject p = new JsonObject();
        p.addProperty("id", f.id);
        p.addProperty("uri", Backend.fileUrl(f.id));
        p.addProperty("source", f.source);
        return p;
    }

    private void media(Call c, Store.Account me, String id) throws IOException {
        if (c.method.equals("POST")) {
            Store.StoredFile f = storeFile(c, me, "media");
            if (f == null) return;
            JsonObject answer = new JsonObject();
            answer.addProperty("id", f.id);
            c.send(201, answer);
        } else {
            Store.StoredFile f = store.files.get(id);
            if (f == null) {
                c.send(404, null);
                return;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("uri", Backend.fileUrl(f.id));
            c.send(200, answer);
        }
    }

    private void videoCertification(Call c, Store.Account me) throws IOException {
        Store.StoredFile f = storeFile(c, me, "videoCertification");
        if (f == null) return;
        me.certificationVideo = Backend.fileUrl(f.id);
        c.send(201, new JsonObject());
    }

    /** No Facebook photo data reaches this server, so a photo has no sizes to offer. */
    private void facebookPhotos(Call c) throws IOException {
        JsonObject answer = new JsonObject();
        answer.add("images", new JsonArray());
        c.send(200, answer);
    }

    /** The topics users of the same country have picked, most picked first. */
    private void currentTopics(Call c, Store.Account me) throws IOException {
        final Map<String, Integer> count = new LinkedHashMap<>();
        String country = c.str("countryCode");
        for (Store.Account a : store.accounts.values()) {
            JsonElement cc = a.installation.get("countryCode");
            if (!country.isEmpty() && cc != null && !country.equals(cc.getAsString())) continue;
            for (JsonElement t : array(a.profile, "currentTopics")) {
                String topic = t.getAsString();
                count.put(topic, count.containsKey(topic) ? count.get(topic) + 1 : 1);
            }
        }
        List<String> topics = new ArrayList<>(count.keySet());
        Collections.sort(topics, (x, y) -> count.get(y) - count.get(x));
        JsonArray list = new JsonArray();
        for (String t : topics) list.add(t);
        JsonObject answer = new JsonObject();
        answer.add("currentTopics", list);
        c.send(200, answer);
    }

    // ---- messaging, direct messages, purchases ----

    private int directMessagesLeft(Store.Account a) {
        long n = FREE_DIRECT_MESSAGES + a.directMessagesAdded + avail(a, "dmessages") - a.directMessagesSent;
        return (int) Math.max(0, n);
    }

    private void player(Call c, Store.Account me) throws IOException {
        JsonObject answer = new JsonObject();
        if (c.method.equals("POST")) {
            if (c.str("action").equals("countSent")) {
                String other = c.str("otherId");
                me.directMessagesSent++;
                Map<String, Integer> sent = Store.inner(store.dmSent, me.id);
                sent.put(other, sent.containsKey(other) ? sent.get(other) + 1 : 1);
                if (store.status(me.id, other) == 0) Store.inner(store.matchStatus, me.id).put(other, 3);
            } else if (c.str("action").equals("addToTotal")) {
                me.directMessagesAdded += c.num("count", 0);
            }
            answer.addProperty("messageCount", directMessagesLeft(me));
            c.send(200, answer);
            return;
        }
        String field = c.query.containsKey("field") ? c.query.get("field") : "";
        String other = c.query.containsKey("otherId") ? c.query.get("otherId") : "";
        if (field.equals("received")) {
            // Messages from someone who isn't a friend are accepted when they came through the
            // direct message counter.
            Integer sent = Store.inner(store.dmSent, other).get(me.id);
            if ("true".equals(c.query.get("addToCount"))) {
                Map<String, Integer> received = Store.inner(store.dmReceived, other);
                received.put(me.id, received.containsKey(me.id) ? received.get(me.id) + 1 : 1);
            }
            answer.addProperty("messageCount", sent == null || store.blockedEitherWay(me.id, other) ? 0 : sent);
        } else {
            answer.addProperty("messageCount", directMessagesLeft(me));
            if (field.equals("sent")) {
                boolean match = Store.likes(store.status(other, me.id));
                answer.addProperty("match", match);
                // The app shows "It's a match" and posts nothing, so the match is kept here.
                if (match) Store.inner(store.matchStatus, me.id).put(other, 1);
            }
        }
        c.send(200, answer);
    }

    private void videoChat(Call c, Store.Account me) throws IOException {
        JsonObject session = new JsonObject();
        session.addProperty("sessionId", Store.newToken());
        session.addProperty("to", Store.newToken());
        session.addProperty("from", Store.newToken());
        session.addProperty("caller", me.id);
        session.addProperty("callee", c.str("to"));
        store.videoChats.put(session.get("sessionId").getAsString(), session);
        c.send(200, session);
    }

    private static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US);

    private void sendEmail(Call c, Store.Account me, String thread) throws IOException {
        if (c.method.equals("POST")) {
            Store.Account to = store.account(c.str("receiverId"));
            if (to == null || store.blockedEitherWay(me.id, to.id)) {
                c.send(404, null);
                return;
            }
            JsonObject mail = new JsonObject();
            long id = store.nextId();
            mail.addProperty("id", id);
            mail.addProperty("thread", c.json().has("thread") ? c.num("thread", id) : id);
            mail.addProperty("sender", me.id);
            mail.addProperty("receiver", to.id);
            mail.addProperty("subject", c.str("subject"));
            mail.addProperty("body", c.str("body"));
            mail.addProperty("lang", c.str("lang"));
            mail.addProperty("creationTime", DATE.format(new Date()));
            mail.addProperty("isRead", 0);
            store.emails.add(mail);
            c.send(201, mail);
            return;
        }
        JsonArray answer = new JsonArray();
        if (thread.isEmpty()) {
            // One row per conversation: its latest mail, named after the other person.
            Map<Long, JsonObject> latest = new LinkedHashMap<>();
            Map<Long, Boolean> unread = new HashMap<>();
            for (JsonObject mail : store.emails) {
                if (!mine(mail, me)) continue;
                long t = mail.get("thread").getAsLong();
                latest.remove(t);
                latest.put(t, mail);
                if (me.id.equals(mail.get("receiver").getAsString()) && mail.get("isRead").getAsInt() == 0) unread.put(t, true);
            }
            List<JsonObject> rows = new ArrayList<>(latest.values());
            Collections.reverse(rows);
            for (JsonObject mail : rows) {
                JsonObject row = mail.deepCopy();
                String otherId = me.id.equals(mail.get("sender").getAsString()) ? mail.get("receiver").getAsString() : mail.get("sender").getAsString();
                Store.Account other = store.account(otherId);
                row.addProperty("fullName", other == null ? "" : other.fullName());
                row.addProperty("profileImage", other == null || other.firstPicture() == null ? "" : Backend.fileUrl(other.firstPicture()));
                row.addProperty("isRead", unread.containsKey(mail.get("thread").getAsLong()) ? 0 : 1);
                answer.add(row);
            }
        } else {
            for (JsonObject mail : store.emails) {
                if (!mine(mail, me) || !thread.equals(mail.get("thread").getAsString())) continue;
                answer.add(mail.deepCopy());
                if (me.id.equals(mail.get("receiver").getAsString())) mail.addProperty("isRead", 1);
            }
        }
        c.send(200, answer);
    }

    private static boolean mine(JsonObject mail, Store.Account me) {
        return me.id.equals(mail.get("sender").getAsString()) || me.id.equals(mail.get("receiver").getAsString());
    }

    private static long avail(Store.Account a, String type) {
        Long n = a.available.get(type);
        return n == null ? 0 : n;
    }

    /**
     * GET with a body consumes (or checks) a bought product; POST "register" records a purchase
     * and credits what its SKU gives, POST "jumboTiles" awards jumbo tiles for some days. A
     * subscription is only recorded: whether the user is subscribed is the store's to say.
     */
    private void iap(Call c, Store.Account me) throws IOException {
        String type = c.str("type");
        JsonObject answer = new JsonObject();
        if (c.method.equals("GET")) {
            long n = avail(me, type);
            if (me.active(type)) {
                answer.addProperty("active", true);
            } else if (!c.bool("consume")) {
                answer.addProperty("consumed", n > 0);
            } else {
                long qty = Math.max(1, c.num("qty", 1));
                boolean ok = n >= qty;
                if (ok && TIMED.contains(type)) {
                    // A timed product (ghost mode) counts days; using it starts all of them.
                    extend(me, type, n);
                    n = 0;
                    me.available.put(type, n);
                } else if (ok) {
                    n -= qty;
                    me.available.put(type, n);
                }
                answer.addProperty("consumed", ok);
            }
            answer.addProperty("available", n);
            c.send(200, answer);
        } else if (type.equals("register")) {
            JsonObject purchase = c.json().deepCopy();
            purchase.addProperty("profileId", me.id);
            purchase.addProperty("time", System.currentTimeMillis());
            store.purchases.add(purchase);
            credit(me, c.str("sku"));
            c.send(200, answer);
        } else if (type.equals("jumboTiles")) {
            extend(me, "jumboTiles", c.num("days", 0));
            c.send(200, answer);
        } else {
            c.send(400, null);
        }
    }

    /** Products bought as a number of days, which start when used. */
    private static final Set<String> TIMED = new HashSet<>(Arrays.asList("ghost"));

    /** e.g. "com.obroria.jelly.email.7" gives 7 emails, "credits_200" 200 credits. */
    private void credit(Store.Account me, String sku) {
        String rest = sku.replaceFirst("^.*?\\.jelly\\.", "");
        String type = rest.replaceAll("[._].*", "");
        String digits = rest.replaceAll("\\D", "");
        long n = digits.isEmpty() ? 1 : Long.parseLong(digits);
        switch (type) {
            case "ghost":
                // "ghost.1week", "ghost.1month": days of ghost mode.
                me.available.put("ghost", avail(me, "ghost") + n * (rest.contains("month") ? 30 : rest.contains("week") ? 7 : 1));
                break;
            case "jumbo":
                extend(me, "jumboTiles", n);
                break;
            case "bubble":
                if (rest.contains("unlimited")) me.activeUntil.put("bubble", Long.MAX_VALUE);
                else me.available.put("bubble", avail(me, "bubble") + n);
                break;
            case "email": case "videocall": case "credits": case "dmessages":
                me.available.put(type, avail(me, type) + n);
                break;
            default: // subscriptions and unlocks: recorded only
        }
    }

    private static void extend(Store.Account me, String type, long days) {
        long from = Math.max(System.currentTimeMillis(), me.activeUntil.containsKey(type) ? me.activeUntil.get(type) : 0);
        me.activeUntil.put(type, from + days * DAY);
    }

    /** Carrier billing: nobody has a carrier subscription here. */
    private void geolink(Call c, Store.Account me) throws IOException {
        JsonObject answer = new JsonObject();
        switch (c.str("action")) {
            case "getStatus": answer.addProperty("status", "-1"); break;
            case "sendPin": answer.addProperty("status", 200); break;
            default: answer.addProperty("status", 400);
        }
        c.send(200, answer);
    }

    // ---- users as JSON ----

    private JsonArray users(List<Store.Account> list, Store.Account viewer) {
        JsonArray array = new JsonArray();
        for (Store.Account a : list) array.add(user(a, viewer, false));
        return array;
    }

    /**
     * A user as User.readJSON and ChatUser.readJSON read it. The full form (profile/&lt;id&gt;)
     * carries every album the viewer may see; the list form carries the profile picture.
     */
    JsonObject user(Store.Account a, Store.Account viewer, boolean full) {
        boolean self = a == viewer;
        JsonObject u = a.profile.deepCopy();
        u.addProperty("id", a.id);
        u.addProperty("locationName", a.locationName);
        u.addProperty("lastActive", a.lastActive);
        // As the chat's presence statuses: 2 active now (a request in the last two minutes), 1 recently, 0 away.
        long idle = System.currentTimeMillis() - a.lastActive;
        u.addProperty("xmppPresence", idle < 2 * 60 * 1000L ? "2" : isOnline(a) ? "1" : "0");
        u.addProperty("isCertified", false);
        u.addProperty("certificationVideo", a.certificationVideo);
        u.addProperty("isPremium", false);
        u.addProperty("isServerPremium", false);
        u.addProperty("isKing", false);
        u.addProperty("isEarlyAdopter", false);
        u.addProperty("jumboTiles", a.active("jumboTiles"));
        u.addProperty("isInHotList", hotList().contains(a));
        boolean shared = self || Store.set(store.shareWith, a.id).contains(viewer.id);
        u.addProperty("totalPics", a.profilePictures.size() + a.normalPictures.size() + (shared ? a.privatePictures.size() : 0));
        if (self) {
            u.addProperty("email", a.email);
            u.addProperty("isVerified", false);
            u.add("androidRegIds", strings(a.regIds));
            u.add("shareWith", strings(Store.set(store.shareWith, a.id)));
            int accepted = 0, rejected = 0;
            for (int s : Store.inner(store.matchStatus, a.id).values()) {
                if (Store.likes(s)) accepted++; else if (s == 2) rejected++;
            }
            u.addProperty("acceptedQty", accepted);
            u.addProperty("rejectedQty", rejected);
        } else {
            u.addProperty("matchStatus", store.status(viewer.id, a.id));
        }
        if (full) {
            u.add("profilePictures", pictures(a.profilePictures));
            u.add("normalPictures", pictures(a.normalPictures));
            if (shared) u.add("privatePictures", pictures(a.privatePictures));
        } else if (a.firstPicture() != null) {
            u.add("profilePicture", picture(store.files.get(a.firstPicture())));
        }
        return u;
    }

    private JsonArray pictures(List<String> ids) {
        JsonArray array = new JsonArray();
        for (String id : ids) {
            Store.StoredFile f = store.files.get(id);
            if (f != null) array.add(picture(f));
        }
        return array;
    }

    private static JsonArray strings(Iterable<String> values) {
        JsonArray array = new JsonArray();
        for (String v : values) array.add(v);
        return array;
    }

    // ---- helpers ----

    private static <T> List<T> page(List<T> list, int index, int size) {
        int from = Math.max(0, Math.min(index, list.size()));
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean() && e.getAsBoolean();
    }

    /** {lat, lon} as numbers or numeric strings; null when missing or 0,0. */
    private static double[] latLon(JsonElement location) {
        try {
            JsonObject o = location.getAsJsonObject();
            double lat = o.get("lat").getAsDouble();
            double lon = o.get("lon").getAsDouble();
            return lat == 0 && lon == 0 ? null : new double[]{lat, lon};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Kilometres from a point to a user's location; unknown places count as far. */
    private static double distance(double[] from, Store.Account a) {
        double[] to = latLon(a.profile.get("location"));
        if (from == null || to == null) return Double.MAX_VALUE;
        double dLat = Math.toRadians(to[0] - from[0]);
        double dLon = Math.toRadians(to[1] - from[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private static boolean isOnline(Store.Account a) {
        return System.currentTimeMillis() - a.lastActive < ONLINE_MILLIS;
    }

    /** Age in years from birthDate ("yyyy-MM-dd HH:mm:ssZZ"), or -1 when unknown. */
    private static int age(Store.Account a) {
        JsonElement b = a.profile.get("birthDate");
        if (b == null || b.isJsonNull()) return -1;
        try {
            Calendar birth = Calendar.getInstance();
            synchronized (DATE) {
                birth.setTime(DATE.parse(b.getAsString()));
            }
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) age--;
            return age;
        } catch (ParseException | RuntimeException e) {
            return -1;
        }
    }
}
