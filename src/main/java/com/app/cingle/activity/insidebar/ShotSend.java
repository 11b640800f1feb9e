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

/**
 * Incoming-shot screen. The user can view the sender's profile, accept, ignore (which blocks the
 * sender first) or postpone.
 */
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
    protected void onActivityResult(int i, int i2, Intent intent) {
        Log.e("RESUES", i + " " + i2);
        // 12555 and 12355 are ProfileOtherShot.REQUEST_SHOT and RESULT_SHOT. The shot was accepted
        // from the profile, so this screen hands off to Cheers the same way a direct accept does.
        if (i == 12555 && i2 == 12355) {
            Log.e("ENTRO", i + " " + i2);
            this.senderID = getIntent().getStringExtra(SENDER_ID);
            this.senderName = getIntent().getStringExtra(SENDER_NAME);
            this.senderUrl = getIntent().getStringExtra(SENDER_URL);
            this.notificationId = getIntent().getStringExtra(NOTIFICATION_ID);
            Intent intent2 = new Intent(this.self, Cheers.class);
            intent2.putExtra(SENDER_ID, this.senderID);
            intent2.putExtra(SENDER_NAME, this.senderName);
            intent2.putExtra(SENDER_URL, this.senderUrl);
            intent2.putExtra(NOTIFICATION_ID, this.notificationId);
            // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
            intent2.addFlags(268435456);
            Log.e("TODOOK", i + " " + i2);
            // finish only schedules the activity's end, so starting Cheers right after it still
            // works.
            this.self.finish();
            this.self.startActivity(intent2);
        }
        super.onActivityResult(i, i2, intent);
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
            // Sender data is read again from the launching intent before being passed on.
            ShotSend.this.senderID = ShotSend.this.getIntent().getStringExtra(ShotSend.SENDER_ID);
            ShotSend.this.senderName = ShotSend.this.getIntent().getStringExtra(ShotSend.SENDER_NAME);
            ShotSend.this.senderUrl = ShotSend.this.getIntent().getStringExtra(ShotSend.SENDER_URL);
            ShotSend.this.notificationId = ShotSend.this.getIntent().getStringExtra(ShotSend.NOTIFICATION_ID);
            Intent intent = new Intent(ShotSend.this.self, ProfileOtherShot.class);
            intent.putExtra(ShotSend.SENDER_ID, ShotSend.this.senderID);
            intent.putExtra(ShotSend.SENDER_NAME, ShotSend.this.senderName);
            intent.putExtra(ShotSend.SENDER_URL, ShotSend.this.senderUrl);
            intent.putExtra(ShotSend.NOTIFICATION_ID, ShotSend.this.notificationId);
            ShotSend.this.self.startActivityForResult(intent, ProfileOtherShot.REQUEST_SHOT);
        });
        findViewById(R.id.activity_send_shot_accept).setOnClickListener(view -> {
            // The notification is marked before the status request, so it is updated even if that
            // request fails.
            NotificationAdapter.updateNotication(ShotSend.this.notificationId);
            ProgressDialogUtil.showProgressDialog(ShotSend.this.self, ShotSend.this.self.getResources().getString(R.string.update_data));
            ShotSend.this.responseShot(1);
        });
        findViewById(R.id.activity_send_shot_ignore).setOnClickListener(view -> {
            NotificationAdapter.updateNotication(ShotSend.this.notificationId);
            ProgressDialogUtil.showProgressDialog(ShotSend.this.self, ShotSend.this.self.getResources().getString(R.string.update_data));
            // Status 2 is posted only after blocking succeeds. If blocking fails, only the dialog
            // is hidden and this screen stays open.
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
                public void onError(Exception exc) {
                    ShotSend.this.self.runOnUiThread(() -> {
                        ProgressDialogUtil.hideProgressDialog();
                        exc.printStackTrace();
                    });
                }
            }, true);
        });
        findViewById(R.id.activity_send_shot_later).setOnClickListener(view -> {
            NotificationAdapter.updateNotication(ShotSend.this.notificationId);
            ShotSend.this.onBackPressed();
        });
    }

    /**
     * Status 1 (accept) continues to Cheers, and 2 (ignore) only closes this screen. On error the
     * dialog is hidden and the screen stays.
     */
    public void responseShot(final int i) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("estado", i);
            HttpService.postJSON("status_shot/" + this.senderID + "/" + UserService.getCurrentUser(this.self).optString("id"), jSONObject, new JsonArrayHttpCallBack() {

                @Override
                public void onError(Exception exc) {
                    Log.e("ERRR", "entra a ERROR");
                    ShotSend.this.runOnUiThread(() -> ProgressDialogUtil.hideProgressDialog());
                    exc.printStackTrace();
                }

                @Override
                public void onSuccess(JSONArray jSONArray) {
                    Log.e("SUCCESS", "entra a success");
                    try {
                        // Hidden before branching because both outcomes finish this screen.
                        ProgressDialogUtil.hideProgressDialog();
                        if (i != 2) {
                            ShotSend.this.senderID = ShotSend.this.getIntent().getStringExtra(ShotSend.SENDER_ID);
                            ShotSend.this.senderName = ShotSend.this.getIntent().getStringExtra(ShotSend.SENDER_NAME);
                            ShotSend.this.senderUrl = ShotSend.this.getIntent().getStringExtra(ShotSend.SENDER_URL);
                            ShotSend.this.notificationId = ShotSend.this.getIntent().getStringExtra(ShotSend.NOTIFICATION_ID);
                            Intent intent = new Intent(ShotSend.this.self, Cheers.class);
                            intent.putExtra(ShotSend.SENDER_ID, ShotSend.this.senderID);
                            intent.putExtra(ShotSend.SENDER_NAME, ShotSend.this.senderName);
                            intent.putExtra(ShotSend.SENDER_URL, ShotSend.this.senderUrl);
                            intent.putExtra(ShotSend.NOTIFICATION_ID, ShotSend.this.notificationId);
                            intent.addFlags(268435456);
                            ShotSend.this.self.startActivity(intent);
                            ShotSend.this.self.finish();
                            return;
                        }
                        ShotSend.this.self.finish();
                    } catch (Exception e2) {
                        ProgressDialogUtil.hideProgressDialog();
                        e2.printStackTrace();
                    }
                }
            });
        } catch (Exception e2) {
            // Reached when building or sending the request throws. Nothing else is retried.
            ProgressDialogUtil.hideProgressDialog();
            e2.printStackTrace();
        }
    }
}
