/* Stand-in for the Weibo SDK, which no registry serves: only what the app calls. */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

/** The profile fields that the app reads. */
public class User {
	public String id;
	public String screen_name;
	public String avatar_large;
	public String location;

	public static User parse(String json) {
		try {
			JSONObject object = new JSONObject(json);
			User user = new User();
			user.id = object.optString("id");
			user.screen_name = object.optString("screen_name");
			user.avatar_large = object.optString("avatar_large");
			user.location = object.optString("location");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
