/*
 * Wraps one chat message JSON record and turns it into display values: read status, the other
 * user's photo and names, formatted dates and a trimmed preview. Every getter reads the shared
 * JSONObject through DataObject. Each getter that can fail on a missing or wrongly shaped field
 * catches the exception and returns an empty string.
 */
package com.app.cingle.domain;

import android.content.Context;

import com.app.cingle.util.DateFormatterUtil;

import org.json.JSONObject;

public class Chat extends DataObject {

    public static final String id = "id";
    public static final String date = "date";
    public static final String time = "time";
    public static final String message = "mensaje";
    public static final String user_s = "user_s";
    public static final String user_p = "user_p";
    public static final String names = "nombres";
    public static final String name = "nombre";
    public static final String apellido = "apellido";
    public static final String photo = "foto";
    public static final String url = "url";
    public static final String tittle = "tittle";
    public static final String watched = "visto";
    public static final String created_at = "created_at";
    public static final String updated_at = "updated_at";

    public Chat(JSONObject mData) {
        super(mData);
    }

    public boolean isWatched() {
        // Only the exact string "1" counts as read; a missing key or "0" gives false.
        if(this.optString(Chat.watched).equals("1"))
            return true;
        return false;
    }

    public String getUrl() {
        try {
            // The photo sits in the first object of an array that is itself stored under the
            // "foto" key.
            return this.getJSONArray(Chat.photo).getJSONObject(0).optString(Chat.photo);
        }catch (Exception e){return "";}
    }

    public String getName() {
        try {
            return this.getJSONArray(Chat.names).getJSONObject(0).optString(Chat.name);
        }catch (Exception e){e.printStackTrace();}
        return "";
    }

    public String getFullName() {
        try {
            JSONObject user = this.getJSONArray(Chat.names).getJSONObject(0);
            // A missing surname leaves a trailing space, because optString yields an empty string.
            return user.optString(Chat.name) + " " + user.optString(Chat.apellido);
        }catch (Exception e){e.printStackTrace();}
        return "";
    }

    public String getDateFormatter(Context c) {
        try{
            // Any exception from parsing or formatting gives an empty string and, unlike
            // getHourAgo, is not logged.
            return DateFormatterUtil.formatDateDetail(c, 0, DateFormatterUtil.YYYYMMDDToDate(this.optString(Chat.created_at)));
        }catch (Exception e) {}
        return "";
    }

    public String getHourAgo(Context c) {
        try{
            return DateFormatterUtil.getHourOrDaysAgo(c, DateFormatterUtil.YYYYMMDDToDate(this.optString(Chat.created_at)));
        }catch (Exception e) {e.printStackTrace();}
        return "";
    }

    public String getSmallMessage() {
        String msg = this.optString(Chat.message);
        // Math.min keeps substring in range: a 25-character message comes back whole, and a
        // 100-character one is cut to 60.
        return msg.substring (0, Math.min(msg.length(), 60));
    }

    public String getId() { return this.optString(Chat.id);}
    public String getMessage() { return this.optString(Chat.message);}
}
