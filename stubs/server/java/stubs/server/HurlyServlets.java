package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The feed's servlets under hurly_servlets_base_url (all POST JSON, but "upload"), answered from
 * the {@link Store}. A feed user belongs to an app profile and logs in with that profile's
 * session cookie; the feed's own session cookie is "id=&lt;token&gt;" too.
 */
final class HurlyServlets {
    static final int PAGE = 10;
    /** The page token that tells the app there is no further page. */
    static final long LAST_PAGE = 60L * 60L * 24L * 60L + 1L;

    private final Store store;

    HurlyServlets(Store store) {
        this.store = store;
    }

    void handle(Call c) throws IOException {
        switch (c.path) {
            case "auth": login(c, false); return;
            case "ids": ids(c); return;
            default:
        }
        if (c.path.equals("user") && c.str("action").equals("create")) {
            login(c, true);
            return;
        }
        Long userId = store.hurlySessions.get(c.cookieToken());
        Store.HurlyUser me = userId == null ? null : store.hurlyUsers.get(userId);
        if (me == null || store.account(me.profileId) == null) {
            c.send(403, null);
            return;
        }
        switch (c.path) {
            case "user": update(c, me); break;
            case "thread": thread(c, me); break;
            case "comment": comment(c, me); break;
            case "activity": activity(c, me, "activities"); break;
            case "notifications": notifications(c, me); break;
            case "upload": upload(c, me); break;
            case "feed": feed(c, me); break;
            default: c.send(404, null);
        }
    }

    /** Login ("auth") or sign-up ("user" create) with the app's profile id and session cookie. */
    private void login(Call c, boolean create) throws IOException {
        String profileId = c.str("profileId");
        if (!profileId.equals(store.sessions.get(c.str("cookie")))) {
            c.send(403, null);
            return;
        }
        Store.HurlyUser user = null;
        for (Store.HurlyUser u : store.hurlyUsers.values()) if (u.profileId.equals(profileId)) user = u;
        if (user == null && !create) {
            c.send(404, null);
            return;
        }
        int status = 200;
        if (user == null) {
            user = new Store.HurlyUser();
            user.id = store.nextId();
            user.profileId = profileId;
            store.hurlyUsers.put(user.id, user);
            status = 201;
        }
        if (!c.str("registerId").isEmpty()) user.registerId = c.str("registerId");
        user.language = c.str("language");
        String token = Store.newToken();
        store.hurlySessions.put(token, user.id);
        c.setCookie(token);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", user.id);
        c.send(status, answer);
    }

    private void update(Call c, Store.HurlyUser me) throws IOException {
        for (String key : new String[]{"name", "photo", "gender", "birthDate", "email"}) {
            if (c.json().has(key)) me.details.add(key, c.json().get(key));
        }
        c.send(200, new JsonObject());
    }

    /** Maps a feed user id to its profile id, and back. */
    private void ids(Call c) throws IOException {
        JsonObject answer = new JsonObject();
        if (c.json().has("id")) {
            Store.HurlyUser u = store.hurlyUsers.get(c.num("id", -1));
            if (u != null) answer.addProperty("profileId", u.profileId);
        } else {
            for (Store.HurlyUser u : store.hurlyUsers.values()) {
                if (u.profileId.equals(c.str("profileId"))) answer.addProperty("id", u.id);
            }
        }
        c.send(answer.size() == 0 ? 404 : 200, answer);
    }

    /** hurly_tags_url: the tags posts carry, most used first. */
    void tags(Call c) throws IOException {
        final Map<String, Integer> count = new LinkedHashMap<>();
        for (Store.HurlyItem t : store.hurlyThreads.values()) {
            if (t.deleted) continue;
            for (JsonElement tag : t.tags) count.put(tag.getAsString(), count.containsKey(tag.getAsString()) ? count.get(tag.getAsString()) + 1 : 1);
        }
        List<String> names = new ArrayList<>(count.keySet());
        Collections.sort(names, (x, y) -> count.get(y) - count.get(x));
        JsonArray tags = new JsonArray();
        for (String n : names) tags.add(n);
        JsonObject answer = new JsonObject();
        answer.add("tags", tags);
        c.send(200, answer);
    }

    private void thread(Call c, Store.HurlyUser me) throws IOException {
        String action = c.str("action");
        if (action.equals("create")) {
            Store.HurlyItem t = new Store.HurlyItem();
            t.id = store.nextId();
            t.userId = me.id;
            for (String key : new String[]{"title", "isNsfw", "type", "content", "photo", "photoWidth", "photoHeight",
                    "captionTop", "captionBottom", "isJelly"}) {
                if (c.json().has(key)) t.fields.add(key, c.json().get(key));
            }
            for (JsonElement tag : JellyServlets.array(c.json(), "tags")) t.tags.add(tag);
            store.hurlyThreads.put(t.id, t);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", t.id);
            c.send(201, answer);
            return;
        }
        Store.HurlyItem t = store.hurlyThreads.get(c.num("threadId", -1));
        if (t == null || t.deleted) {
            c.send(404, null);
            return;
        }
        switch (action) {
            case "get": {
                JsonObject post = post(t, me);
                List<Store.HurlyItem> comments = comments(t.id, 0);
                if (c.num("sort", 0) == 3) Collections.reverse(comments);
                post.add("comments", page(comments, 0, me).getAsJsonArray("comments"));
                JsonObject answer = new JsonObject();
                answer.add("thread", post);
                c.send(200, answer);
                break;
            }
            case "delete":
                if (t.userId != me.id) {
                    c.send(400, null);
                    return;
                }
                t.deleted = true;
                c.send(200, new JsonObject());
                break;
            case "flag":
                // The same call flags and unflags.
                if (!me.flagged.remove(t.id)) me.flagged.add(t.id);
                c.send(200, new JsonObject());
                break;
            case "vote":
                vote(c, me, t, t);
                break;
            default:
                c.send(400, null);
        }
    }

    /** Sending the vote the user already gave takes it back (the app clears a vote that way). */
    private void vote(Call c, Store.HurlyUser me, Store.HurlyItem item, Store.HurlyItem thread) throws IOException {
        String type = c.str("type");
        if (!type.equals("up") && !type.equals("down")) {
            c.send(400, null);
            return;
        }
        if (type.equals(item.votes.get(me.id))) {
            item.votes.remove(me.id);
        } else {
            item.votes.put(me.id, type);
            notify(item, thread, me, true);
        }
        c.send(200, new JsonObject());
    }

    private void comment(Call c, Store.HurlyUser me) throws IOException {
        String action = c.str("action");
        if (action.equals("vote")) {
            Store.HurlyItem cm = store.hurlyComments.get(c.num("commentId", -1));
            if (cm == null || cm.deleted) {
                c.send(404, null);
                return;
            }
            vote(c, me, cm, store.hurlyThreads.get(cm.threadId));
            return;
        }
        Store.HurlyItem t = store.hurlyThreads.get(c.num("threadId", -1));
        if (t == null || t.deleted) {
            c.send(404, null);
            return;
        }
        switch (action) {
            case "create": {
                Store.HurlyItem cm = new Store.HurlyItem();
                cm.id = store.nextId();
                cm.userId = me.id;
                cm.threadId = t.id;
                cm.parentId = c.num("parentId", 0);
                cm.fields.addProperty("content", c.str("content"));
                store.hurlyComments.put(cm.id, cm);
                Store.HurlyItem parent = store.hurlyComments.get(cm.parentId);
                notify(parent != null ? parent : t, t, me, false);
                JsonObject answer = new JsonObject();
                answer.addProperty("id", cm.id);
                c.send(201, answer);
                break;
            }
            case "findParents":
                c.send(200, page(comments(t.id, 0), c.num("nextPageTokenParents", 0), me));
                break;
            case "findChildren":
                c.send(200, page(comments(t.id, c.num("parentId", -1)), c.num("nextPageTokenChildren", 0), me));
                break;
            default:
                c.send(400, null);
        }
    }

    private List<Store.HurlyItem> comments(long threadId, long parentId) {
        List<Store.HurlyItem> list = new ArrayList<>();
        for (Store.HurlyItem cm : store.hurlyComments.values()) {
            if (!cm.deleted && cm.threadId == threadId && cm.parentId == parentId) list.add(cm);
        }
        return list;
    }

    /** A page of comments from offset token: {comments, nextPageTokenComments}. */
    private JsonObject page(List<Store.HurlyItem> comments, long token, Store.HurlyUser me) {
        JsonArray list = new JsonArray();
        int from = (int) Math.min(Math.max(token, 0), comments.size());
        for (Store.HurlyItem cm : comments.subList(from, Math.min(comments.size(), from + PAGE))) {
            list.add(comment(cm, me));
        }
        JsonObject answer = new JsonObject();
        answer.add("comments", list);
        answer.addProperty("nextPageTokenComments", from + PAGE < comments.size() ? from + PAGE : LAST_PAGE);
        return answer;
    }

    private JsonObject comment(Store.HurlyItem cm, Store.HurlyUser me) {
        JsonObject j = new JsonObject();
        j.addProperty("id", cm.id);
        j.addProperty("content", cm.fields.get("content").getAsString());
        j.addProperty("points", cm.points());
        String vote = cm.votes.get(me.id);
        if (vote != null) j.addProperty("myVote", vote);
        author(j, cm.userId);
        List<Store.HurlyItem> replies = comments(cm.threadId, cm.id);
        j.addProperty("replyCount", replies.size());
        JsonObject firstReplies = cm.parentId == 0 ? page(replies, 0, me) : null;
        if (firstReplies != null) {
            j.add("comments", firstReplies.getAsJsonArray("comments"));
            j.add("nextPageToken", firstReplies.get("nextPageTokenComments"));
        }
        return j;
    }

    private void author(JsonObject j, long userId) {
        Store.HurlyUser u = store.hurlyUsers.get(userId);
        j.addProperty("userId", userId);
        j.addProperty("userName", u == null || !u.details.has("name") ? "" : u.details.get("name").getAsString());
        j.addProperty("userPhoto", u == null || !u.details.has("photo") ? "" : u.details.get("photo").getAsString());
    }

    /** A post in the plain shape Post.readJSON reads first. */
    private JsonObject post(Store.HurlyItem t, Store.HurlyUser me) {
        JsonObject j = t.fields.deepCopy();
        j.addProperty("id", t.id);
        if (!j.has("isNsfw")) j.addProperty("isNsfw", false);
        j.addProperty("flaggedByMe", me.flagged.contains(t.id));
        author(j, t.userId);
        j.addProperty("points", t.points());
        int count = 0;
        for (Store.HurlyItem cm : store.hurlyComments.values()) if (!cm.deleted && cm.threadId == t.id) count++;
        j.addProperty("commentCount", count);
        String vote = t.votes.get(me.id);
        if (vote != null) j.addProperty("myVote", vote);
        j.add("tags", t.tags.deepCopy());
        return j;
    }

    /**
     * THE FEED LIST: {sort or sortType (1 hot, 2 trending, 3 newest), tagName?, isJelly?,
     * nextPageToken} gives {threads: [Post], nextPageToken}, 10 a page, LAST_PAGE after the last.
     * The servlet name ("feed") and keys are the place to match hurly's FeedFetcher.
     */
    private void feed(Call c, Store.HurlyUser me) throws IOException {
        List<Store.HurlyItem> threads = new ArrayList<>();
        String tag = c.str("tagName");
        for (Store.HurlyItem t : store.hurlyThreads.values()) {
            if (t.deleted || !tag.isEmpty() && !t.tags.contains(new com.google.gson.JsonPrimitive(tag))) continue;
            threads.add(t);
        }
        final int sort = (int) c.num("sort", c.num("sortType", 3));
        Collections.sort(threads, new Comparator<Store.HurlyItem>() {
            @Override
            public int compare(Store.HurlyItem x, Store.HurlyItem y) {
                if (sort == 1 && x.points() != y.points()) return Long.compare(y.points(), x.points());
                if (sort == 2) {
                    int cx = comments(x.id, 0).size(), cy = comments(y.id, 0).size();
                    if (cx != cy) return cy - cx;
                }
                return Long.compare(y.id, x.id);
            }
        });
        long token = c.num("nextPageToken", 0);
        int from = (int) Math.min(Math.max(token, 0), threads.size());
        JsonArray list = new JsonArray();
        for (Store.HurlyItem t : threads.subList(from, Math.min(threads.size(), from + PAGE))) list.add(post(t, me));
        JsonObject answer = new JsonObject();
        answer.add("threads", list);
        answer.addProperty("nextPageToken", from + PAGE < threads.size() ? from + PAGE : LAST_PAGE);
        c.send(200, answer);
    }

    /**
     * A user's activity, one entry per thread they created, commented on or voted on (latest
     * first), in the thread-prefixed shape Post.readJSON falls back to, under the given key.
     */
    private void activity(Call c, Store.HurlyUser me, String key) throws IOException {
        final long userId = c.num("userId", me.id);
        final Map<Long, JsonObject> entries = new LinkedHashMap<>();
        final Map<Long, Long> latest = new LinkedHashMap<>();
        for (Store.HurlyItem t : store.hurlyThreads.values()) {
            if (t.deleted) continue;
            if (t.userId == userId) mark(entries, latest, t, "created", t.id, t.created, me);
            if (t.votes.containsKey(userId)) mark(entries, latest, t, "voted", t.id, t.created, me);
        }
        for (Store.HurlyItem cm : store.hurlyComments.values()) {
            Store.HurlyItem t = store.hurlyThreads.get(cm.threadId);
            if (cm.deleted || t == null || t.deleted) continue;
            if (cm.userId == userId) mark(entries, latest, t, "commented", cm.id, cm.created, me);
        }
        List<Long> order = new ArrayList<>(entries.keySet());
        Collections.sort(order, (x, y) -> Long.compare(latest.get(y), latest.get(x)));
        int from = (int) Math.min(Math.max(c.num("nextPageToken", 0), 0), order.size());
        JsonArray list = new JsonArray();
        for (Long id : order.subList(from, Math.min(order.size(), from + PAGE))) list.add(entries.get(id));
        JsonObject answer = new JsonObject();
        answer.add(key, list);
        answer.addProperty("nextPageToken", from + PAGE < order.size() ? from + PAGE : LAST_PAGE);
        c.send(200, answer);
    }

    private void mark(Map<Long, JsonObject> entries, Map<Long, Long> latest, Store.HurlyItem t, String type, long when, long time, Store.HurlyUser me) {
        JsonObject e = entries.get(t.id);
        if (e == null) {
            e = new JsonObject();
            for (Map.Entry<String, JsonElement> f : post(t, me).entrySet()) {
                String key = f.getKey();
                if (key.startsWith("user") || key.equals("comments") || key.equals("tags")) e.add(key, f.getValue());
                else e.add("thread" + Character.toUpperCase(key.charAt(0)) + key.substring(1), f.getValue());
            }
            entries.put(t.id, e);
        }
        e.addProperty(type, true);
        if (!latest.containsKey(t.id) || when >= latest.get(t.id)) {
            latest.put(t.id, when);
            e.addProperty("activityType", type);
            e.addProperty("activityDate", ForumServlets.date(time));
        }
    }

    /** Counts a vote or comment by someone else on a user's thread or comment, until they consume it. */
    private void notify(Store.HurlyItem item, Store.HurlyItem thread, Store.HurlyUser actor, boolean vote) {
        if (item.userId == actor.id || thread == null) return;
        String type = item == thread ? "thread" : "comment";
        JsonObject n = null;
        for (JsonObject o : store.hurlyNotifications) {
            if (o.get("owner").getAsLong() == item.userId && o.get("itemId").getAsLong() == item.id && o.get("status").getAsInt() < 2) n = o;
        }
        if (n == null) {
            n = new JsonObject();
            n.addProperty("notificationId", store.nextId());
            n.addProperty("owner", item.userId);
            n.addProperty("itemId", item.id);
            n.addProperty("threadId", thread.id);
            n.addProperty("type", type);
            n.addProperty("voteCount", 0);
            n.addProperty("commentCount", 0);
            store.hurlyNotifications.add(n);
        }
        String counter = vote ? "voteCount" : "commentCount";
        n.addProperty(counter, n.get(counter).getAsInt() + 1);
        n.addProperty("status", 0);
        author(n, actor.id);
    }

    private void notifications(Call c, Store.HurlyUser me) throws IOException {
        if (c.str("action").equals("consume")) {
            for (JsonElement id : JellyServlets.array(c.json(), "notificationIds")) {
                for (JsonObject n : store.hurlyNotifications) {
                    if (n.get("owner").getAsLong() == me.id && n.get("notificationId").getAsLong() == id.getAsLong()) {
                        n.addProperty("status", c.num("consumeStatus", 1));
                    }
                }
            }
            c.send(200, new JsonObject());
            return;
        }
        // A named user's history (HistoryFetcher) is that user's activity.
        if (c.json().has("userId")) {
            activity(c, me, "notifications");
            return;
        }
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject n : store.hurlyNotifications) if (n.get("owner").getAsLong() == me.id) mine.add(0, n);
        int from = (int) Math.min(Math.max(c.num("nextPageToken", 0), 0), mine.size());
        JsonArray list = new JsonArray();
        for (JsonObject n : mine.subList(from, Math.min(mine.size(), from + PAGE))) {
            JsonObject item = n.deepCopy();
            Store.HurlyItem t = store.hurlyThreads.get(n.get("threadId").getAsLong());
            for (Map.Entry<String, JsonElement> f : post(t, me).entrySet()) {
                String key = f.getKey();
                if (key.equals("title") || key.equals("photo") || key.equals("photoWidth") || key.equals("photoHeight")
                        || key.equals("captionTop") || key.equals("captionBottom") || key.equals("content")) {
                    item.add("thread" + Character.toUpperCase(key.charAt(0)) + key.substring(1), f.getValue());
                }
            }
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("notifications", list);
        answer.addProperty("nextPageToken", from + PAGE < mine.size() ? from + PAGE : LAST_PAGE);
        c.send(200, answer);
    }

    /** A picture for a post: stored, and its public URL as the plain-text answer. */
    private void upload(Call c, Store.HurlyUser me) throws IOException {
        if (c.file == null) {
            c.send(400, null);
            return;
        }
        Store.StoredFile f = new Store.StoredFile();
        f.id = String.valueOf(store.nextId());
        f.owner = me.profileId;
        f.kind = "post";
        f.bytes = c.file;
        f.contentType = "image/jpeg";
        store.files.put(f.id, f);
        c.sendText(200, Backend.fileUrl(f.id));
    }
}
