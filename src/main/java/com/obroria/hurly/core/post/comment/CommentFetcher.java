/*
 * Pages through a post's comments from the "comment" endpoint, fetching either the top-level
 * comments or, when a parent comment is given, that comment's replies. Each fetchMoreComments call
 * runs one request on an AsyncTask. It appends the parsed comments to a list kept for the
 * fetcher's lifetime and stores the server's next page token for the following call. Back on the
 * main thread it decides whether more pages remain, then hands the whole accumulated list and the
 * token to the Listener. Calls made while a request is in flight, or after paging has ended, do
 * nothing.
 */
package com.obroria.hurly.core.post.comment;

import android.os.AsyncTask;

import com.obroria.hurly.core.post.Post;
import com.obroria.hurly.core.util.request.RequestSender;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentFetcher
{

    public static final int ITEMS_PER_PAGE = 10;
    /**
     * Token value that marks the end of paging, compared against the server's token in
     * onPostExecute.
     */
    public static final long LAST_PAGE_TOKEN = 5184001;

    private Post post;
    private Comment parentComment;
    /**
     * Grows with every page and is never cleared, so the listener receives every comment fetched
     * so far, not just the latest page.
     */
    private List<Comment> comments = new ArrayList<Comment>();
    private boolean hasMore = true;
    /**
     * Blocks overlapping requests: set before the task starts and cleared in onPostExecute.
     */
    private boolean isBusy;
    private Listener listener;
    /**
     * Zero means no token, so the first request omits it; a reply fetcher instead starts from the
     * token stored on its parent comment.
     */
    private long nextPageToken = 0;

    public CommentFetcher(Post post, Comment parentComment, Listener listener)
    {
        super();
        this.listener = listener;
        this.post = post;
        this.parentComment = parentComment;
        if (parentComment != null)
        {
            this.nextPageToken = parentComment.getNextPageToken();
        }
    }

    public void fetchMoreComments()
    {
        // hasMore starts true, so the first call fetches; later calls fetch only once the previous
        // one has finished and left hasMore true.
        if (!isBusy && hasMore)
        {
            isBusy = true;
            new AsyncTask<Void, Void, Void>()
            {
                int responseSize;

                @Override
                protected Void doInBackground(Void... voids)
                {
                    try
                    {
                        RequestSender sender = new RequestSender();
                        JSONObject object = new JSONObject();

                        // Replies and top-level comments use different actions and different token
                        // field names, both chosen by whether parentComment is set.
                        object.put("action", parentComment != null ? "findChildren" : "findParents");
                        object.put("threadId", post.getId());

                        if (parentComment != null)
                        {
                            object.put("parentId", parentComment.getId());
                        }

                        if (nextPageToken > 0)
                        {
                            String attributeName = parentComment != null ? "nextPageTokenChildren" : "nextPageTokenParents";
                            object.put(attributeName, nextPageToken);
                        }

                        String jsonString = EntityUtils.toString(sender.post("comment", object).getEntity());
                        JSONObject jsonObject = new JSONObject(jsonString);

                        // A missing token becomes -1, which the hasMore check treats as no further
                        // page. The field is written here on the background thread and read again
                        // in onPostExecute.
                        nextPageToken = jsonObject.optLong("nextPageTokenComments", -1);
                        JSONArray commentsArray = jsonObject.optJSONArray("comments");
                        // responseSize counts the raw array, not the comments that parsed, so a
                        // page with one unparsable entry still counts as full. If "comments" is
                        // absent, the array is null, length throws, and the catch sets
                        // responseSize to 0.
                        responseSize = commentsArray.length();
                        addCommentsFromJSON(commentsArray);
                    }
                    catch (Exception e)
                    {
                        // Any network or parse failure ends paging, because 0 can never equal
                        // ITEMS_PER_PAGE; onPostExecute still reports the comments already held.
                        responseSize = 0;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid)
                {
                    super.onPostExecute(aVoid);
                    // A short page ends paging, e.g. 7 items when ITEMS_PER_PAGE is 10, and so
                    // do LAST_PAGE_TOKEN and a missing token. This runs on the main thread, and
                    // isBusy is cleared only after hasMore is settled.
                    hasMore = responseSize == ITEMS_PER_PAGE && nextPageToken > 0
                            && nextPageToken != LAST_PAGE_TOKEN;
                    isBusy = false;
                    // The same list instance is passed on every call, even when a fetch added
                    // nothing.
                    listener.didFetchComments(comments, nextPageToken);
                }

            }.execute();
        }
    }

    /**
     * Each entry is parsed on its own, so a bad entry is skipped and the rest of the page is still
     * added.
     */
    private void addCommentsFromJSON(JSONArray commentsArray)
    {
        int n = commentsArray != null ? commentsArray.length() : 0;
        for (int i = 0; i < n; i++)
        {
            try
            {
                comments.add(Comment.fromJSON(commentsArray.getJSONObject(i)));
            }
            catch (JSONException e)
            {
            }
        }
    }

    /**
     * allComments is the fetcher's cumulative list; currentPageToken is the token last stored, -1
     * when the latest response carried none.
     */
    public static interface Listener
    {
        public void didFetchComments(List<Comment> allComments, long currentPageToken);
    }

}
