package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Everything the app has sent to the replacement backend, in memory for one run of the server.
 * The servlet classes read and change it while holding its lock.
 */
final class Store {
    private long nextId = 1;

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, StoredFile> files = new HashMap<>();
    /** from -> (to -> match status 1 yes, 2 no, 3 direct message sent). */
    final Map<String, Map<String, Integer>> matchStatus = new HashMap<>();
    final Map<String, Set<String>> maybes = new HashMap<>();
    final Map<String, Set<String>> shareWith = new HashMap<>();
    /** blocker -> (blocked -> report code). */
    final Map<String, Map<String, Long>> blocks = new HashMap<>();
    /** viewed -> (viewer -> time). */
    final Map<String, Map<String, Long>> views = new HashMap<>();
    /** sender -> (receiver -> direct messages counted as sent / as received). */
    final Map<String, Map<String, Integer>> dmSent = new HashMap<>();
    final Map<String, Map<String, Integer>> dmReceived = new HashMap<>();
    final List<JsonObject> emails = new ArrayList<>();
    final List<JsonObject> purchases = new ArrayList<>();
    final List<JsonObject> events = new ArrayList<>();
    final List<JsonObject> installations = new ArrayList<>();
    final List<JsonObject> outbox = new ArrayList<>();
    final Map<String, JsonObject> videoChats = new HashMap<>();

    final Map<Long, JsonObject> forumTopics = new LinkedHashMap<>();
    final Map<Long, ForumItem> forumThreads = new LinkedHashMap<>();
    final Map<Long, ForumItem> forumComments = new LinkedHashMap<>();

    final Map<Long, HurlyUser> hurlyUsers = new LinkedHashMap<>();
    final Map<String, Long> hurlySessions = new HashMap<>();
    final Map<Long, HurlyItem> hurlyThreads = new LinkedHashMap<>();
    final Map<Long, HurlyItem> hurlyComments = new LinkedHashMap<>();
    final List<JsonObject> hurlyNotifications = new ArrayList<>();

    synchronized long nextId() {
        return nextId++;
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    Account account(String id) {
        return id == null ? null : accounts.get(id);
    }

    Account accountByEmail(String email) {
        for (Account a : accounts.values()) {
            if (!email.isEmpty() && email.equalsIgnoreCase(a.email)) return a;
        }
        return null;
    }

    static <K, V> Map<K, V> inner(Map<String, Map<K, V>> map, String key) {
        Map<K, V> m = map.get(key);
        if (m == null) map.put(key, m = new LinkedHashMap<>());
        return m;
    }

    static Set<String> set(Map<String, Set<String>> map, String key) {
        Set<String> s = map.get(key);
        if (s == null) map.put(key, s = new LinkedHashSet<>());
        return s;
    }

    int status(String from, String to) {
        Map<String, Integer> m = matchStatus.get(from);
        Integer s = m == null ? null : m.get(to);
        return s == null ? 0 : s;
    }

    static boolean likes(int status) {
        return status == 1 || status == 3;
    }

    boolean isMatch(String a, String b) {
        return likes(status(a, b)) && likes(status(b, a));
    }

    boolean blockedEitherWay(String a, String b) {
        Map<String, Long> ab = blocks.get(a);
        Map<String, Long> ba = blocks.get(b);
        return ab != null && ab.containsKey(b) || ba != null && ba.containsKey(a);
    }

    /** A registered user of the app: login data, the profile as the app sent it, albums, purchases. */
    static final class Account {
        String id;
        String email = "";
        String password = "";
        String adapter = "email";
        String accessToken = "";
        String facebookToken = "";
        /** Keys as the app sends them in User.toJSON and profileProps. */
        final JsonObject profile = new JsonObject();
        final List<String> profilePictures = new ArrayList<>();
        final List<String> normalPictures = new ArrayList<>();
        final List<String> privatePictures = new ArrayList<>();
        final Set<String> regIds = new LinkedHashSet<>();
        String certificationVideo = "";
        String locationName = "";
        JsonObject preferences = new JsonObject();
        JsonObject installation = new JsonObject();
        long created = System.currentTimeMillis();
        long lastActive = created;
        /** Consumable counts by iap type (credits, email, videocall, bubble, dmessages). */
        final Map<String, Long> available = new HashMap<>();
        /** Time-limited features by iap type (ghost, bubble, jumboTiles) -> end time. */
        final Map<String, Long> activeUntil = new HashMap<>();
        long directMessagesAdded;
        long directMessagesSent;

        boolean active(String type) {
            Long until = activeUntil.get(type);
            return until != null && until > System.currentTimeMillis();
        }

        List<String> album(String type) {
            return "profile".equals(type) ? profilePictures : "private".equals(type) ? privatePictures : normalPictures;
        }

        String fullName() {
            JsonElement e = profile.get("fullName");
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        String firstPicture() {
            return profilePictures.isEmpty() ? null : profilePictures.get(0);
        }
    }

    /** Uploaded bytes served back under /files/&lt;id&gt;. */
    static final class StoredFile {
        String id;
        String owner;
        String kind;
        String source = "";
        String contentType;
        byte[] bytes;
    }

    /** A forum thread or comment. */
    static final class ForumItem {
        long id;
        long topicId;
        long threadId;
        long parentId;
        String author;
        String title = "";
        String content = "";
        String countryCode = "";
        long created = System.currentTimeMillis();
        final Map<String, String> votes = new HashMap<>();
        boolean deleted;
    }

    /** A feed user, tied to an app profile. */
    static final class HurlyUser {
        long id;
        String profileId;
        String registerId = "";
        String language = "";
        final JsonObject details = new JsonObject();
        final Set<Long> flagged = new LinkedHashSet<>();
    }

    /** A feed post (thread) or comment, with the fields as the app sent them. */
    static final class HurlyItem {
        long id;
        long userId;
        long threadId;
        long parentId;
        final JsonObject fields = new JsonObject();
        final JsonArray tags = new JsonArray();
        long created = System.currentTimeMillis();
        final Map<Long, String> votes = new HashMap<>();
        boolean deleted;

        long points() {
            long p = 0;
            for (String v : votes.values()) p += "up".equals(v) ? 1 : -1;
            return p;
        }
    }
}
