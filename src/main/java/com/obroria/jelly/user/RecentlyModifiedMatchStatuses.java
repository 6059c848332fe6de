/*
 * Records the latest match status set for each user id, and keeps a list of recently matched users
 * that drops a user once their status changes to anything other than 2; getMatchStatus returns -1
 * for an id with no recorded status.
 */
package com.obroria.jelly.user;

import java.util.ArrayList;
import java.util.HashMap;

public class RecentlyModifiedMatchStatuses {
	
	private final HashMap<String, Integer> map;
	private final ArrayList<Chattable> recentlyMatchedUsers;

	public RecentlyModifiedMatchStatuses() {
		this.map = new HashMap<String, Integer>();
		this.recentlyMatchedUsers = new ArrayList<Chattable>();
	}
	
	public void addRecentlyModifiedUserMatchStatus(String userId, int newStatus){
		map.put(userId, newStatus);
		// status 2 keeps the user in the matched list
		if(newStatus != 2){
			// Walks backwards so removing an entry doesn't shift the indices still to be visited;
			// every entry with that id is removed.
			for(int i = recentlyMatchedUsers.size() - 1; i >= 0; i--){
				Chattable chattable = recentlyMatchedUsers.get(i);
				if(chattable.getId().equals(userId)){
					recentlyMatchedUsers.remove(i);
				}
			}
		}
	}
	
	public void addRecentlyMatchedUser(Chattable user){
		recentlyMatchedUsers.add(user);
	}
	
	public int getMatchStatus(String userId){
		if(map.containsKey(userId)){
			return map.get(userId);
		}
		return -1;
	}
	
	public ArrayList<Chattable> getMatchedUsers(){
		return recentlyMatchedUsers;
	}
}
