/*
 * Holds one forum topic (id, title, thread count and comment count); it is built from server JSON
 * and passed between Android components as a Parcelable. When the device language is not Spanish,
 * fromJSON replaces the title with an English one from a table indexed by topic id. It keeps the
 * server title wherever the table has no usable entry.
 */
package com.obroria.jelly.forum;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumTopic implements Parcelable
{
	public static final Creator<ForumTopic> CREATOR = new Creator<ForumTopic>() 
	{

		@Override
		public ForumTopic createFromParcel(Parcel source)
		{
			return new ForumTopic(source);
		}

		@Override
		public ForumTopic[] newArray(int size) 
		{
			return new ForumTopic[size];
		}
	};

	private int id;
	private String title;
	private int numThreads;
	private int numComments;

	/**
	 * The index is the topic id minus one; empty entries keep the server title for those ids.
	 */
	private static String[] englishTopics = {	"Single and happy",
		"Looking for a relationship",
		"Dating stories",
		"Ask a woman",
		"Ask a man",
		"My broken heart",
		"",
		"",
		"Movies",
		"",
		"Suggestions for Jelly",
		"Other",
		"People in your city"
	};

	public ForumTopic()
	{
	}

	public ForumTopic(Parcel in)
	{
		this.readFromParcel(in);
	}

	private void readFromParcel(Parcel in)
	{
		// Reads in the same order writeToParcel writes (id, title, numThreads, numComments);
		// changing only one side corrupts every field after the change.
		id = in.readInt();
		title = in.readString();
		numThreads = in.readInt();
		numComments = in.readInt();
	}

	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeInt(numThreads);
		dest.writeInt(numComments);
	}

	public static ForumTopic fromJSON(JSONObject json) throws JSONException
	{
		ForumTopic topic = new ForumTopic();
		topic.id = json.getInt("id");
		topic.title = json.getString("title");
		topic.numComments = json.getInt("commentCount");
		topic.numThreads = json.getInt("threadCount");
		// Titles come from the server in Spanish; other locales get the English title
		if (!Locale.getDefault().getLanguage().equalsIgnoreCase("es")) {
			String translatedTitle = translatedTitle(topic.id);
			// Null covers ids outside the table and empty covers blank entries; in either case the
			// server title stays.
			if (translatedTitle != null && !translatedTitle.isEmpty()) 
				topic.title = translatedTitle;
		}
		return topic;
	}
	public int getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public int getNumThreads()
	{
		return numThreads;
	}

	public int getNumComments()
	{
		return numComments;
	}
	
	private static String translatedTitle(int topicId) {
		// Example: topic id 3 maps to index 2, "Dating stories"; id 0, or any id of 14 or above,
		// gives null.
		int index = topicId-1;
		if (index >= 0 && englishTopics.length > index) {
			return englishTopics[index];
		}
		return null;
	}
}
