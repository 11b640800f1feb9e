/*
 * Wraps a notification JSON record and derives what the app shows for it: type, title, message,
 * sender details, images, dates and read flags. getTypeActon first maps the action field to the
 * lower-case type constants, and getTitle and getMessage then switch on those. Depending on the
 * method, sender data comes either from the "with" or "origin" object, chosen by the open field,
 * or from a user_info entry. Failed lookups are caught and turned into empty strings or false
 * rather than thrown.
 */
package com.app.cingle.domain;

import android.content.Context;

import com.app.cingle.R;
import com.app.cingle.service.UserService;
import com.app.cingle.util.DateFormatterUtil;

import org.json.JSONObject;

public class CingleNotification extends DataObject {

    public static final String id = "id";
    public static final String message = "mensaje";
    public static final String action = "accion";
    public static final String tittle = "tittle";
    public static final String date = "date";
    public static final String time = "time";
    public static final String photo = "foto";
    public static final String photos = "fotos";
    public static final String user_p = "user_p";
    public static final String user_s = "user_s";
    public static final String user_info = "user_info";
    public static final String senderName = "senderName";
    public static final String senderPicture = "senderPicture";
    public static final String senderID = "senderID";
    public static final String url = "url";
    public static final String watched = "visto";
    public static final String watchedMessage = "visto_mensaje";
    public static final String created_at = "created_at";
    public static final String SHOT = "shotView";
    public static final String CHEERS = "cheers";
    public static final String LIKE = "like";
    public static final String CHAT = "messageDetails";
    public static final String TIMELINE = "timeline";
    public static final String open = "open";
    public static final String idnotificacion = "idnotificacion";
    public static final String from = "origin";
    public static final String with = "with";

    public CingleNotification(JSONObject mData) {
        super(mData);
    }

    /**
     * Behaves like the one-argument constructor; the flag is not read.
     */
    public CingleNotification(JSONObject mData, boolean flag) {
        super(mData);
    }

    public String getTypeActon() {
        // The upper-case action codes map to the values of the SHOT, CHAT, CHEERS and LIKE
        // constants. Anything else, including a missing action, yields an empty type.
        switch (this.optString(CingleNotification.action)) {
            case "SHOT": return "shotView";
            case "CHAT": return "messageDetails";
            case "CHEERS": return "cheers";
            case "LIKE": return "like";
            default: return "";
        }
    };

    public boolean isValidChat(Context context) {
        try {
            // Compares user_s with the current user's id. Any exception on the way is swallowed
            // and counts as not valid.
            return optString(CingleNotification.user_s).equals(UserService.getCurrentUser(context).optString(CingleNotification.id));
        }catch (Exception e) {}
        return false;
    }

    public String getOpen() {
        return this.optString(CingleNotification.open);
    }

    /**
     * Cheers notifications hold the sender under "with" and all others under "origin".
     * getSenderName, getPushId and getSenderID repeat this choice, so a change must touch all
     * four. Without a sender object there, each returns "".
     */
    public String getSenderImage() {
        JSONObject user = null;
        try{
            // open is compared with the CHEERS constant, "cheers", not with the upper-case action
            // code.
            if(getOpen().equals(CHEERS)) {
                user = this.getJSONObject(CingleNotification.with);
            }else {
                user = this.getJSONObject(CingleNotification.from);
            }
        }catch (Exception e){ e.printStackTrace();}
        return user == null ? "" : user.optString(CingleNotification.senderPicture);
    }
    public String getSenderName() {
        JSONObject user = null;
        try{
            if(getOpen().equals(CHEERS)) {
                user = this.getJSONObject(CingleNotification.with);
            }else {
                user = this.getJSONObject(CingleNotification.from);
            }
        }catch (Exception e){ e.printStackTrace();}
        return user == null ? "" : user.optString(CingleNotification.senderName);
    }

    public String getPushId() {
        JSONObject user = null;
        try{
            if(getOpen().equals(CHEERS)) {
                user = this.getJSONObject(CingleNotification.with);
            }else {
                user = this.getJSONObject(CingleNotification.from);
            }
        }catch (Exception e){ e.printStackTrace();}
        // Unlike the sibling getters, there is no null check here. When neither object was found,
        // calling optString on null throws, and the catch turns that into an empty string.
        try {
            return user.optString(CingleNotification.idnotificacion);
        }catch (Exception e) {e.printStackTrace();}
        return "";
    }

    public String getId() {
        try {
            return this.optString(CingleNotification.id);
        }catch (Exception e) {e.printStackTrace();}
        return "";
    }

    public String getSenderID() {
        JSONObject user = null;
        try{
            if(getOpen().equals(CHEERS)) {
                user = this.getJSONObject(CingleNotification.with);
            }else {
                user = this.getJSONObject(CingleNotification.from);
            }
        }catch (Exception e){ e.printStackTrace();}
        return user == null ? "" : user.optString(CingleNotification.senderID);
    }

    public String getDateFormatter(Context c) {
        try{
            return DateFormatterUtil.formatDateDetail(c, 0, DateFormatterUtil.YYYYMMDDToDate(this.optString(CingleNotification.created_at)));
        }catch (Exception e) {}
        return "";
    }

    public String getHourAgo(Context c) {
        try{
            return DateFormatterUtil.getHourOrDaysAgo(c, DateFormatterUtil.YYYYMMDDToDate(this.optString(CingleNotification.created_at)));
        }catch (Exception e) {e.printStackTrace();}
        return "";
    }

    public String getImage() {
        try {
            // Here user_info is an array whose first element holds the photo. getNotificationImage
            // reads user_info as a single object instead, so for any record at most one of the two
            // returns a photo.
            return this.getJSONArray(CingleNotification.user_info).getJSONObject(0).getString(CingleNotification.photo);
        }catch (Exception e){e.printStackTrace();}
        return "";
    }

    public String getNotificationImage() {
        try {
            return this.getJSONObject(CingleNotification.user_info).getString(CingleNotification.photo);
        }catch (Exception e){e.printStackTrace();}
        return "";
    }

    public String getNotificationSenderName(Context context) {
        try {
            // Two fixed sender ids get their names from string resources. Any other id falls back
            // to the nombre field, and a missing user_info or field gives an empty string.
            if(this.getJSONObject(CingleNotification.user_info).getString("user_id").equals("1")){
                return context.getString(R.string.profile_nicole);
            }
            if(this.getJSONObject(CingleNotification.user_info).getString("user_id").equals("2")){
                return context.getString(R.string.profile_david);
            }
            return this.getJSONObject(CingleNotification.user_info).getString("nombre");
        }catch (Exception e){e.printStackTrace();}
        return "";
    }

    public String getNotificationSenderID() {
        try {
            return this.getJSONObject(CingleNotification.user_info).getString("user_id");
        }catch (Exception e){e.printStackTrace();}
        return "";
    }

    public boolean isWatched() {
        if(this.optString(CingleNotification.watched).equals("1"))
            return true;
        return false;
    }

    public void setIsWatched(boolean watched) {
        try {
            // Both flags are written, so isWatched and isMessageWatched agree afterwards.
            put(CingleNotification.watchedMessage, watched ? "1" : "0");
            put(CingleNotification.watched, watched ? "1" : "0");
        }catch (Exception e) {e.printStackTrace();}
    }

    public boolean isMessageWatched() {
        // Only an explicit "0" means unread, so a record without visto_mensaje counts as read;
        // isWatched, by contrast, treats a missing visto as unread.
        if(this.optString(CingleNotification.watchedMessage).equals("0"))
            return false;
        return true;
    }

    public String getSmallMessage() {
        String msg = this.optString(CingleNotification.message);
        // The preview is capped at 20 characters, against 60 in Chat.
        return msg.substring (0, Math.min(msg.length(), 20));
    }
    public String getFullMessage() {
        return this.optString(CingleNotification.message);
    }

    public String getTitle(Context c) {
        // Chat notifications map to messageDetails and so get no title; like uses a fixed English
        // word rather than a resource.
        switch (getTypeActon()) {
            case "shotView": return c.getString(R.string.shot_title);
            case "cheers": return c.getString(R.string.cheer_title);
            case "like": return "Like";
            default: return "";
        }
    }
    public String getMessage(Context c) {
        // Only shot and cheers notifications have a message text; like and chat give an empty
        // string, while getFullMessage returns the record's own text.
        switch (getTypeActon()) {
            case "shotView": return c.getString(R.string.shot_message);
            case "cheers": return c.getString(R.string.cheer_message);
            default: return "";
        }
    }
}
