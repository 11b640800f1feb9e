/*
 * Wraps a Facebook album JSON object and reads its cover image address from the nested picture,
 * data, url path, giving an empty string when that path is missing.
 */
package com.app.cingle.domain;

import org.json.JSONObject;

public class FacebookAlbum extends DataObject{
	
	public static final String id = "id",
								name = "name",
								count = "count",
								data = "data",
								picture = "picture",
								url = "url";
	
	public String getUrl(){
		try {
			return getJSONObject(picture).getJSONObject(data).optString(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public FacebookAlbum(JSONObject jsonObject) {
		super(jsonObject);
	}

}
