/*
 * Loads the forum topics for the user's country on a background thread and hands them to a
 * listener on the main thread. fetch posts the country code to the "topic" endpoint and parses the
 * JSON array reply into ForumTopic objects. Any exception is only printed, and the listener still
 * receives what was parsed so far, which may be an empty list.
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

public class ForumTopicsFetcher
{
	private Context context;
	private Listener listener;
	
	public ForumTopicsFetcher (Context context, Listener listener)
	{
		this.context = context;
		this.listener = listener;
	}
	
	public void fetch ()
	{
		// Created outside the task so doInBackground fills the same list that onPostExecute
		// delivers.
		final List<ForumTopic> topics = new ArrayList<ForumTopic>();
		
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground (Void... params)
			{
				try
				{
					JSONArray topicsJSON = getTopicsJSON();
					
					for (int i = 0; i < topicsJSON.length(); ++i)
					{
						topics.add(ForumTopic.fromJSON(topicsJSON.getJSONObject(i)));
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute (Void result) {
				super.onPostExecute(result);
				
				// Runs on the main thread and is called even when the request or parsing failed.
				listener.didFetchForumTopics(topics);
			};
			
		}.execute();
	}
	
	private JSONArray getTopicsJSON () throws Exception
	{
		JSONObject requestObject = new JSONObject();
		requestObject.put("countryCode", CountryUtil.getUserCountry(context));
				
		HttpResponse response = new ForumRequestSender().post("topic", requestObject);
		String responseString = EntityUtils.toString(response.getEntity());
				
		Jelly.v("[ForumTopicsFetcher] response: " + responseString);
				
		// The reply must be a top-level JSON array; anything else throws and ends up as an empty
		// or partial list.
		return new JSONArray(responseString);
	}
	
	public interface Listener
	{
		public void didFetchForumTopics (List<ForumTopic> topics);
	}
}
