/*
 * Loads one user's "LIKE" notifications page by page into a list and keeps the paging totals
 * reported by the server. Each getNotifications call asks either for page 1 (reset) or for the
 * page after currentPage, then on response clears the list for a reset and appends the returned
 * items. generateSamples fills the same list with fixed local entries.
 */
package com.app.cingle.service;

import android.content.Context;

import com.app.cingle.domain.CingleNotification;
import com.app.cingle.util.JsonArrayHttpCallBack;
import com.app.cingle.util.TxListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WhoLikeMeService {
    public int total = 0;
    public List<CingleNotification> cingleNotifications = new ArrayList<CingleNotification>();
    private int lastPage = 0;
    private int currentPage = 0;

    /**
     * The given list is kept by reference, so the caller's list is the one filled and cleared
     * here.
     */
    public WhoLikeMeService(List<CingleNotification> cingleNotifications) {
        this.cingleNotifications = cingleNotifications;
    }

    public List<CingleNotification> getCingleNotifications() {
        return cingleNotifications;
    }

    public int getTotal() {
        return total;
    }

    public int getLastPage() {
        return lastPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Appends number entries from one fixed JSON template; even indices are marked seen and carry
     * a longer "mensaje", odd ones are unseen. Example: number 3 gives seen, unseen, seen.
     */
    public void generateSamples(int number) {
        for (int i = 0; i < number; i++) {
            try {
                JSONObject json = new JSONObject("{'url':'http://www.artehistoria.com/v2/jpg/MAB04212.jpg','message':'Esto es una prueba','time':'15 min', 'date':'15 Jun', 'tittle':'Shots'}");
                if (i % 2 == 0) {
                    json.put("visto", "yes");
                    json.put("mensaje", "Hola este es un mensaje de Prueba pero mucho mas grande, si ves... bueno es para probar el auto wrap content de esta vista que puede no servir o servir perfectamente");
                }else{
                    json.put("visto", "no");
                }

                cingleNotifications.add(new CingleNotification(json));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * Example: after a response with currentPage 2, a call with reset false requests
     * "?page=3&accion=LIKE"; with reset true it requests page 1.
     */
    public void getNotifications(Context ctx, String userId, String type, boolean reset, final TxListener txListener) {
        String params = "";

            if (reset) {
                params += "?page=" + 1;
            } else {
                params += "?page=" + (currentPage + 1);
            }

        params += "&accion=LIKE";

        HttpService.getJSON("list_notification/" + userId, params, new JsonArrayHttpCallBack() {
            public void onSuccess(JSONArray json) {
                try {
                    // The server's "Sin notificaciones" message in the first element means no page
                    // data; then only a reset empties the list.
                    if (!json.getJSONObject(0).optString("message").equals("Sin notificaciones")) {
                        if (reset) {
                            // Clearing happens in the callback, so the old items stay in the list
                            // until the new page arrives.
                            cingleNotifications.clear();
                        }
                        JSONObject page = json.getJSONObject(0);
                        total = page.optInt("total");
                        lastPage = page.optInt("lastPage");
                        currentPage = page.optInt("currentPage");
                        JSONArray jsonNotifications = page.getJSONArray("items");
                        for (int i = 0; i < jsonNotifications.length(); i++) {
                            cingleNotifications.add(new CingleNotification(jsonNotifications.getJSONObject(i)));
                        }
                    } else {


                        if (reset) {
                            cingleNotifications.clear();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                txListener.onSuccess();
            }

            @Override
            public void onError(Exception e) {
                txListener.onError(e);
            }

        });
    }

}
