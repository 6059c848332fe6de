/*
 * Fetches display names for a set of user IDs with a single POST to "getNames" and reads the reply
 * as a JSON object keyed by ID.
 */
package com.obroria.jelly.user;

import com.obroria.jelly.request.RequestSender;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UsersPropertiesFetcher {

	public static class FetchOptions {
		public boolean name;
	}

	public Map<String, ? extends Map<String, String>> fetchUsersProperties(
			Set<String> userIds, FetchOptions options) {
		Map<String, HashMap<String, String>> returnData = new HashMap<>();

		try {
			JSONObject data = new JSONObject();
			data.put("profileIds", new JSONArray(userIds));
			String json = EntityUtils.toString(new RequestSender().post("getNames", data).getEntity());
			JSONObject jj = new JSONObject(json);
			// Each requested ID gets a map whose "name" is "" if the reply lacks that ID. On any
			// exception, the method returns what it has filled so far instead of throwing.
			for (String id : userIds) {
				HashMap<String, String> p = new HashMap<>();
				p.put("name", jj.optString(id, ""));
				returnData.put(id, p);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return returnData;
	}
}
