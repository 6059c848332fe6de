/*
 * Maps integer album constants to display names, to a user's picture lists, and to type strings.
 */
package com.obroria.jelly.user;

import android.content.Context;

import com.obroria.jelly.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each category of user pictures are known as albums.
 *
 */
public class UserPictureAlbumsHelper {

	/**
	 * These values also serve as indices into ALBUM_NAMES, so the constants and the array order
	 * must stay aligned.
	 */
	public static final int ALBUM_PROFILE = 0;
	public static final int ALBUM_PUBLIC = 1;
	public static final int ALBUM_PRIVATE = 2;
	public static final int ALBUM_FACEBOOK = 3;

	public static final int[] ALBUM_NAMES = {
			R.string.album_profile,
			R.string.album_public,
			R.string.album_private,
			R.string.album_facebook
	};

	/**
	 * An album outside 0 to 3 throws ArrayIndexOutOfBoundsException.
	 */
	public static String getName(Context context, int album) {
		return context.getString(ALBUM_NAMES[album]);
	}

	/**
	 * Returns the user's own list, so adding to it changes the user; a null user gets a new empty
	 * list. Every album other than profile or public, ALBUM_FACEBOOK included, maps to the private
	 * list.
	 */
	public static ArrayList<UserPicture> getPictures(User user, int album) {
		if (user == null) {
			return new ArrayList<UserPicture>();
		}

		switch (album) {
			case ALBUM_PROFILE:
				return user.getProfilePictures();
			case ALBUM_PUBLIC:
				return user.getPublicPictures();
			default:
				return user.getPrivatePictures();
		}
	}

	public static void addToAlbum(JSONObject pictureJSON, User user, int album) throws JSONException {
		// With a null user, the parsed picture goes into a throwaway list and is lost.
		getPictures(user, album).add(UserPicture.fromJSON(pictureJSON));
	}

	public static String getType(int album) {
		switch (album) {
			case ALBUM_PROFILE:
				return "profile";
			case ALBUM_PUBLIC:
				return "normal";
			case ALBUM_PRIVATE:
				return "private";
			// ALBUM_FACEBOOK and unknown values give an empty type.
			default:
				return "";
		}
	}
}
