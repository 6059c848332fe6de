/*
 * Keeps a persistent map from user id to ChatUser, loaded from a file in onCreate and written back
 * in onDestroy. onCreate must run before storeUser or getUser, since the map field is null until
 * then. Storing an id again replaces the earlier entry.
 */
package com.obroria.jelly.user;

import android.content.Context;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.util.PersistentLinkedHashMap;

public class ChatUsersCache {
	
	private PersistentLinkedHashMap<String, ChatUser> usersMap;
	
	private static final String FILENAME = "users_cache.bin";

	public ChatUsersCache() {
	}

	public void onCreate(Context context) {
		// Loads only once, so repeated onCreate calls keep the in-memory map instead of rereading
		// the file.
		if (usersMap == null) {
			loadUsersMap(context);
		}
	}

	public void onDestroy() {
		saveUsersMap();
	}

	private void loadUsersMap(Context context) {
		Jelly.v("[UsersCache] loading users map");
		long t = System.currentTimeMillis();
		usersMap = new PersistentLinkedHashMap<String, ChatUser>(context,
				FILENAME);
		usersMap.loadContent();
		Jelly.v("[UsersCache] load content done " + usersMap.size() + " time:"
				+ (System.currentTimeMillis() - t));
	}

	private void saveUsersMap() {
		Jelly.v("[UsersCache] saving users map");
		long t = System.currentTimeMillis();
		usersMap.saveContent();
		Jelly.v("[UsersCache] save content done " + usersMap.size() + " time:"
				+ (System.currentTimeMillis() - t));
	}

	public void storeUser(User user) {
		usersMap.put(user.getId(), ChatUser.fromUser(user));
	}
	
	public void storeUser(ChatUser user) {
		usersMap.put(user.getId(), user);
	}

	public ChatUser getUser(String userId) {
		return usersMap.get(userId);
	}
}
