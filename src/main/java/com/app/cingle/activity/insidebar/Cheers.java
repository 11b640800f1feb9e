/*
 * Screen shown after a cheers is accepted. It pairs the current user's name and first photo with
 * the sender's name and picture, and records the sender id as the last cheers in the default
 * preferences. It also asks the server to create a chat between the two users. The accept button
 * opens ChatHistory for that pair and the later button closes the screen; both first mark the
 * notification through NotificationAdapter.
 */
package com.app.cingle.activity.insidebar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import com.app.cingle.R;
import com.app.cingle.activity.chat.ChatHistory;
import com.app.cingle.adapter.NotificationAdapter;
import com.app.cingle.service.HttpService;
import com.app.cingle.service.UserService;
import com.app.cingle.util.JsonArrayHttpCallBack;
import com.app.cingle.util.ProgressDialogUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONArray;
import org.json.JSONObject;

public class Cheers extends Activity {
    /**
     * Default-preferences key that holds the id of the most recent cheers sender.
     */
    public static final String LAST_CHEERS = "LAST_CHEERS";
    /**
     * Intent extra keys; ShotSend passes the same strings when it launches this screen.
     */
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
    public static final String SENDER_ID = "SENDER_ID";
    public static final String SENDER_NAME = "SENDER_NAME";
    public static final String SENDER_URL = "SENDER_URL";
    String notificationId;
    Cheers self;
    String senderID;
    String senderName;
    String senderUrl;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_send_cheers);
        this.self = this;
        this.senderID = getIntent().getStringExtra(SENDER_ID);
        this.senderName = getIntent().getStringExtra(SENDER_NAME);
        this.senderUrl = getIntent().getStringExtra(SENDER_URL);
        this.notificationId = getIntent().getStringExtra(NOTIFICATION_ID);
        // This runs before any view binding, so the sender id is recorded even if the binding
        // below fails.
        saveLastCheers(this.senderID);
        // A single try covers all four views, so one failure, for example a user with an empty
        // photo list making get(0) throw, skips the remaining fields and leaves them empty.
        try {
            ((TextView) findViewById(R.id.activity_send_cheers_text2)).setText(
                    UserService.getCurrentUser(this.self).getName(getApplicationContext()));
            ((SimpleDraweeView) findViewById(R.id.activity_send_cheers_image1)).setImageURI(
                    Uri.parse(UserService.getCurrentUser(this.self).getPhotoStringList().get(0)));
            ((TextView) findViewById(R.id.activity_send_cheers_text3)).setText(this.senderName);
            ((SimpleDraweeView) findViewById(R.id.activity_send_cheers_image2)).setImageURI(
                    Uri.parse(this.senderUrl));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The path is the current user id, then the sender id. The response is ignored and
            // errors are only logged, so the screen does not wait for the chat to exist.
            HttpService.postJSON("create_chat/" + UserService.getCurrentUser(this.self).optString("id") + "/" + this.senderID, new JSONObject(), new JsonArrayHttpCallBack() {

                @Override
                public void onSuccess(JSONArray array) {
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.activity_send_cheers_accept).setOnClickListener(view -> {
            NotificationAdapter.updateNotication(Cheers.this.notificationId);
            // Hides any progress dialog still showing before the screen is left.
            ProgressDialogUtil.hideProgressDialog();
            Intent intent = new Intent(Cheers.this.self, ChatHistory.class);
            // ChatHistory receives the current user as user_p and the sender as user_s, along with
            // the sender's name and picture.
            intent.putExtra("user_p", UserService.getCurrentUser(Cheers.this.self).optString("id"));
            intent.putExtra("user_s", Cheers.this.senderID);
            intent.putExtra("USERNAME", Cheers.this.senderName);
            intent.putExtra("image", Cheers.this.senderUrl);
            Cheers.this.startActivity(intent);
            Cheers.this.finish();
        });
        findViewById(R.id.activity_send_cheers_later).setOnClickListener(view -> {
            NotificationAdapter.updateNotication(Cheers.this.notificationId);
            // Leaves without opening the chat, though the notification has already been marked.
            Cheers.this.onBackPressed();
            Cheers.this.finish();
        });
    }

    /**
     * Overwrites any earlier value, so only the latest sender is kept.
     */
    private void saveLastCheers(String senderId) {
        Log.e("save", senderId);
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        edit.putString(LAST_CHEERS, senderId);
        edit.apply();
    }
}
