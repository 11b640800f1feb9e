/*
 * Sends shots and opens chats toward another user, and keeps two one-time flags in the LOGIN
 * preferences. sendshotComplete reads the current user's shot count and branches on the other
 * user's shotSedType: -1 and 2 call sendShot, 1 requests a chat and opens ChatHistory, and 0 does
 * nothing. sendShot posts to the server and updates the InsideBarService entry at selectedPage2.
 * For users without the paid plan it also lowers the local shot count and marks the other user as
 * ended. updateImageButton draws the button that matches the same shotSedType values.
 */
package com.app.cingle.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.app.cingle.R;
import com.app.cingle.activity.chat.ChatHistory;
import com.app.cingle.domain.User;
import com.app.cingle.util.JsonArrayHttpCallBack;
import com.app.cingle.util.ProgressDialogUtil;
import com.app.cingle.util.TxListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShotService {

    // VARIABLES
    public static final String LOGIN = "LOGIN";
    public static final String idusuario = "idusuario";
    public static final String idsitio = "idsitio";
    public static final String FIRSTSHOT = "FIRSTSHOT";
    public static final String FIRSTCHECKOUT = "FIRSTCHECKOUT";
    public static final String looking_for = "looking_for";

    public static int selectedPage;
    /**
     * Index into InsideBarService's people list that sendShot updates; the caller must set it to
     * the user being viewed.
     */
    public static int selectedPage2;
    // GET AND SET INFO FILE
    public static void setFIRSTSHOT(Context c){
        // Stores the string YES in the LOGIN preferences; apply writes asynchronously.
        SharedPreferences.Editor user = c.getSharedPreferences(LOGIN, Context.MODE_PRIVATE).edit();
        user.putString(FIRSTSHOT, "YES");
        user.apply();
    }

    /**
     * Read-then-set: the first call returns an empty string and later calls return YES, until
     * resetFIRSTSHOT clears it.
     */
    public static String getFIRSTSHOT(Context c){
        SharedPreferences user = c.getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
        String temp =user.getString(FIRSTSHOT, "");
        setFIRSTSHOT(c);
        return temp;
    }

    public static void resetFIRSTSHOT(Context c){
        SharedPreferences.Editor user = c.getSharedPreferences(LOGIN, Context.MODE_PRIVATE).edit();
        // Storing an empty string makes the next getFIRSTSHOT report a first time again.
        user.putString(FIRSTSHOT, "");
        user.apply();
    }

    public static void setFIRSTCHECKOUT(Context c){
        SharedPreferences.Editor user = c.getSharedPreferences(LOGIN, Context.MODE_PRIVATE).edit();
        user.putString(FIRSTCHECKOUT, "YES");
        user.apply();
    }

    /**
     * Same read-then-set as getFIRSTSHOT, applied to the checkout flag.
     */
    public static String getFIRSTCHECKOUT(Context c){
        SharedPreferences user = c.getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
        String temp = user.getString(FIRSTCHECKOUT, "");
        setFIRSTCHECKOUT(c);
        return temp;
    }

    // AUXILIAR METHODS

    public static void sendshotComplete(final Activity activity, final User other, final boolean isInsideBar, final TxListener txListener) {
        String shotsLeft = UserService.getCurrentUser(activity).optString("shots");
        int shots = 0;

        try {
            // A missing or non-numeric shots value leaves 0, which makes sendShot show the
            // no-shots dialog.
            shots = Integer.parseInt(shotsLeft);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Values outside -1 to 2 fall through with no action and no listener call.
        switch (other.shotSedType){
            case -1://All shots left
                sendShot(shots,activity, isInsideBar, other, txListener);
                break;
            // The listener is not called here either.
            case 0://END
                //Not send shots
                break;
            case 1://CHAT
                try {
                    JSONObject elemento=new JSONObject();
                    String url="create_chat/"+UserService.getCurrentUser(activity).optString("id")+"/"+other.optString("id");
                    // Both callbacks are empty, so the chat request's outcome is ignored and
                    // ChatHistory opens without waiting for it.
                    HttpService.postJSON(url, elemento, new JsonArrayHttpCallBack() {
                        @Override
                        public void onError(Exception ex) {

                        }

                        @Override
                        public void onSuccess(JSONArray object) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent chatHist = new Intent(activity, ChatHistory.class);
                chatHist.putExtra("user_p", UserService.getCurrentUser(activity).optString("id") );
                chatHist.putExtra("user_s", other.optString("id"));
                chatHist.putExtra("USERNAME", other.getName() );
                try {
                    // Uses the first photo; an empty list throws, the exception is printed, and
                    // the intent goes out without an image extra.
                    chatHist.putExtra("image", other.photoStringList.get(0));
                }catch (Exception e){
                    e.printStackTrace();
                }
                activity.startActivity(chatHist);
                break;
            case 2://SHOT
                sendShot(shots,activity, isInsideBar, other, txListener);
                break;
        }
    }
    public static void sendShot(int shots, final Activity activity, final boolean isInsideBar, final User other, final TxListener txListener ){
        // May be null when the current layout lacks this view; each later use checks for that.
        final ImageView shotImage = (ImageView) activity.findViewById(R.id.activity_insidebar_shot_image);

        // Negative counts do nothing, and exactly zero shows the no-shots dialog.
        if(shots > 0){
            try {
                JSONObject elemento=new JSONObject();
                String url="send_shot/"+UserService.getCurrentUser(activity).optString("id")+"/"+other.optString("id")+"/445";
                HttpService.postJSON(url, elemento, new JsonArrayHttpCallBack() {
                    @Override
                    public void onError(Exception ex) {
                        ex.printStackTrace();
                    }

                    @Override
                    public void onSuccess(JSONArray object) throws JSONException {

                        // Runs after the server accepts the shot, on the callback's thread.
                        InsideBarService.getInstance().updateInfoUser(activity, other.optString("id"), true);
                        // Outside the bar, an extra UI-thread update of the same entry is queued
                        // before the one below.
                        if(!isInsideBar){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        InsideBarService.getInstance().getPeopleInsideBarService().get(selectedPage2).addShot("1", UserService.getCurrentUser(activity).optString("id"));
                                        InsideBarService.getInstance().updateUsers(activity);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Exceptions here, such as selectedPage2 being out of range,
                                    // are dropped so that txListener.onSuccess still runs.
                                    InsideBarService.getInstance().getPeopleInsideBarService().get(selectedPage2).addShot("1", UserService.getCurrentUser(activity).optString("id"));
                                    InsideBarService.getInstance().updateUsers(activity);
                                } catch (Exception e) {
                                }
                                txListener.onSuccess();
                            }
                        });
                    }
                });

                // Runs right after the request is queued, without waiting for its answer.
                if(!UserService.getCurrentUser(activity).isRockstarPlanPay()){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (shotImage != null)
                                shotImage.setBackgroundResource(R.drawable.icon_ending);
                            int shotsLeft = Integer.parseInt(UserService.getCurrentUser(activity).optString("shots"));
                            try {
                                // Lowers the locally held count by one; for example, a shots value
                                // of 3 becomes the string 2.
                                UserService.getCurrentUser(activity).put("shots", "" + (shotsLeft - 1));
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            // Setting 0 makes the next sendshotComplete do nothing and makes
                            // updateImageButton show the ending icon.
                            other.shotSedType = 0;
                            try {
                                InsideBarService.getInstance().getPeopleInsideBarService().get(selectedPage2).addShot("1", UserService.getCurrentUser(activity).optString("id"));
                                InsideBarService.getInstance().updateUsers(activity);
                            }catch (Exception e){}
                        }
                    });
                }else{
                    // With the paid plan the count is left unchanged, and the entry update runs on
                    // the calling thread rather than the UI thread.
                    try {
                        InsideBarService.getInstance().getPeopleInsideBarService().get(selectedPage2).addShot("1", UserService.getCurrentUser(activity).optString("id"));
                        InsideBarService.getInstance().updateUsers(activity);
                    }catch (Exception e){}
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (shotImage != null)
                                shotImage.setBackgroundResource(R.drawable.icon_ending);
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(shots == 0){
            ProgressDialogUtil.showDialogNoShotsLeft(activity);
        }
    }

    public static void updateImageButton(Activity activity, User otherProfile){
        // -1 and 2 both give the send-shot drawable, 0 the ending icon and 1 the chat button; any
        // other value leaves the background unchanged.
        int flag = otherProfile.shotSedType;
        // The layout must contain this view; unlike sendShot, this method makes no null check.
        ImageView shotImage = (ImageView) activity.findViewById(R.id.activity_insidebar_shot_image);
        switch (flag){
            case -1:
                shotImage.setBackgroundResource(R.drawable.button_send_shot);
                break;
            case 0:
                shotImage.setBackgroundResource(R.drawable.icon_ending);
                break;
            case 1:
                shotImage.setBackgroundResource(R.drawable.button_send_chat);
                break;
            case 2:
                shotImage.setBackgroundResource(R.drawable.button_send_shot);
                break;
        }
    }
}
