/*
 * Wraps a Facebook photo JSON object and picks image addresses from its images array, returning an
 * empty string whenever the lookup fails.
 */
package com.app.cingle.domain;

import org.json.JSONObject;

public class FacebookPhoto extends DataObject{
	
	
	public static final String 	source = "source",
									images = "images";
	
	public String getUrlForAdapter(){
		try {
			// Lists use the last entry of images.
			return getJSONArray(images).getJSONObject(getJSONArray(images).length()-1).optString(source);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public String getUrlForPublish(){
		try {
			// Publishing uses the third entry, so an array with fewer than three images gives an
			// empty string.
			return getJSONArray(images).getJSONObject(2).optString(source);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public FacebookPhoto(JSONObject jsonObject) {
		super(jsonObject);
	}
}
