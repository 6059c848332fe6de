/*
 * Holds the user fields needed for chat (id, name, picture URL and birth date) and converts them
 * to and from a User, an Android Parcel and JSON. Both the Parcel and the JSON forms encode a
 * missing birth date as the timestamp 0. readJSON accepts the same shape that toJSON produces, so
 * values round-trip through either form.
 */
package com.obroria.jelly.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.obroria.jelly.util.AgeUtil;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatUser implements Chattable, Serializable{
	public String id = "";
	public String fullName = "";
	public String profileImageURL = "";
	public Date birthDate;
	
	/**
	 * Copies the four Chattable fields from a User; no other User state is carried over.
	 */
	public static ChatUser fromUser(User user){
		return new ChatUser(user.getId(), user.getFullName(),
				user.getProfileImageURL(), user.getBirthDate());
	}
	
	public ChatUser(){
		
	}
	
	public ChatUser(String id, String fullName, String profileImageURL, Date birthDate){
		this.id = id;
		this.fullName = fullName;
		this.profileImageURL = profileImageURL;
		this.birthDate = birthDate;
	}
	
	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getFullName() {
		return fullName;
	}

	@Override
	public String getProfileImageURL() {
		return profileImageURL;
	}

	@Override
	public Date getBirthDate() {
		return birthDate;
	}
	
	public ChatUser(Parcel parcel){
		readFromParcel(parcel);
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing one method without
	 * the other scrambles the fields.
	 */
	private void readFromParcel(Parcel parcel){
		id = parcel.readString();
		fullName = parcel.readString();
		profileImageURL = parcel.readString();
		long dateTimeStamp = parcel.readLong();
		birthDate = dateTimeStamp == 0 ? null : new Date(dateTimeStamp);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(fullName);
		dest.writeString(profileImageURL);
		// A null date is written as 0, which readFromParcel turns back into null.
		dest.writeLong(birthDate != null ? birthDate.getTime() : 0);
	}

	public static final Parcelable.Creator<ChatUser> CREATOR = new Parcelable.Creator<ChatUser>() {
		public ChatUser createFromParcel(Parcel in) {
			return new ChatUser(in);
		}

		public ChatUser[] newArray(int size) {
			return new ChatUser[size];
		}
	};
	
	public static ChatUser fromJSON(JSONObject userJSON)
			throws JSONException {
		ChatUser user = new ChatUser();
		user.readJSON(userJSON);
		return user;
	}
	
	public void readJSON(JSONObject userJSON)
			throws JSONException {
		// id is mandatory: getString throws JSONException if it is absent, while the other keys
		// fall back to defaults.
		id = userJSON.getString("id");
		fullName = userJSON.optString("fullName");
		// profilePicture may be an object holding "uri" or a plain string
		if(userJSON.optJSONObject("profilePicture") != null){
			profileImageURL = userJSON.getJSONObject("profilePicture").optString("uri");
		}
		else {
			profileImageURL = userJSON.optString("profilePicture");
		}
		
		long birthDateTimestamp = userJSON.optLong("birthDateTimestamp", System.currentTimeMillis());
		birthDate = birthDateTimestamp == 0 ? null : new Date(birthDateTimestamp);
		
		// A non-empty birthDate string is parsed by AgeUtil and replaces whatever the timestamp
		// produced.
		String dateString = userJSON.optString("birthDate", "");
		if(!dateString.isEmpty()){
			birthDate = AgeUtil.getDate(dateString);
		}
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject userJSON = new JSONObject();
		userJSON.put("id", id);
		userJSON.put("fullName", fullName);
		// The picture is written as a plain string, which readJSON reads through its non-object
		// branch.
		userJSON.put("profilePicture", profileImageURL);
		userJSON.put("birthDateTimestamp", birthDate != null ? birthDate.getTime() : 0);

		return userJSON;
	}
}
