/*
 * Answers the forum's POST calls from the shared in-memory Store. handle checks the session
 * cookie, then dispatches on the path to handlers that create threads and comments, record votes
 * and build JSON listings. Threads and comments are both Store.ForumItem, told apart by threadId,
 * which is 0 for a thread. A comment points at its thread by threadId and at the comment it
 * answers by parentId, where 0 means a top-level comment. Counts and listings are worked out again
 * from the store's maps on each call, skipping deleted items, so nothing cached has to be kept in
 * step when an item changes.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The forum's servlets under forums_base_url (all POST), answered from the {@link Store}. */
final class ForumServlets {
    private final Store store;

    ForumServlets(Store store) {
        this.store = store;
    }

    void handle(Call c) throws IOException {
        // The session token from the cookie picks the account. When no account comes back, the
        // request ends with 403 before any handler runs.
        Store.Account me = store.account(store.sessions.get(c.cookieToken()));
        if (me == null) {
            c.send(403, null);
            return;
        }
        // Every forum call that gets past the session check marks the account as active now.
        me.lastActive = System.currentTimeMillis();
        switch (c.path) {
            case "topic": topics(c); break;
            case "thread": thread(c, me); break;
            case "comment": comment(c, me); break;
            // A missing id falls back to -1, which finds no item, so feedback answers 404.
            case "threadFeedback": feedback(c, me, store.forumThreads.get(c.num("threadId", -1))); break;
            case "commentFeedback": feedback(c, me, store.forumComments.get(c.num("commentId", -1))); break;
            case "activity": activity(c); break;
            case "notifications": notifications(c, me); break;
            default: c.send(404, null);
        }
    }

    private void topics(Call c) throws IOException {
        JsonArray answer = new JsonArray();
        String country = c.str("countryCode");
        for (JsonObject topic : store.forumTopics.values()) {
            // The copy keeps the counts added below out of the stored topic objects, which
            // topics(JsonElement) put there as they were given.
            JsonObject t = topic.deepCopy();
            int threads = 0, comments = 0;
            for (Store.ForumItem thread : store.forumThreads.values()) {
                if (thread.deleted || thread.topicId != t.get("id").getAsLong() || !inCountry(thread, country)) continue;
                threads++;
                // The comment count covers every non-deleted comment of the thread, replies
                // included.
                comments += comments(thread.id).size();
            }
            t.addProperty("threadCount", threads);
            t.addProperty("commentCount", comments);
            answer.add(t);
        }
        c.send(200, answer);
    }

    private void thread(Call c, Store.Account me) throws IOException {
        switch (c.str("action")) {
            case "save": {
                Store.ForumItem t = new Store.ForumItem();
                t.id = store.nextId();
                t.topicId = c.num("topicId", 0);
                t.author = me.id;
                t.title = c.str("title");
                t.content = c.str("content");
                t.countryCode = c.str("countryCode");
                store.forumThreads.put(t.id, t);
                JsonObject answer = new JsonObject();
                answer.addProperty("id", t.id);
                // Answers 201 with only the new id.
                c.send(201, answer);
                break;
            }
            case "find": {
                List<Store.ForumItem> threads = new ArrayList<>();
                String country = c.str("countryCode");
                for (Store.ForumItem t : store.forumThreads.values()) {
                    if (!t.deleted && t.topicId == c.num("topicId", -1) && inCountry(t, country)) threads.add(t);
                }
                // Without an order parameter the list comes newest first (order 1).
                sort(threads, (int) c.num("order", 1));
                JsonArray answer = new JsonArray();
                for (Store.ForumItem t : threads) answer.add(json(t, me, false, 0));
                c.send(200, answer);
                break;
            }
            case "findSingle": {
                Store.ForumItem t = store.forumThreads.get(c.num("id", -1));
                if (t == null || t.deleted) {
                    c.send(404, null);
                } else {
                    // Here the order sorts the thread's top-level comments. Nested replies always
                    // come oldest first; see json.
                    c.send(200, json(t, me, true, (int) c.num("order", 1)));
                }
                break;
            }
            default:
                c.send(400, null);
        }
    }

    /** A thread shows to a country's users when either side names no country, or both the same. */
    private static boolean inCountry(Store.ForumItem thread, String country) {
        // Example: a request for "US" sees threads marked "US" and threads with an empty country.
        // A request with an empty country sees every thread.
        return country.isEmpty() || thread.countryCode.isEmpty() || country.equals(thread.countryCode);
    }

    /** 1 newest first, 2 oldest first, 3 most points, 4 most votes either way. */
    private void sort(List<Store.ForumItem> items, final int order) {
        Collections.sort(items, new Comparator<Store.ForumItem>() {
            @Override
            public int compare(Store.ForumItem x, Store.ForumItem y) {
                // Ids stand in for age, so newest and oldest mean highest and lowest id. Any order
                // outside 2 to 4 falls to the default, newest first. Ties in 3 and 4 keep their
                // input order, because Collections.sort is stable.
                switch (order) {
                    case 2: return Long.compare(x.id, y.id);
                    case 3: return Integer.compare(points(y), points(x));
                    case 4: return Integer.compare(y.votes.size(), x.votes.size());
                    default: return Long.compare(y.id, x.id);
                }
            }
        });
    }

    private static int points(Store.ForumItem item) {
        int p = 0;
        // Any stored value other than "up" counts as -1. For example, up, up, down gives 1.
        for (String v : item.votes.values()) p += "up".equals(v) ? 1 : -1;
        return p;
    }

    private void comment(Call c, Store.Account me) throws IOException {
        Store.ForumItem thread = store.forumThreads.get(c.num("threadId", -1));
        // A deleted thread, or any action but save, answers 400. An unknown thread answers 404.
        if (thread == null || thread.deleted || !c.str("action").equals("save")) {
            c.send(thread == null ? 404 : 400, null);
            return;
        }
        Store.ForumItem comment = new Store.ForumItem();
        comment.id = store.nextId();
        comment.threadId = thread.id;
        // A parentId of 0, which is also the value when the parameter is absent, makes a top-level
        // comment.
        comment.parentId = c.num("parentId", 0);
        comment.author = me.id;
        comment.content = c.str("content");
        store.forumComments.put(comment.id, comment);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", comment.id);
        c.send(201, answer);
    }

    /** "up" or "down" sets the user's vote, "delete" takes it back. */
    private void feedback(Call c, Store.Account me, Store.ForumItem item) throws IOException {
        if (item == null || item.deleted) {
            c.send(404, null);
            return;
        }
        String type = c.str("type");
        // Votes are keyed by account id, so each user holds at most one vote per item. Voting
        // again replaces that vote, and delete without a vote changes nothing.
        if (type.equals("delete")) item.votes.remove(me.id);
        else if (type.equals("up") || type.equals("down")) item.votes.put(me.id, type);
        else {
            c.send(400, null);
            return;
        }
        c.send(200, new JsonObject());
    }

    /** What the author did in the forum, newest first. */
    private void activity(Call c) throws IOException {
        String author = c.str("author");
        List<Object[]> entries = new ArrayList<>();
        for (Store.ForumItem t : store.forumThreads.values()) {
            if (t.deleted) continue;
            // Each entry holds the id to sort by, the thread to summarize and the kind of
            // activity. A thread the author both created and voted on yields two entries with the
            // same id.
            if (author.equals(t.author)) entries.add(new Object[]{t.id, t, "created"});
            if (t.votes.containsKey(author)) entries.add(new Object[]{t.id, t, "voted"});
        }
        for (Store.ForumItem cm : store.forumComments.values()) {
            // Comments whose thread is gone or deleted are left out.
            Store.ForumItem t = store.forumThreads.get(cm.threadId);
            if (t == null || t.deleted) continue;
            if (author.equals(cm.author)) entries.add(new Object[]{cm.id, t, "commented"});
            if (cm.votes.containsKey(author)) entries.add(new Object[]{cm.id, t, "votedComment"});
        }
        // Sorting by each item's own id, descending, puts the newest activity first. A comment
        // entry can therefore come before the entries of its own, older thread.
        Collections.sort(entries, (x, y) -> Long.compare((Long) y[0], (Long) x[0]));
        JsonArray answer = new JsonArray();
        for (Object[] e : entries) {
            // Every entry shows a thread summary, also for comment activity, and activityType
            // names what was done.
            JsonObject a = threadSummary((Store.ForumItem) e[1]);
            a.addProperty("activityType", (String) e[2]);
            answer.add(a);
        }
        c.send(200, answer);
    }

    /**
     * Totals, as the app counts what it has seen, for the user's threads ("thread": top-level
     * comments and upvotes on it) and for threads where they wrote a top-level comment
     * ("comment": direct replies to and upvotes on those comments).
     */
    private void notifications(Call c, Store.Account me) throws IOException {
        JsonArray answer = new JsonArray();
        for (Store.ForumItem t : store.forumThreads.values()) {
            if (t.deleted) continue;
            List<Store.ForumItem> comments = comments(t.id);
            if (me.id.equals(t.author)) {
                JsonObject n = threadSummary(t);
                n.addProperty("type", "thread");
                int top = 0;
                // Only non-deleted top-level comments count for the author's own thread; replies
                // to them do not.
                for (Store.ForumItem cm : comments) if (cm.parentId == 0) top++;
                n.addProperty("commentCount", top);
                n.addProperty("voteCount", Collections.frequency(t.votes.values(), "up"));
                answer.add(n);
            } else {
                int mine = 0, votes = 0, replies = 0;
                for (Store.ForumItem cm : comments) {
                    if (cm.parentId == 0 && me.id.equals(cm.author)) {
                        mine++;
                        votes += Collections.frequency(cm.votes.values(), "up");
                        // Example: two top-level comments by the user, one with three direct
                        // replies and one upvote and the other with neither, give commentCount 3
                        // and voteCount 1.
                        for (Store.ForumItem r : comments) if (r.parentId == cm.id) replies++;
                    }
                }
                // Threads with none of the user's top-level comments are left out.
                if (mine == 0) continue;
                JsonObject n = threadSummary(t);
                n.addProperty("type", "comment");
                n.addProperty("commentCount", replies);
                n.addProperty("voteCount", votes);
                answer.add(n);
            }
        }
        c.send(200, answer);
    }

    /**
     * The list comes in the store map's iteration order. Callers that need another order sort it.
     */
    private List<Store.ForumItem> comments(long threadId) {
        List<Store.ForumItem> list = new ArrayList<>();
        for (Store.ForumItem cm : store.forumComments.values()) if (!cm.deleted && cm.threadId == threadId) list.add(cm);
        return list;
    }

    private JsonObject threadSummary(Store.ForumItem t) {
        JsonObject s = new JsonObject();
        s.addProperty("threadId", t.id);
        s.addProperty("threadTitle", t.title);
        s.addProperty("threadContent", t.content);
        s.addProperty("threadAuthor", t.author);
        s.addProperty("threadCreationDate", date(t.created));
        return s;
    }

    private JsonObject json(Store.ForumItem item, Store.Account me, boolean withComments, int order) {
        JsonObject j = new JsonObject();
        j.addProperty("id", item.id);
        j.addProperty("author", item.author);
        // A threadId of 0 marks a thread, so only threads carry a title and a commentCount.
        if (item.threadId == 0) j.addProperty("title", item.title);
        j.addProperty("content", item.content);
        // myVote appears only when the requesting user has voted.
        String vote = item.votes.get(me.id);
        if (vote != null) j.addProperty("myVote", vote);
        int up = 0;
        for (String v : item.votes.values()) if ("up".equals(v)) up++;
        j.addProperty("upvotes", up);
        // feedback stores only "up" or "down", so every vote that is not up counts as a downvote.
        j.addProperty("downvotes", item.votes.size() - up);
        j.addProperty("creationDate", date(item.created));
        // commentCount counts all non-deleted comments of the thread, replies included. The
        // comments array below holds only the first level, with replies nested inside it.
        if (item.threadId == 0) j.addProperty("commentCount", comments(item.id).size());
        if (withComments) {
            // For a thread, the children are its top-level comments; for a comment, they are its
            // direct replies in the same thread. Recursing with order 2 builds the whole reply
            // tree, each level oldest first. Example: thread 10 with comment 11 (parent 0) and
            // reply 12 (parent 11) nests as 10, then 11, then 12.
            long threadId = item.threadId == 0 ? item.id : item.threadId;
            long parent = item.threadId == 0 ? 0 : item.id;
            JsonArray replies = new JsonArray();
            List<Store.ForumItem> list = comments(threadId);
            sort(list, order);
            for (Store.ForumItem cm : list) {
                if (cm.parentId == parent) replies.add(json(cm, me, true, 2));
            }
            j.add("comments", replies);
        }
        return j;
    }

    static String date(long time) {
        // A new SimpleDateFormat is made on each call because its instances are not thread-safe.
        // Times come out in the JVM's default zone, with Z giving a numeric offset such as +0000.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US).format(new Date(time));
    }

    /** Seeds the forum's topics, which the forum's operators set up, from forum_topics.json. */
    void topics(JsonElement topics) {
        // Anything but a JSON array is ignored, and the stored topics stay as they were.
        if (topics == null || !topics.isJsonArray()) return;
        for (JsonElement t : topics.getAsJsonArray()) {
            // Topics are keyed by their numeric id, so a repeated id keeps the later entry. The
            // objects are stored as given, which is why the topic call answers with copies.
            store.forumTopics.put(t.getAsJsonObject().get("id").getAsLong(), t.getAsJsonObject());
        }
    }

}
