/*
 * Loads the chat list and one conversation's message history from the server into singleton lists,
 * marks received messages as seen, clears a history, and blocks, hides or unblocks users. The
 * history and clear responses move to the main thread before touching historyChats, because a
 * screen adapter reads it. Blocking first checks one of three SharedPreferences flags, chosen by
 * the state argument; when that flag is unset and force is false, a dialog decides whether the
 * block request is sent. Each request reports to the caller's TxListener, except the mark-as-seen
 * posts, whose results are ignored.
 */
package com.app.cingle.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.app.cingle.R;
import com.app.cingle.domain.Chat;
import com.app.cingle.util.JsonArrayHttpCallBack;
import com.app.cingle.util.ProgressDialogUtil;
import com.app.cingle.util.TxListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatService {
    private static ChatService instance;
    /**
     * Grows with each non-reset getChats call; reset clears it first.
     */
    public List<Chat> chats = new ArrayList<>();
    /**
     * Rebuilt as a copy of chats after each successful load.
     */
    public List<Chat> currentChatList = new ArrayList<>();
    /**
     * Messages of the open conversation. Ids from the server are added only once.
     */
    public List<Chat> historyChats = new ArrayList<>();
    public List<Chat> oldHistoryChats = new ArrayList<>();
    /**
     * Same preferences file name as BarServices uses, so both classes keep their flags in one
     * file.
     */
    private static final String LOGIN = "LOGIN";
    private static final String BAN = "BAN";
    private static final String BANIGNORE = "BANIGNORE";
    private static final String BANINSIDE = "BANINSIDE";
    private static final String HIDDEUSER = "HIDDEUSER";

    public static ChatService getInstance() {
        if (instance == null)
            instance = new ChatService();
        return instance;
    }

    public static void reset() {
        ChatService.instance = null;
    }

    public void getChats(String user_id, final boolean reset, final TxListener txListener) {

        // Unlike the history callbacks, this response is not moved to the main thread.
        HttpService.getJSON("chat_list", "/" + user_id, new JsonArrayHttpCallBack() {

            @Override
            public void onError(Exception ex) {
                txListener.onError(ex);
            }

            @Override
            public void onSuccess(JSONArray jarray) {
                try {
                    // If parsing fails halfway, currentChatList stays empty while chats keeps the
                    // items parsed so far, and the listener gets onError.
                    currentChatList.clear();
                    if (reset) {
                        chats.clear();
                    }
                    for (int i = 0; i < jarray.length(); i++) {
                        Chat chat = new Chat(jarray.getJSONObject(i));

                        chats.add(chat);
                    }
                    currentChatList.addAll(chats);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    txListener.onError(ex);
                    return;
                }
                txListener.onSuccess();
            }
        });
    }

    /**
     * synchronized covers only sending the request; the response runs later without the lock. A
     * reset request always asks for page 1.
     */
    public synchronized void getHistory(String conversationId, final boolean reset, int page, final Context ctx, final TxListener txListener) {

        HttpService.getJSON("chat_history", "/" + conversationId + "?page=" + (reset ? 1 : page), new JsonArrayHttpCallBack() {

            @Override
            public void onError(Exception ex) {
                txListener.onError(ex);
            }

            @Override
            public void onSuccess(JSONArray jarray) {
                // The chat screen's adapter reads historyChats, so it changes on the main thread.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    // Runs this same callback again on the main thread, where the looper check
                    // passes.
                    new Handler(Looper.getMainLooper()).post(() -> onSuccess(jarray));
                    return;
                }

                try {

                    List<Chat> toAdd = new ArrayList<>();
                    List<Chat> full = new ArrayList<>();

                    for (int i = 0; i < jarray.length(); i++) {

                        Chat chat = new Chat(jarray.getJSONObject(i));

                        // Messages with null or blank text are dropped before the id check.
                        if(chat.getMessage() == null || chat.getMessage().trim().equals("")) {
                            continue;
                        }

                        full.add(chat);
                    }

                    for(Chat chat : full) {

                        boolean exists = false;

                        // Compared only with historyChats, so two messages in one response with
                        // the same id are both added.
                        for (Chat hchat : historyChats) {
                            if (hchat.getId().equals(chat.getId())) {
                                exists = true;
                            }
                        }

                        if(!exists) {
                            // Inserting at index 0 reverses the server order: A, B, C becomes C,
                            // B, A.
                            toAdd.add(0, chat);
                        }
                    }

                    if(toAdd.size() > 0) {

                        // reset does not clear the list. New messages go in front: history X, Y
                        // plus new C, B gives C, B, X, Y; without reset they go at the end.
                        if (reset) {
                            historyChats.addAll(0, toAdd);
                        } else {
                            historyChats.addAll(toAdd);
                        }
                    }

                    // Mark as seen the unread messages addressed to the current user
                    for(int i=0; i < historyChats.size(); i++) {

                        if(historyChats.get(i).isWatched()) {
                            continue;
                        }

                        // Only messages whose user_s equals the current user's id are marked, and
                        // already-seen ones are skipped.
                        String us = historyChats.get(i).optString("user_s");

                        if (!us.equals(UserService.getCurrentUser(ctx).optString("id"))) {
                            continue;
                        }

                        try {

                            JSONObject obj = new JSONObject();

                            obj.put("visto", "1");

                            // One post per message, and its response is ignored.
                            HttpService.postJSON("message/" + historyChats.get(i).optString("id"), obj, new JsonArrayHttpCallBack() {
                                @Override
                                public void onError(Exception e) {

                                }

                                @Override
                                public void onSuccess(JSONArray jsonArray) {

                                }
                            });
                            // The local copy is marked before the server replies, so later calls
                            // skip this message even if the post fails.
                            historyChats.get(i).put("visto", "1");
                        }
                        catch (Exception ex) {}
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    txListener.onError(ex);
                    return;
                }
                // Called without waiting for the mark-as-seen requests.
                txListener.onSuccess();
            }
        });
    }


    /**
     * Sends an empty body. The local history is cleared only after the server succeeds, and on the
     * main thread.
     */
    public void clearHistory(String user_id, final TxListener txListener) {

        try {

            JSONObject obj = new JSONObject();

            HttpService.postJSON("clear_chat/" + user_id, obj, new JsonArrayHttpCallBack() {

                @Override
                public void onError(Exception ex) {
                   txListener.onError(ex);

                }

                @Override
                public void onSuccess(JSONArray jarray) {
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        new Handler(Looper.getMainLooper()).post(() -> onSuccess(jarray));
                        return;
                    }
                    try {
                        historyChats.clear();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    txListener.onSuccess();
                }
            });
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void blockUser(Activity activity, final String userId, int state, final TxListener txListener) {
        blockUser(activity, userId, state, txListener, false);
    }

    /**
     * States 1, 2 and 3 choose the BAN, BANINSIDE and BANIGNORE flag. Any other state leaves
     * status empty, so the dialog is shown unless force is set. This method only reads the flags
     * and never sets them.
     */
    public void blockUser(Activity activity, final String userId, int state, final TxListener txListener, boolean force) {

        // Check state;
        String status = "";

        switch(state) {
            case 1:
                status = getBAN(activity);
                break;
            case 2:
                status = getBANINSIDE(activity);
                break;
            case 3:
                status = getBANIGNORE(activity);
                break;
        }

        // A flag that is already set, or force, sends the block request at once with no prompt.
        if (!status.equals("") || force) {
            block(userId, txListener);
            return;
        }

        // Show alerts
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(activity.getResources().getString(R.string.dialog_block_title));
        dialogBuilder.setMessage(activity.getResources().getString(R.string.dialog_block_message));
        dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling hides the shared progress dialog, which the caller is expected to
                // have shown.
                ProgressDialogUtil.hideProgressDialog();
            }
        });
        // The negative button confirms the block. The positive button only dismisses, and the
        // listener is not called.
        dialogBuilder.setNegativeButton(activity.getResources().getString(R.string.dialog_block_drink), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                block(userId, txListener);
            }
        });
        dialogBuilder.setPositiveButton(activity.getResources().getString(R.string.string_warning_delete_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ProgressDialogUtil.hideProgressDialog();
                dialog.dismiss();
            }
        });
        // Returns at once; the block request is sent later, from the button click.
        dialogBuilder.show();
    }

    public void hideUser(Activity activity, final String userId, final TxListener txListener) {
        // Sends the hide request at once, with no flag check or prompt.
        hide(userId, txListener);
    }


    /**
     * Each flag set method stores "YES"; each get method returns "" until its flag has been set.
     */
    public static void setBAN(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOGIN, context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(BAN, "YES");
        edit.apply();
    }

    public static void setBANINSIDE(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOGIN, context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(BANINSIDE, "YES");
        edit.apply();
    }

    public static void setBANIGNORE(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOGIN, context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(BANIGNORE, "YES");
        edit.apply();
    }

    public static void setHIDDEUSER(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOGIN, context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(HIDDEUSER, "YES");
        edit.apply();
    }

    public static String getBAN(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOGIN, context.MODE_PRIVATE);
        return sharedPreferences.getString(BAN, "");
    }

    public static String getBANINSIDE(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOGIN, context.MODE_PRIVATE);
        return sharedPreferences.getString(BANINSIDE, "");
    }

    public static String getBANIGNORE(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOGIN, context.MODE_PRIVATE);
        return sharedPreferences.getString(BANIGNORE, "");
    }

    public static String getHIDDEUSER(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOGIN, context.MODE_PRIVATE);
        return sharedPreferences.getString(HIDDEUSER, "");
    }


    /**
     * userId is "me/other", the ids of the one who blocks and the one blocked: "42/7" posts
     * "bloquear/42/7".
     */
    private void block(final String userId, final TxListener txListener) {
        HttpService.postJSON("bloquear/" + userId, new JSONObject(), new JsonArrayHttpCallBack() {

            @Override
            public void onError(Exception ex) {
                txListener.onError(ex);
            }

            @Override
            public void onSuccess(JSONArray jarray) {
                txListener.onSuccess();
            }
        });
    }

    /**
     * Same "me/other" path and listener rules as block.
     */
    private void hide(final String userId, final TxListener txListener) {
        HttpService.postJSON("hide/" + userId, new JSONObject(), new JsonArrayHttpCallBack() {

            @Override
            public void onError(Exception ex) {
                txListener.onError(ex);
            }

            @Override
            public void onSuccess(JSONArray jarray) {
                txListener.onSuccess();
            }
        });
    }

    /**
     * Posts an empty body to "desbloquear/" followed by userId, without a prompt or flag check,
     * and passes the result to the listener.
     */
    public void desBlockUser(final String userId, final TxListener txListener) {

        HttpService.postJSON("desbloquear/" + userId, new JSONObject(), new JsonArrayHttpCallBack() {

            @Override
            public void onError(Exception ex) {
                txListener.onError(ex);
            }

            @Override
            public void onSuccess(JSONArray jarray) {
                txListener.onSuccess();
            }
        });
    }
}
