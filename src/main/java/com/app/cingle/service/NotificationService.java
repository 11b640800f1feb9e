/*
 * Keeps the app-wide notification state fetched from the server: a paged list of
 * CingleNotification objects with its counters, a pending count and the newest raw entries.
 * getNotifications fills the list page by page, getPendingNotifications refreshes
 * pendingNotification and lastNotification, and cheackLastNotification turns the first of those
 * entries into a Cheers or ShotSend screen. Each HTTP callback writes the shared fields before
 * calling the caller's TxListener, so readers should wait for onSuccess. reset drops the
 * singleton, so the next getInstance starts again from an empty list.
 */
package com.app.cingle.service;

import android.content.Context;
import android.content.Intent;

import com.app.cingle.activity.insidebar.Cheers;
import com.app.cingle.activity.insidebar.ShotSend;
import com.app.cingle.domain.CingleNotification;
import com.app.cingle.util.JsonArrayHttpCallBack;
import com.app.cingle.util.JsonHttpCallBack;
import com.app.cingle.util.TxListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService {
    /**
     * Created lazily by getInstance and cleared by reset.
     */
    private static NotificationService instance;

    public List<CingleNotification> cingleNotifications;
    public int total=0;
    public int lastPage=0;
    /**
     * Copied from each non-empty page response; the next load that is not new asks for currentPage
     * + 1.
     */
    public int currentPage=0;

    /**
     * Server-reported pending count, parsed from the string value of total.
     */
    public int pendingNotification=0;
    /**
     * Starts as an empty array, so cheackLastNotification does nothing until
     * getPendingNotifications succeeds.
     */
    public JSONArray lastNotification;

    public static NotificationService getInstance() {
        if (instance == null) {
            instance = new NotificationService();
        }

        return instance;
    }

    public NotificationService() {
        cingleNotifications = new ArrayList<CingleNotification>();
        lastNotification=new JSONArray();
    }

    /**
     * Appends num made-up entries: even indexes are marked visto yes and get a long mensaje, odd
     * ones are marked no, so num = 3 gives yes, no, yes.
     */
    public void generateSamples(int num){
        for (int i=0; i<num; i++){
            JSONObject temp = null;
            try {
                // The org.json parser accepts the single-quoted keys and values in this literal.
                temp = new JSONObject( "{'url':'http://www.artehistoria.com/v2/jpg/MAB04212.jpg'," +
                        "'message':'Esto es una prueba','time':'15 min', 'date':'15 Jun', 'tittle':'Shots'}"
                        );
                if(i%2 == 0){
                    temp.put("visto", "yes");
                    temp.put("mensaje", "Hola este es un mensaje de Prueba pero mucho mas grande, si ves... bueno es para probar el auto wrap content de esta vista que puede no servir o servir perfectamente");
                }else
                    temp.put("visto","no");

                cingleNotifications.add(new CingleNotification(temp));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public static void reset() {
        instance = null;
    }

    public void newUpdateNotification(String userId,String otherUserId,final TxListener txListener){
        JSONObject elemento=new JSONObject();
        // The ids travel in the path, and the posted body is an empty JSON object.
        String url="see_notification/"+userId+"/"+otherUserId;
        HttpService.postJSON(url, elemento, new JsonHttpCallBack() {
            @Override
            public void onError(Exception ex) {
                txListener.onError(ex);
            }

            @Override
            public void onSuccess(JSONObject object) {
                txListener.onSuccess();
            }
        });
    }
    public void getPendingNotifications(String idAccount, final TxListener txListener){
        HttpService.getJSON("pending_notification/" + idAccount, "", new JsonHttpCallBack() {
            @Override
            public void onError(Exception ex) {
                txListener.onError(ex);
            }

            @Override
            public void onSuccess(JSONObject object) {
                try {
                    // A missing total leaves the previous count in place.
                    pendingNotification = Integer.parseInt(object.getString("total"));

                } catch (JSONException e) {

                    e.printStackTrace();
                }
                try {
                    // Replaced only when the response has a last array.
                    lastNotification = object.getJSONArray("last");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Called even if both fields failed to parse, so the caller cannot tell a partial
                // response from a full one.
                txListener.onSuccess();

            }
        });
    }
    public void cheackLastNotification(Context context) {
        if(lastNotification.length() > 0) {
            try {
                // Only the first entry is used, and its type decides which screen opens.
                JSONObject temp = lastNotification.getJSONObject(0);
                CingleNotification cingleNotification = new CingleNotification(temp);
                cingleNotification.optString("user_s");
                String senderName = cingleNotification.getNotificationSenderName(context);
                String photoUrl = cingleNotification.getNotificationImage();
                String idNotification = cingleNotification.getId();
                String wichOne = cingleNotification.getTypeActon();
                switch(wichOne){
                    case "cheers":
                        Intent cheers = new Intent(context, Cheers.class);
                        cheers.putExtra("SENDER_ID", cingleNotification.getNotificationSenderID());
                        cheers.putExtra("SENDER_NAME", senderName);
                        cheers.putExtra("SENDER_URL", photoUrl);
                        cheers.putExtra("NOTIFICATION_ID", idNotification);
                        // Needed because the given context need not be an Activity, and starting
                        // an activity from any other context requires a new task.
                        cheers.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(cheers);
                        break;
                    case "shotView":
                        Intent shot = new Intent(context, ShotSend.class);
                        shot.putExtra("SENDER_ID", cingleNotification.getNotificationSenderID() );
                        shot.putExtra("SENDER_NAME", senderName);
                        shot.putExtra("SENDER_URL",photoUrl);
                        shot.putExtra("NOTIFICATION_ID",idNotification);
                        shot.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(shot);
                        break;
                    // Any other type opens nothing.
                    default:

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    public void getNotifications(String idAccount, String idSitio, boolean isNew, final TxListener txListener){

        String page;
        // A new load asks for page 1. Otherwise it asks for the page after the one loaded last.
        if(isNew) {
            page = "1";
        }else{
            // For example, after page 3 was loaded this requests page 4.
            page = (currentPage + 1) + "";
        }
        HttpService.getJSON("list_notification/" + idAccount, "?page=" + page, new JsonArrayHttpCallBack() {
            @Override
            public void onError(Exception ex) {
                txListener.onError(ex);
            }

            @Override
            public void onSuccess(JSONArray array) {
                try {
                    // The first array element holds either the sentinel message checked here or
                    // the page data with its counters and items.
                    String message = array.getJSONObject(0).optString("message");
                    if(!message.equals("Sin notificaciones")) {
                        // A new load replaces the list and a later page is appended: loading page
                        // 1 and then page 2 leaves both pages' items in order.
                        if(isNew)
                            cingleNotifications.clear();
                        JSONObject temp = array.getJSONObject(0);
                        total = temp.optInt("total");
                        lastPage = temp.optInt("lastPage");
                        currentPage = temp.optInt("currentPage");
                        JSONArray arrayJ = temp.getJSONArray("items");
                        for (int i = 0; i < arrayJ.length(); i++) {
                            JSONObject notification = arrayJ.getJSONObject(i);
                            cingleNotifications.add(new CingleNotification(notification));
                        }
                    }else{
                        // An empty response clears the list only on a new load; paging past the
                        // end keeps what is already loaded.
                        if(isNew)
                            cingleNotifications.clear();
                    }
                }catch (Exception e){
                    // A parse error stops the loop, so the list may hold only part of a page, and
                    // onSuccess still follows.
                    e.printStackTrace();
                }
                txListener.onSuccess();
            }
        });
    }

}
