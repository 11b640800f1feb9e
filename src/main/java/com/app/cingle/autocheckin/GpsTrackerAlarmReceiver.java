/*
 * Runs on each alarm broadcast and uses the nearby-places list to prompt automatic check-ins and
 * to perform check-outs. onReceive stores the context and intent in fields for the HTTP callbacks,
 * then update requests the first page of places sorted by ascending distance from the user's
 * location. When Home reports no current place, the first bar that is near and has a nonzero count
 * gets a notification, at most once per date string stored in shared preferences. When a place is
 * stored and it is not a rockstar bar, it is checked out through the "estuve" request if it is
 * neither near nor reserved and the user does not pay the rockstar plan.
 */
package com.app.cingle.autocheckin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.app.cingle.R;
import com.app.cingle.activity.Home;
import com.app.cingle.domain.Bar;
import com.app.cingle.service.HttpService;
import com.app.cingle.service.UserService;
import com.app.cingle.util.DateFormatterUtil;
import com.app.cingle.util.JsonArrayHttpCallBack;
import com.app.cingle.util.JsonHttpCallBack;
import com.app.cingle.util.TxListener;

import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GpsTrackerAlarmReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = "GpsTrackerAlarmReceiver";

    /**
     * Set on each broadcast and read later by the asynchronous callbacks, which run after
     * onReceive has returned.
     */
    Context context;
    Intent intent;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        this.intent = intent;
        Log.e("ENTRO", "ENTRO A TRACKEAR");
        update(context);

    }

    public void update(Context ctx) {

        // Any failure while getting the user, location or id is only logged, and no request is
        // made.
        try {

            getBars(UserService.getCurrentUser(ctx).getLocationForFind(), UserService.getCurrentUser(ctx).optString("id"));


        } catch (Exception e) {

            Log.e("ERROR ERRORR", "" + e.getMessage());

        }
    }

    public void getBars(final String urlLoc, final String id) {
        // Only page 1 is requested, so bars beyond it are never considered. urlLoc is inserted as
        // is between '&' separators, so it must already be in query-string form.
        HttpService.getJSON("list_places", "?item_order=distancia&asc_desc=asc&" + urlLoc + "&termino=&page=1&idusuario=" + id, new JsonHttpCallBack() {
            @Override
            public void onError(final Exception e) {
                Log.e("ERROR ERROReeR", "" + e.getMessage());
            }

            @Override
            public void onSuccess(final JSONObject jsonObject) {

                try {

                    JSONArray list = jsonObject.getJSONArray("items");

                    // Not checked in anywhere: notify about the first nearby bar with people, once per day
                    if (Home.getYOUAREAT(context).equals("")) {

                        for (int i = 0; i < list.length(); i++) {
                            Bar bar = new Bar(list.getJSONObject(i));

                            // Starts at 0 and stays 0 when men_count is missing or not a number.
                            int menCount = 0;
                            try {
                                menCount = Integer.parseInt(bar.optString("men_count"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // When gender_look_for is empty or "F", women_count is used instead,
                            // and the count is again 0 when it does not parse.
                            if (UserService.getCurrentUser(context).optString("gender_look_for").equals("") || UserService.getCurrentUser(context).optString("gender_look_for").equals("F")) {
                                try {
                                    menCount = Integer.parseInt(bar.optString("women_count"));
                                } catch (Exception e) {
                                    menCount = 0;
                                    e.printStackTrace();
                                }
                            }

                            Log.e("BAR", getLastDate(context));
                            Log.e("BAR", DateFormatterUtil.formatDate2(new Date()));

                            // An empty stored date, as before any notification, never equals
                            // today's string, so the first qualifying run can notify.
                            if (bar.isNear() && menCount > 0 && !getLastDate(context).equals(DateFormatterUtil.formatDate2(new Date()))) {

                                Log.e("BAR", "notificacion " + menCount);

                                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                // The date is saved before posting, and the break ends the loop,
                                // so only the first qualifying bar in distance order is shown. The
                                // fixed id 1234 makes a later notification replace an earlier one.
                                setLastDate(context);
                                nm.notify(1234, getNotification(context, intent, NotificationCompat.PRIORITY_HIGH, bar.optString("id"), bar.toString(), bar.optString("nombre")));

                                break;


                            }


                        }


                    } else {

                        // Checked in: check out automatically once the bar is no longer nearby
                        Bar bar = new Bar(new JSONObject(Home.getYOUAREAT(context)));

                        Log.e("reservado", bar.hasReserve() + "");

                        // Rockstar bars are never checked out here.
                        if (!bar.isRockstar()) {
                            boolean location = false;
                            // The user counts as present only if the stored bar appears in this
                            // page of results with the same id and is near.
                            for (int i = 0; i < list.length(); i++) {
                                Bar bar2 = new Bar(list.getJSONObject(i));
                                if (bar2.isNear() && bar2.optString("id").equals(bar.optString("id"))) {
                                    location = true;
                                    break;
                                }
                            }

                            // A reservation keeps the check-in regardless of distance.
                            if (bar.hasReserve()) {
                                location = true;
                            }
                            if (!location && !UserService.getCurrentUser(context).isRockstarPlanPay()) {


                                try {
                                    Log.e("ERROR", "CHECOUT DE " + bar.optString("nombre"));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The stored place is cleared only after the server accepts the
                                // check-out. On error the check-in stays, so a later alarm repeats
                                // the check.
                                exithttp(bar.optString("id"), new TxListener() {
                                    @Override
                                    public void onSuccess() {
                                        try {
                                            Log.e("ERROR", "CHECOUT");
                                            Home.resetYOUAREAT(context);
                                            // Home.self is checked for null because no Home screen
                                            // may be open; the UI update is posted to its main
                                            // thread.
                                            if (Home.self != null) {
                                                Home.self.runOnUiThread(() -> Home.updateYouAreAt(Home.self, 0));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        e.printStackTrace();
                                    }
                                });


                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Sends the place and user ids to "estuve". If building the body throws, the exception is
     * swallowed and the listener gets neither callback.
     */
    private void exithttp(String id, TxListener listener) {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("idsitio", id);
            jobj.put("idusuario", UserService.getCurrentUser(context).optString("id"));

            HttpService.postJSON("estuve", jobj, new JsonArrayHttpCallBack() {
                @Override
                public void onError(Exception e) {
                    listener.onError(e);
                }

                @Override
                public void onSuccess(JSONArray jsonArray) {
                    listener.onSuccess();
                }

            });

        } catch (Exception e) {

        }
    }


    protected Notification getNotification(Context context, Intent intent, int priority,String id,String json,String name) {
        Notification n;


        // The message is the user's name, the notiauto string and the bar name, ending in " ?".
        String content = UserService.getCurrentUser(context).optString("nombre") + " " + context.getString(R.string.notiauto) + " " + name + " ?";
        String title = "Cingle";
        String ticker = String.format(Locale.getDefault(), "%s: %s", title, content);
        // The extras are written into the alarm's own intent, and all of its extras are then
        // copied to the Home intent. Home therefore receives idsitio and the bar's full JSON under
        // the key "name".
        intent.putExtra("idsitio", id);

        intent.putExtra("name", json);

        Bundle extras = intent.getExtras();
        String notificationPackageName = context.getPackageName();

        Intent notificationIntent = new Intent(context, Home.class);

        notificationIntent.putExtras(extras);
        notificationIntent.setPackage(notificationPackageName);

        // FLAG_UPDATE_CURRENT puts this bar's extras in an earlier pending intent with request
        // code 0, which would otherwise keep the extras of the bar it was made for.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The vibration pattern alternates 1000 ms waits and 1000 ms buzzes, starting with a wait.
        // The red light blinks 3000 ms on and 3000 ms off, and auto-cancel removes the
        // notification when it is tapped.
        n = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(ticker)
                .setContentIntent(pendingIntent).setPriority(priority)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setLights(Color.RED, 3000, 3000)
                .setAutoCancel(true)
                .build();
        return n;
    }

    /**
     * Returns the date string of the last notification, or the empty string when none has been
     * saved.
     */
    public String getLastDate(final Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences("DATENO", Context.MODE_PRIVATE);

        return preferences.getString("DATENO", "");
    }

    /**
     * Stores today's formatDate2 string under the same file and key that getLastDate reads. apply
     * updates memory at once and writes to disk asynchronously.
     */
    public void setLastDate(final Context ctx) {
        SharedPreferences sharedPref = ctx.getSharedPreferences("DATENO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        String value = DateFormatterUtil.formatDate2(new Date());
        editor.putString("DATENO", value);
        editor.apply();
    }

}
