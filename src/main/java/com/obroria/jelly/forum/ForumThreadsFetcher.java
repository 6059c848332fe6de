/*
 * Loads the threads of one forum topic from the server in a chosen sort order and passes them to a
 * listener on the main thread. fetch stores the topic and the sort on the instance, then runs an
 * AsyncTask. Its background step posts a find request, parses each JSON object into a ForumThread
 * and has UserPropertiesHelper fix the author names, and onPostExecute delivers the list. Any
 * exception is printed and swallowed, so the listener then gets the threads parsed before the
 * failure, possibly none.
 */
package com.obroria.jelly.forum;

import android.content.Context;
import android.os.AsyncTask;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.util.CountryUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ForumThreadsFetcher
{
	/**
	 * These values are sent as the order parameter of the request.
	 */
	public static final int SORT_CHRONOLOGIC_DESC = 1;
	public static final int SORT_CHRONOLOGIC_ASC = 2;
	public static final int SORT_POPULAR = 3;
	public static final int SORT_CONTROVERSIAL = 4;
	public interface Listener
	{
		void didFetchForumThreads(List<ForumThread> threads);
	}
	private Context context;
	private Listener listener;
	/**
	 * Set by fetch and read by getThreadsJSON on the worker thread.
	 */
	private int topicId;
	private int sortType;

	public ForumThreadsFetcher(Context context, Listener listener)
	{
		this.context = context;
		this.listener = listener;
	}

	public void fetch(int topicId, int sortType)
	{
		this.topicId = topicId;
		this.sortType = sortType;
		
		// Filled on the worker thread and read in onPostExecute, which runs after doInBackground
		// returns, so the listener sees the finished list.
		final List<ForumThread> threads = new ArrayList<ForumThread>();
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				try
				{
					JSONArray threadsJSON = getThreadsJSON();
					
					ForumThread thread = null;
					for(int i = 0; i < threadsJSON.length(); i++)
					{
						thread = ForumThread.fromJSON(threadsJSON.getJSONObject(i));
						threads.add(thread);
					}
					UserPropertiesHelper helper = new UserPropertiesHelper();
					// Author names are fixed on the worker thread before the list is delivered.
					helper.fixAuthorNames(threads, true);
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				listener.didFetchForumThreads(threads);
			}

		}.execute();
	}

	/**
	 * Posts to the thread endpoint and parses the whole body as one JSON array; a body that is not
	 * an array throws, and fetch swallows that.
	 */
	private JSONArray getThreadsJSON() throws Exception 
	{
		JSONObject params = new JSONObject();
		params.put("action", "find");
		params.put("topicId", topicId);
		params.put("order", sortType);
		params.put("countryCode", CountryUtil.getUserCountry(context));
		
		ForumRequestSender sender = new ForumRequestSender();
		HttpResponse httpResponse = sender.post("thread", params);
		String responseJSON = EntityUtils.toString(httpResponse.getEntity());
		
		Jelly.v("[ForumThreadsFetcher] response: " + responseJSON);
		
		return new JSONArray(responseJSON);
	}

}
