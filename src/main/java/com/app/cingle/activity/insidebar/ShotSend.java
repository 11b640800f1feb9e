/*
 * Screen for an incoming shot notification with four actions. Tapping the sender's picture opens
 * ProfileOtherShot for a result. Accept posts status 1 and moves to Cheers, ignore blocks the
 * sender through ChatService and then posts status 2, and later goes back. Accept, ignore and
 * later each mark the notification through NotificationAdapter first. The sender id, name and
 * picture and the notification id arrive as intent extras and are forwarded under the same keys to
 * the next screen.
 */
package com.app.cingle.activity.insidebar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.app.cingle.R;
import com.app.cingle.adapter.NotificationAdapter;
import com.app.cingle.service.ChatService;
import com.app.cingle.service.HttpService;
import com.app.cingle.service.UserService;
import com.app.cingle.util.JsonArrayHttpCallBack;
import com.app.cingle.util.ProgressDialogUtil;
import com.app.cingle.util.TxListener;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShotSend extends Activity {
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
    public static final String SENDER_ID = "SENDER_ID";
    public static final String SENDER_NAME = "SENDER_NAME";
    public static final String SENDER_URL = "SENDER_URL";
    String notificationId;
    ShotSend self;
    String senderID;
    String senderName;
    String senderUrl;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("RESUES", requestCode + " " + resultCode);
        // The shot was accepted from the profile, so this screen hands off to Cheers the same way a
        // direct accept does.
        if (requestCode == ProfileOtherShot.REQUEST_SHOT && resultCode == ProfileOtherShot.RESULT_SHOT) {
            Log.e("ENTRO", requestCode + " " + resultCode);
            // The fields are re-read from this activity's own intent, not from the returned data,
            // so Cheers gets the values this screen was launched with.
            this.senderID = getIntent().getStringExtra(SENDER_ID);
            this.senderName = getIntent().getStringExtra(SENDER_NAME);
            this.senderUrl = getIntent().getStringExtra(SENDER_URL);
            this.notificationId = getIntent().getStringExtra(NOTIFICATION_ID);
            Intent intent = new Intent(this.self, Cheers.class);
            intent.putExtra(SENDER_ID, this.senderID);
            intent.putExtra(SENDER_NAME, this.senderName);
            intent.putExtra(SENDER_URL, this.senderUrl);
            intent.putExtra(NOTIFICATION_ID, this.notificationId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.e("TODOOK", requestCode + " " + resultCode);
            // finish only queues the activity's end, so the startActivity on the next line still
            // launches Cheers.
            this.self.finish();
            this.self.startActivity(intent);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_send_shot);
        this.self = this;
        this.senderID = getIntent().getStringExtra(SENDER_ID);
        this.senderName = getIntent().getStringExtra(SENDER_NAME);
        this.senderUrl = getIntent().getStringExtra(SENDER_URL);
        this.notificationId = getIntent().getStringExtra(NOTIFICATION_ID);
        ((TextView) findViewById(R.id.activity_send_shot_text1)).setText(this.senderName);
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) findViewById(R.id.activity_send_shot_image);
        simpleDraweeView.setImageURI(Uri.parse(this.senderUrl));
        simpleDraweeView.setOnClickListener(view -> {
            // The extras are re-read before the profile is opened, and it receives them under the
            // same keys.
            ShotSend.this.senderID = ShotSend.this.getIntent().getStringExtra(ShotSend.SENDER_ID);
            ShotSend.this.senderName = ShotSend.this.getIntent().getStringExtra(ShotSend.SENDER_NAME);
            ShotSend.this.senderUrl = ShotSend.this.getIntent().getStringExtra(ShotSend.SENDER_URL);
            ShotSend.this.notificationId = ShotSend.this.getIntent().getStringExtra(ShotSend.NOTIFICATION_ID);
            Intent intent = new Intent(ShotSend.this.self, ProfileOtherShot.class);
            intent.putExtra(ShotSend.SENDER_ID, ShotSend.this.senderID);
            intent.putExtra(ShotSend.SENDER_NAME, ShotSend.this.senderName);
            intent.putExtra(ShotSend.SENDER_URL, ShotSend.this.senderUrl);
            intent.putExtra(ShotSend.NOTIFICATION_ID, ShotSend.this.notificationId);
            // This request code is what lets onActivityResult recognise the profile's reply.
            ShotSend.this.self.startActivityForResult(intent, ProfileOtherShot.REQUEST_SHOT);
        });
        findViewById(R.id.activity_send_shot_accept).setOnClickListener(view -> {
            // The notification is marked before the status request, so it stays marked even if
            // that request fails.
            NotificationAdapter.updateNotication(ShotSend.this.notificationId);
            ProgressDialogUtil.showProgressDialog(ShotSend.this.self, ShotSend.this.self.getResources().getString(R.string.update_data));
            ShotSend.this.responseShot(1);
        });
        findViewById(R.id.activity_send_shot_ignore).setOnClickListener(view -> {
            NotificationAdapter.updateNotication(ShotSend.this.notificationId);
            ProgressDialogUtil.showProgressDialog(ShotSend.this.self, ShotSend.this.self.getResources().getString(R.string.update_data));
            // The block target joins the current user id and the sender id with a slash; status 2
            // is posted only after the block succeeds.
            ChatService.getInstance().blockUser(ShotSend.this.self, UserService.getCurrentUser(ShotSend.this.self).optString("id") + "/" + ShotSend.this.senderID, 3, new TxListener() {

                @Override
                public void onSuccess() {
                    ShotSend.this.self.runOnUiThread(() -> {
                        try {
                            ShotSend.this.responseShot(2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    ShotSend.this.self.runOnUiThread(() -> {
                        // If the block fails, only the dialog is hidden: the screen stays open and
                        // no status is posted.
                        ProgressDialogUtil.hideProgressDialog();
                        e.printStackTrace();
                    });
                }
            }, true);
        });
        findViewById(R.id.activity_send_shot_later).setOnClickListener(view -> {
            NotificationAdapter.updateNotication(ShotSend.this.notificationId);
            // Later leaves without posting any status.
            ShotSend.this.onBackPressed();
        });
    }

    /**
     * Shared by accept (1) and ignore (2); the status decides what follows once the server
     * confirms.
     */
    public void responseShot(final int status) {
        try {
            JSONObject body = new JSONObject();
            body.put("estado", status);
            HttpService.postJSON("status_shot/" + this.senderID + "/" + UserService.getCurrentUser(this.self).optString("id"), body, new JsonArrayHttpCallBack() {

                @Override
                public void onError(Exception e) {
                    Log.e("ERRR", "entra a ERROR");
                    // On failure the dialog is hidden on the UI thread and the screen stays open,
                    // so the user can choose again.
                    ShotSend.this.runOnUiThread(() -> ProgressDialogUtil.hideProgressDialog());
                    e.printStackTrace();
                }

                @Override
                public void onSuccess(JSONArray array) {
                    Log.e("SUCCESS", "entra a success");
                    try {
                        ProgressDialogUtil.hideProgressDialog();
                        // Any status other than 2 counts as an accept. For example, status 1
                        // re-reads the extras and opens Cheers, while status 2 falls through and
                        // just closes.
                        if (status != 2) {
                            ShotSend.this.senderID = ShotSend.this.getIntent().getStringExtra(ShotSend.SENDER_ID);
                            ShotSend.this.senderName = ShotSend.this.getIntent().getStringExtra(ShotSend.SENDER_NAME);
                            ShotSend.this.senderUrl = ShotSend.this.getIntent().getStringExtra(ShotSend.SENDER_URL);
                            ShotSend.this.notificationId = ShotSend.this.getIntent().getStringExtra(ShotSend.NOTIFICATION_ID);
                            Intent intent = new Intent(ShotSend.this.self, Cheers.class);
                            intent.putExtra(ShotSend.SENDER_ID, ShotSend.this.senderID);
                            intent.putExtra(ShotSend.SENDER_NAME, ShotSend.this.senderName);
                            intent.putExtra(ShotSend.SENDER_URL, ShotSend.this.senderUrl);
                            intent.putExtra(ShotSend.NOTIFICATION_ID, ShotSend.this.notificationId);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ShotSend.this.self.startActivity(intent);
                            ShotSend.this.self.finish();
                            return;
                        }
                        // Ignore path: the screen closes without opening another.
                        ShotSend.this.self.finish();
                    } catch (Exception e) {
                        ProgressDialogUtil.hideProgressDialog();
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            ProgressDialogUtil.hideProgressDialog();
            e.printStackTrace();
        }
    }
}
