/*
 * Shows the profile of a user who sent a shot and lets the current user accept it from here.
 * onCreate reads the sender data from the intent and calls loadUser, which fetches the profile and
 * then fills the photo pager, the text fields and the common-friends row on the UI thread. The
 * accept button calls responseShot(1), which posts the new status and then marks the notification
 * as seen. Only when both requests succeed does the activity finish with RESULT_SHOT, the result
 * ShotSend checks. A progress dialog spans each request and is hidden in its callbacks.
 */
package com.app.cingle.activity.insidebar;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.cingle.R;
import com.app.cingle.adapter.CustomSwipeAdapterProfile;
import com.app.cingle.domain.User;
import com.app.cingle.service.HttpService;
import com.app.cingle.service.UserService;
import com.app.cingle.util.CirclePageIndicator;
import com.app.cingle.util.JsonArrayHttpCallBack;
import com.app.cingle.util.ProgressDialogUtil;
import com.app.cingle.util.TypefaceUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileOtherShot extends AppCompatActivity {
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
    /**
     * ShotSend passes this request code to startActivityForResult, and RESULT_SHOT is the result
     * set after a successful accept, so together they identify an accepted shot.
     */
    public static final int REQUEST_SHOT = 12555;
    public static final int RESULT_SHOT = 12355;
    public static final String SENDER_ID = "SENDER_ID";
    public static final String SENDER_NAME = "SENDER_NAME";
    public static final String SENDER_URL = "SENDER_URL";
    CustomSwipeAdapterProfile adapter;
    String notificationId;
    ProfileOtherShot self;
    String senderID;
    String senderName;
    String senderUrl;
    User user;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_profile_other_shot);
        this.self = this;
        this.senderID = getIntent().getStringExtra(SENDER_ID);
        this.senderName = getIntent().getStringExtra(SENDER_NAME);
        this.senderUrl = getIntent().getStringExtra(SENDER_URL);
        this.notificationId = getIntent().getStringExtra(NOTIFICATION_ID);
        // loadUser runs after setContentView, so its UI-thread callback can find the views even
        // though the action bar is set up afterwards.
        loadUser(this.senderID);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setTitle(getResources().getString(R.string.home_menu_nav_profile));
        ((Button) findViewById(R.id.activity_insidebar_shot_image)).setOnClickListener(view -> {
            // The dialog opened here is closed inside responseShot's callbacks or catch blocks.
            ProgressDialogUtil.showProgressDialog(ProfileOtherShot.this.self, ProfileOtherShot.this.self.getResources().getString(R.string.update_data));
            // 1 is the accept status; ShotSend sends 2 after blocking the sender.
            ProfileOtherShot.this.responseShot(1);
        });
    }

    public void updateLinear() {
        // With no profile or no common friends, both the row and its scroll view are hidden.
        if (this.user == null || this.user.getComonFriend() == null || this.user.getComonFriend().isEmpty()) {
            findViewById(R.id.linearHorizontal).setVisibility(View.GONE);
            findViewById(R.id.horizontalScrollView).setVisibility(View.GONE);
            return;
        }
        // The count shows the list size, for example 3 common friends show "3".
        findViewById(R.id.linearHorizontal).setVisibility(View.VISIBLE);
        findViewById(R.id.horizontalScrollView).setVisibility(View.VISIBLE);
        // Items are appended to this layout, not replaced, so a second call would add the friends
        // again.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.activity_profile_other_linerhorizontal);
        ((TextView) findViewById(R.id.item_timeline_facebook_count)).setText("" + this.user.getComonFriend().size());
        for (int i = 0; i < this.user.getComonFriend().size(); i++) {
            // Inflated with a null parent, so the item's own layout_ attributes are ignored and
            // addView gives it default layout params.
            LinearLayout friendItem = (LinearLayout) getLayoutInflater().inflate(R.layout.item_profile_other_common_friends, null);
            TextView textView = (TextView) friendItem.findViewById(R.id.item_profile_other_commom_name);
            // Index i pairs each name with its photo by position, so getFriendName and
            // getFriendPhoto must follow the same order as getComonFriend.
            textView.setText("" + this.user.getFriendName(i));
            textView.setTextColor(getResources().getColor(R.color.activity_main_textview_color_white));
            ((SimpleDraweeView) friendItem.findViewById(R.id.item_profile_other_commom_photo)).setImageURI(Uri.parse(this.user.getFriendPhoto(i)));
            linearLayout.addView(friendItem);
        }
    }

    /**
     * The Up arrow finishes without setting a result, so ShotSend receives no RESULT_SHOT and
     * stays on its own screen.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return false;
    }

    /**
     * Shows the loading dialog; both callbacks hide it.
     */
    public void loadUser(String userId) {
        ProgressDialogUtil.showProgressDialog(this, getResources().getString(R.string.load_data));
        UserService.getInBackground(userId, new JsonArrayHttpCallBack() {

            @Override
            public void onSuccess(final JSONArray array) {
                ProfileOtherShot.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Only the first element of the array is used. An empty array throws
                            // inside the try and is only logged, leaving the profile blank, but
                            // the dialog is still hidden below.
                            ProfileOtherShot.this.updateProfile(new User(array.getJSONObject(0)));
                            ProfileOtherShot.this.updateLinear();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ProgressDialogUtil.hideProgressDialog();
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                // Called directly from the error callback, not posted through runOnUiThread as in
                // onSuccess.
                ProgressDialogUtil.hideProgressDialog();
            }
        });
    }

    private void updateProfile(User user) {
        try {
            // The indicator is bound to the pager so it tracks the photo pages. A failure here is
            // logged, and the text fields below are still filled.
            this.viewPager = (ViewPager) findViewById(R.id.item_profile_viewpager);
            this.adapter = new CustomSwipeAdapterProfile(this, user.getPhotoStringList());
            this.viewPager.setAdapter(this.adapter);
            ((CirclePageIndicator) findViewById(R.id.indicator)).setViewPager(this.viewPager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        addTextViewText(R.id.item_profile_textview_nameage, user.getNameAndAge());
        try {
            // Each field is passed through TypefaceUtil.decodeMessage first; if decoding throws,
            // the raw stored value is shown instead.
            addTextViewText(R.id.item_profile_textview_empleo, TypefaceUtil.decodeMessage(user.optString("trabajo")));
        } catch (Exception e) {
            e.printStackTrace();
            addTextViewText(R.id.item_profile_textview_empleo, user.optString("trabajo"));
        }
        try {
            addTextViewText(R.id.item_profile_textview_puesto, TypefaceUtil.decodeMessage(user.optString("universidad")));
        } catch (Exception e) {
            e.printStackTrace();
            addTextViewText(R.id.item_profile_textview_puesto, user.optString("universidad"));
        }
        try {
            addTextViewText(R.id.item_profile_other_shot_textview_bio, TypefaceUtil.decodeMessage(user.optString("bio")));
        } catch (Exception e) {
            e.printStackTrace();
            addTextViewText(R.id.item_profile_other_shot_textview_bio, user.optString("bio"));
        }
    }

    private void addTextViewText(int viewId, String text) {
        ((TextView) findViewById(viewId)).setText(text);
    }

    /**
     * Chains two requests: the shot status first, then, only on success, update_notification with
     * visto set to "1".
     */
    public void responseShot(final int status) {
        try {
            JSONObject body = new JSONObject();
            body.put("estado", status);
            // The path is the sender id, then the current user id, the reverse of the create_chat
            // path in Cheers.
            HttpService.postJSON("status_shot/" + this.senderID + "/" + UserService.getCurrentUser(this.self).optString("id"), body, new JsonArrayHttpCallBack() {

                @Override
                public void onError(Exception e) {
                    ProfileOtherShot.this.runOnUiThread(() -> ProgressDialogUtil.hideProgressDialog());
                    e.printStackTrace();
                }

                @Override
                public void onSuccess(JSONArray array) {
                    try {
                        JSONObject seen = new JSONObject();
                        seen.put("visto", "1");
                        HttpService.postJSON("update_notification/" + ProfileOtherShot.this.notificationId, seen, new JsonArrayHttpCallBack() {

                            @Override
                            public void onSuccess(JSONArray array) {
                                // Only this branch sets RESULT_SHOT; the work is posted to the UI
                                // thread because it finishes the activity and hides the dialog.
                                ProfileOtherShot.this.runOnUiThread(() -> {
                                    ProgressDialogUtil.hideProgressDialog();
                                    ProfileOtherShot.this.self.setResult(ProfileOtherShot.RESULT_SHOT);
                                    ProfileOtherShot.this.self.finish();
                                });
                            }

                            @Override
                            public void onError(Exception e) {
                                ProfileOtherShot.this.runOnUiThread(() -> {
                                    ProgressDialogUtil.hideProgressDialog();
                                    // If the status was saved but marking the notification failed,
                                    // the activity still closes with no result set, so ShotSend
                                    // does not move on to Cheers.
                                    ProfileOtherShot.this.self.finish();
                                });
                            }
                        });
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
