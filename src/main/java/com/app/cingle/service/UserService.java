/*
 * Keeps the signed-in user in a static cache backed by the private "login" preferences, and wraps
 * the HTTP calls for fetching, blocking and reporting users. getCurrentUser lazily rebuilds the
 * cached User from the stored JSON, setCurrentUser merges into it and writes it back, and
 * resetLastCurrentLogin clears both. VIP state lives in a separate "cingle_vip" preference file:
 * setVip and resetVip change a local flag, then vipUserUpdate sends the flag and an expiry to the
 * server and copies them onto the cached user once the server accepts. checkFiveDrinks tops the
 * user's shots up to MIN_DRINKS_VIP and records the day, so later calls that day skip the top-up.
 */
package com.app.cingle.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.app.cingle.domain.User;
import com.app.cingle.util.DateFormatterUtil;
import com.app.cingle.util.JsonArrayHttpCallBack;
import com.app.cingle.util.JsonHttpCallBack;
import com.app.cingle.util.TxListener;

import java.sql.Timestamp;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserService {
    public static final String PREF_CINGLE_VIP = "cingle_vip";
    /**
     * Preference key, in the "cingle_vip" file, holding the time in milliseconds of the last
     * successful shot top-up.
     */
    public static final String RECHARGE_MIN_DRINKS_LAST_DATE = "vip_drinks_date";
    public static final int MIN_DRINKS_VIP = 5;
    private static final String HOME = "home";
    private static final String LOGIN = "login";
    private static final String USER = "user";
    /**
     * Process-wide cache shared by every static method here; null means the next getCurrentUser
     * call must reload it from preferences.
     */
    private static User currentUser = null;

    public UserService() {
        super();
    }

    /**
     * Returns null when nothing is cached and no login id is stored, or when the stored JSON fails
     * to parse.
     */
    public static User getCurrentUser(Context ctx) {
        if (currentUser == null) {
            JSONObject json = getLastCurrentUser(ctx);
            if (json != null) {
                currentUser = new User(json);
            }
        }
        return currentUser;

    }

    /**
     * The first call adopts the given object as the cache; later calls merge it into the existing
     * cached object, so references already handed out see the change. Only the argument, not the
     * merged result, is written to preferences.
     */
    public static void setCurrentUser(Context ctx, User user) {
        if (currentUser == null)
            currentUser = user;
        else
            currentUser.combine(user);
        setLastCurrentLogin(ctx, user);

    }

    /**
     * Returns "" when no login has been stored or after resetLastCurrentLogin.
     */
    public static String getLastCurrentLogin(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
        return settings.getString("id", "");
    }

    public static void getInBackground(String id, JsonArrayHttpCallBack jsonListener) {
        HttpService.getJSON(USER, "/" + id, jsonListener);
    }

    public static void getUserChatData(String id, String chatSenderId, JsonArrayHttpCallBack jsonListener) {
        HttpService.getJSON(USER, "/" + id + "/" + chatSenderId, jsonListener);
    }

    /**
     * Unlike getInBackground, this hands back a User directly from HttpService.getUser instead of
     * delivering JSON through a callback.
     */
    public static User getNoInBackground(String id) {
        return HttpService.getUser(USER, "/" + id);
    }

    /**
     * The "home" flag is either "YES" (set here) or "" (initial state or after resetLastHome).
     */
    public static void setLastHome(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(HOME, "YES");
        editor.apply();
    }

    public static String getLastHome(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
        return settings.getString(HOME, "");
    }

    public static void resetLastHome(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(HOME, "");
        editor.apply();
    }

    public static void setLastCurrentLogin(Context ctx, User user) {
        SharedPreferences settings = ctx.getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // A user without an "id" is stored with "", which getLastCurrentUser treats as logged out.
        editor.putString("id", user.optString("id", ""));
        editor.apply();

        SharedPreferences.Editor editorUser = settings.edit();
        editorUser.putString(USER, user.getData().toString());
        editorUser.apply();
    }

    public static JSONObject getLastCurrentUser(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
        String id = settings.getString("id", "");
        // An empty id marks a logged-out state, so the stored user JSON is ignored even if
        // present.
        if (id == null || id.equals("")) return null;
        String user = settings.getString(USER, "");
        JSONObject json = null;
        try {
            json = new JSONObject(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Logs out locally: clears the VIP preferences, the stored id and user JSON, the home flag and
     * the cache.
     */
    public static void resetLastCurrentLogin(Context ctx) {
        try {

            try {
                // Runs first because resetVip reaches vipUserUpdate, which calls getCurrentUser;
                // once the id and cache are cleared below, that lookup would find no user. Its
                // failure is caught so the logout still proceeds.
                resetVip(ctx);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("RESETEO", "RESET");
            SharedPreferences settings = ctx.getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            if (currentUser != null)
                editor.putString(currentUser.optString("id"), "");
            editor.apply();

            editor = settings.edit();
            editor.putString("id", "");
            editor.apply();

            editor = settings.edit();
            editor.putString(USER, "");
            editor.apply();


            resetLastHome(ctx);
            currentUser = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: with 2 shots and no top-up today, lessAmount is 3 and a purchase of 3 shots flagged
     * from_vip is posted, bringing the user to 5. With 5 or more shots nothing is sent.
     */
    public static void checkFiveDrinks(final Context ctx) {
        final int shotsCurrent = getCurrentUser(ctx).getShots();
        SharedPreferences settings = ctx.getSharedPreferences(PREF_CINGLE_VIP, 0);
        // A missing date reads as 0, the default for a user who has never been topped up.
        long date = settings.getLong(RECHARGE_MIN_DRINKS_LAST_DATE, 0);
        final int lessAmount = MIN_DRINKS_VIP - shotsCurrent;
        boolean dateToday = DateFormatterUtil.isDateToday(date);

        if (shotsCurrent < MIN_DRINKS_VIP && !dateToday) {
            JSONObject json = new JSONObject();
            try {
                json.put("idusuario", getCurrentUser(ctx).optString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                json.put("quantity", lessAmount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                json.put("from_vip", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpService.postJSON("register_buy_shot", json, new JsonArrayHttpCallBack() {
                @Override
                public void onError(Exception e) {
                    Log.d("UserService onError:", e.toString());
                }

                @Override
                public void onSuccess(JSONArray array) {
                    // Storing the date only after the server accepts is what makes later calls on
                    // the same day skip the request.
                    long date = Calendar.getInstance().getTimeInMillis();
                    SharedPreferences settings = ctx.getSharedPreferences(PREF_CINGLE_VIP, 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putLong(RECHARGE_MIN_DRINKS_LAST_DATE, date);
                    editor.apply();
                    User user = getCurrentUser(ctx);
                    try {
                        // Updates only the local cached user; the server already counted the
                        // purchase.
                        user.put("shots", user.getShots() + lessAmount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        }
    }

    /**
     * Any non-zero stored "is_vip" counts as VIP; a missing key reads as 0.
     */
    public static boolean getVip(Context ctx){
        SharedPreferences settings = ctx.getSharedPreferences(PREF_CINGLE_VIP, 0);
        int is_vip = settings.getInt("is_vip", 0);
        return is_vip != 0;
    }

    public static void resetVip(Context ctx){
        SharedPreferences settings = ctx.getSharedPreferences(PREF_CINGLE_VIP, 0);
        SharedPreferences.Editor editor = settings.edit();
        // clear() wipes the whole "cingle_vip" file, including the last top-up date, so a later
        // setVip can top up again the same day.
        editor.clear().apply();
        vipUserUpdate(ctx, 0);
    }

    public static void setVip(final Context ctx){
        SharedPreferences settings = ctx.getSharedPreferences(PREF_CINGLE_VIP, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("is_vip", 1);
        editor.apply();
        // The top-up runs right after the flag is stored, before the server update is sent.
        UserService.checkFiveDrinks(ctx);
        vipUserUpdate(ctx, 1);
    }

    /**
     * Example: activate 1 sends is_vip 1 with an expiry one calendar month from now; any other
     * value sends is_vip 0 with the current time as expiry. The timestamp is sent in
     * java.sql.Timestamp's text form.
     */
    public static void vipUserUpdate(final Context ctx, int activate){
        Calendar c = Calendar.getInstance();
        if(activate == 1)c.add(Calendar.MONTH, 1);
        final int isVip = activate;
        final Timestamp timestamp = new Timestamp(c.getTimeInMillis());

        JSONObject params = new JSONObject();
        try {
            params.put("is_vip", isVip == 1 ? 1 : 0);
            params.put("vip_expiration_date", timestamp.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UserService.getCurrentUser(ctx).updateUser(params, new TxListener() {
            @Override
            public void onSuccess() {
                // The cached user is changed only after the server confirms, so a failed update
                // leaves the local copy as it was.
                try {
                    UserService.getCurrentUser(ctx).put("is_vip", isVip == 1 ? 1 : 0);
                    UserService.getCurrentUser(ctx).put("vip_expiration_date", timestamp.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                Log.d("setVip", "UserService.getCurrentUser(self).updateUser onError: "+e);
            }
        });
    }

    /**
     * Posts an empty body; both ids travel in the path, and the response body is not passed on.
     */
    public static void blockUser (String blockerId, String blockedId, final TxListener txListener) {
        JSONObject json = new JSONObject();
        HttpService.postJSON("bloquear/" + blockerId + "/" + blockedId, json, new JsonHttpCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                txListener.onSuccess();
            }

            @Override
            public void onError(Exception e) {
                txListener.onError(e);
            }

        });
    }

    /**
     * origin is sent as "report_type"; success or failure is forwarded to txListener without the
     * response.
     */
    public static void reportUser(String userId, String reportedUserId, String message, String origin, final TxListener txListener) {
        JSONObject json = new JSONObject();
        try {
            json.put("id_user",userId);
            json.put("id_user_reported",reportedUserId);
            json.put("message", message);
            json.put("report_type", origin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpService.postJSON("reportar", json, new JsonHttpCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                txListener.onSuccess();
            }

            @Override
            public void onError(Exception e) {
                txListener.onError(e);
            }

        });
    }



}
