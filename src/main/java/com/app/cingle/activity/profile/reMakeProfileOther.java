/*
 * Shows another user's profile, fetched with the id and source taken from the launching intent,
 * and lets the current user report, block, chat with or send a shot to that user. onCreate reads
 * the extras, starts loadUser and wires the toolbar's block icon to an options dialog that calls
 * back into clickReport or clickBlock. When the user data arrives, work posted to the UI thread
 * fills the photo pager, the text fields, the sites line and the common-friends strip. It then
 * attaches the shot-image click handler, which chooses between chat, a shot or a dialog from the
 * cheers flags, the current shot count and whether a first shot is stored. otherUserId is set in
 * onCreate, while otherUser stays null until the load succeeds.
 */
package com.app.cingle.activity.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.cingle.R;
import com.app.cingle.activity.BaseActivity;
import com.app.cingle.activity.chat.ChatHistory;
import com.app.cingle.activity.menu.InviteFriend;
import com.app.cingle.adapter.CustomSwipeAdapterProfile;
import com.app.cingle.domain.User;
import com.app.cingle.helper.UserBlockListener;
import com.app.cingle.presenters.interfaces.Event.ProfileOtherContract;
import com.app.cingle.service.InsideBarService;
import com.app.cingle.service.ShotService;
import com.app.cingle.service.UserService;
import com.app.cingle.util.CirclePageIndicator;
import com.app.cingle.util.JsonArrayHttpCallBack;
import com.app.cingle.util.ProgressDialogUtil;
import com.app.cingle.util.TxListener;
import com.app.cingle.util.TypefaceUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import droidbox.util.DialogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class reMakeProfileOther extends BaseActivity implements ProfileOtherContract.View, UserBlockListener {

    /**
     * Intent extra keys read in onCreate: the viewed user's id goes under USER_ID, and USER_FROM
     * holds the source value passed on to getUserChatData.
     */
    public static final String USER_FROM = "user_from";
    public static final String USER_ID = "userID";
    /**
     * Set to this in onCreate and used as the Context inside the anonymous listeners and lambdas
     * below.
     */
    reMakeProfileOther self;
    User otherUser;
    String otherUserId;


    /**
     * Holds the loaded user's "hasLike" flag once loadUser succeeds; false until then.
     */
    boolean userHasLikeOnCreate;

    ImageView imgBlockUser;

    ViewPager viewPager;
    CustomSwipeAdapterProfile adapter;

    public reMakeProfileOther() {
        userHasLikeOnCreate = false;
    }

    /**
     * The contract's spinner and error hooks do nothing here; progress is shown through
     * ProgressDialogUtil instead.
     */
    @Override
    public void showSpinner() {

    }

    @Override
    public void hideSpinner() {

    }

    @Override
    public void showErrorModal(Throwable error) {

    }

    /**
     * Opens ReportUserActivity with the viewed user's id under the "user_id_reported" extra.
     */
    @Override
    public void clickReport() {
        Intent intent = new Intent(getApplicationContext(), ReportUserActivity.class);
        intent.putExtra("user_id_reported", otherUserId);
        startActivity(intent);
    }


    @Override
    public  void clickBlock() {
        // Local copy captured by the listener and lambdas below.
        reMakeProfileOther self = this.self;
        ProgressDialogUtil.showProgressDialog(self, self.getString(R.string.load_data));
        // Blocks otherUserId on behalf of the current user's "id". On success the user is removed
        // from InsideBarService's reported list, the adapter is flagged for update and the screen
        // closes through onBackPressed, with the UI steps posted via runOnUiThread.
        UserService.blockUser(UserService.getCurrentUser(this).optString("id"), otherUserId, new TxListener() {
            @Override
            public void onSuccess() {
                InsideBarService.getInstance().removeUserReported(self, otherUserId);
                reMakeProfileOther.this.runOnUiThread(() -> {
                    InsideBarService.getInstance().setUpdateAdapter(true);
                    ProgressDialogUtil.hideProgressDialog();
                    onBackPressed();

                });

            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                ProgressDialogUtil.hideProgressDialog();
                reMakeProfileOther.this.runOnUiThread(() -> DialogUtils.showErrorDialog(self, self.getString(R.string.general_error_internet)));
            }
        });

    }

    /**
     * Like notifications are ignored on this screen.
     */
    @Override
    public void notifyLikeChanged(boolean isLikeOn) {

    }

    @Override
    public void notifyLikeChanged(boolean isLikeOn, ImageView imgLike) {

    }
    /**
     * loadUser only starts the request; the views it later fills belong to the layout set just
     * above, so setContentView must stay first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_make_profile_other);
        self = this;

        otherUserId = getIntent().getStringExtra(USER_ID);

        String userFrom = getIntent().getStringExtra(USER_FROM);

        loadUser(otherUserId, userFrom);

        Toolbar toolbar = (Toolbar) findViewById(R.id.re_toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);


        imgBlockUser = (ImageView) toolbar.findViewById(R.id.re_btn_user_block);

        // The toolbar icon opens the report/block options rather than blocking directly.
        imgBlockUser.setOnClickListener(v -> showOptionReport());


    }

    /**
     * Passes this activity both as the context and as the listener object, so the chosen option
     * comes back to clickReport or clickBlock.
     */
    public void showOptionReport() {

        ProgressDialogUtil.showOptionsReportUser(this, this);
    }

    /**
     * Shows a progress dialog and requests the user's data. On error it only hides the dialog, so
     * the views stay unfilled, otherUser stays null and no shot-image handler is attached.
     */
    private void loadUser(String userIdToLoad, String from) {
        ProgressDialogUtil.showProgressDialog(this, getResources().getString(R.string.load_data));
        UserService.getUserChatData(userIdToLoad, from, new JsonArrayHttpCallBack() {
            @Override
            public void onError(Exception error) {
                error.printStackTrace();
                ProgressDialogUtil.hideProgressDialog();
            }

            @Override
            public void onSuccess(JSONArray users) {
                reMakeProfileOther.this.runOnUiThread(() -> {
                    ProgressDialogUtil.hideProgressDialog();
                    try {
                        // Only the first element of the array is used; an empty array throws
                        // JSONException, caught at the end, so nothing after this line runs.
                        otherUser = new User(users.getJSONObject(0));
                        // otherUser must be assigned first, because updateSites and updateLinear
                        // read the field while updateProfile takes the user as an argument.
                        updateSites();

                        updateProfile(otherUser);
                        updateLinear();

                        userHasLikeOnCreate = otherUser.optBoolean("hasLike");
                        boolean otherUserHasCheers = otherUser.optBoolean("hasCheers");
                        // Parsed once here, so the click handler below uses the shot count as it
                        // was when the profile loaded.
                        int myShots = Integer.parseInt(UserService.getCurrentUser(self).optString("shots"));
                        boolean myUserHasCheers = false;
                        // myUserHasCheers becomes true only when the first "shot" entry has
                        // "estado" equal to "1"; a missing array or field is caught and leaves it
                        // false.
                        try {
                            JSONArray arr = otherUser.getJSONArray("shot");
                            if (arr.length() > 0) {
                                myUserHasCheers = arr.getJSONObject(0).getString("estado").equals("1");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ImageView imgFirstShot = reMakeProfileOther.this.findViewById(R.id.re_activity_insidebar_image);
                        // Chat is offered when either side has cheers.
                        boolean canChat = myUserHasCheers || otherUserHasCheers;
                        imgFirstShot.setOnClickListener(v -> {
                            try {
                                // Chat if allowed, otherwise spend a shot; the first-shot dialog is shown when no first shot is recorded yet
                                if ((!ShotService.getFIRSTSHOT(self).equals("") && (myShots >= 3 || myShots <= 0)) || canChat) {
                                    // Reached when a first shot is stored and myShots is 3 or more
                                    // or 0 or less, or when chat is allowed. Example with canChat
                                    // false and a stored first shot: myShots 0 shows the no-shots
                                    // dialog, myShots 5 sends a shot, and myShots 2 fails the
                                    // outer test so the else branch runs.
                                    if (myShots < 1 && !canChat) {
                                        ProgressDialogUtil.showDialogNoShotsLeft(self);
                                    } else {
                                        if (canChat) {
                                            String id_me = UserService.getCurrentUser(self).optString("id");
                                            String id = otherUser.getString("id");
                                            String nameUser = otherUser.getName(getApplicationContext());
                                            String imageUser = otherUser.getString("picture");
                                            openChatHistory(id_me, id, nameUser, imageUser);
                                        } else {
                                            try {
                                                // Both result callbacks are empty, so the screen
                                                // does not change after the send completes or fails.
                                                ShotService.sendshotComplete(self, otherUser, true, new TxListener() {
                                                    @Override
                                                    public void onSuccess() {

                                                    }

                                                    @Override
                                                    public void onError(Exception ex) {

                                                    }
                                                });
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                } else {
                                    // The dialog receives the count minus one; with myShots 2 it
                                    // gets 1, and the shot is sent right after.
                                    ProgressDialogUtil.showDialogFirstShot(self, myShots - 1);
                                    ShotService.sendshotComplete(self, otherUser, true, new TxListener() {
                                        @Override
                                        public void onSuccess() {

                                        }

                                        @Override
                                        public void onError(Exception ex) {

                                        }
                                    });

                                }

                            } catch (Exception ex) {
                                // Also catches the JSONException that otherUser.getString can
                                // throw while building the chat extras.
                                ex.printStackTrace();
                            }

                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }
        });

    }

    /**
     * Starts ChatHistory with the current user as "user_p", the other user as "user_s", plus the
     * name under "USERNAME" and the picture under "image".
     */
    final void openChatHistory(String id_me, String id, String nombre, String imagen) {

        Intent in = new Intent(self, ChatHistory.class);
        in.putExtra("user_p", id_me);
        in.putExtra("user_s", id);
        in.putExtra("USERNAME", nombre);
        in.putExtra("image", imagen);
        startActivity(in);

    }


    /**
     * Pager, indicator and button setup sit in their own try, so a failure there still lets the
     * name, work and bio text be filled.
     */
    final void updateProfile(User user) {

        try {
            viewPager = (ViewPager) findViewById(R.id.re_item_profile_viewpager);
            adapter = new CustomSwipeAdapterProfile(reMakeProfileOther.this, user.getPhotoStringList());
            viewPager.setAdapter(adapter);

            CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.re_indicator);
            mIndicator.setViewPager(viewPager);
            updateImage(user);
        } catch (Exception error) {
            error.printStackTrace();
        }
        addTextViewText(R.id.re_item_profile_textview_nameage, user.getNameAndAge());

        // Job text wins; university is shown only when the job is empty. Each is run through
        // TypefaceUtil.decodeMessage, falling back to the raw text if decoding throws.
        if (!user.optString("trabajo").equals("")) {
            try {
                addTextViewText(R.id.re_item_profile_textview_empleo, TypefaceUtil.decodeMessage(user.optString("trabajo")));
            } catch (Exception error) {
                addTextViewText(R.id.re_item_profile_textview_empleo, user.optString("trabajo"));
            }
        } else if (!user.optString("universidad").equals("")) {
            try {
                addTextViewText(R.id.re_item_profile_textview_empleo, TypefaceUtil.decodeMessage(user.optString("universidad")));
            } catch (Exception error) {
                addTextViewText(R.id.re_item_profile_textview_empleo, user.optString("universidad"));
            }
        }
        if (!user.optString("bio").equals("")) {
            try {
                addTextViewText(R.id.re_item_profile_textview_bio, TypefaceUtil.decodeMessage(user.optString("bio")));
            } catch (Exception error) {
                addTextViewText(R.id.re_item_profile_textview_bio, user.optString("bio"));
            }

            // The bio view is made visible only when there is a bio; otherwise it keeps the
            // layout's visibility.
            findViewById(R.id.re_item_profile_textview_bio).setVisibility(View.VISIBLE);
        }

    }


    /**
     * The parameter hides the field of the same name; updateShotSendFromEvent runs before
     * ShotService.updateImageButton, so the button is set from the updated user.
     */
    public void updateImage(User otherUser) {
        otherUser.updateShotSendFromEvent();
        ShotService.updateImageButton(self, otherUser);


    }

    /**
     * The sites line is shown only when "sites" is non-empty. An "i_am" of 1 or 3 picks the
     * interested-in-man text, and any other value picks woman; for example, 2 gives the woman text
     * followed by a space and the sites.
     */
    final void updateSites() {
        TextView sites = findViewById(R.id.re_item_profile_textview_sites);

        if (otherUser != null && !otherUser.optString("sites").equals("")) {

            String interested = (otherUser.optInt("i_am") == 1 || otherUser.optInt("i_am") == 3) ? getString(R.string.intereseted_in_man) : getString(R.string.intereseted_in_woman);
            interested = interested + " ";
            sites.setText(interested + otherUser.optString("sites"));
            sites.setTag(sites);
            sites.setVisibility(View.VISIBLE);

        }
    }

    private void addTextViewText(final int textviewId, final String texto) {
        TextView text = (TextView) findViewById(textviewId);
        text.setText(texto);
    }

    /**
     * With no common friends, the scroll strip is hidden and the interested button is shown.
     * Otherwise one inflated item per friend, carrying the name and a photo loaded from its URI,
     * is appended to the horizontal layout.
     */
    public void updateLinear() {
        LinearLayout linerHorizontal;

        if (otherUser == null || otherUser.getComonFriend() == null || otherUser.getComonFriend().isEmpty()) {
            findViewById(R.id.re_linearHorizontal).setVisibility(View.GONE);
            findViewById(R.id.re_horizontalScrollView).setVisibility(View.GONE);
            findViewById(R.id.re_item_event_interested_button).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.re_linearHorizontal).setVisibility(View.VISIBLE);
            findViewById(R.id.re_horizontalScrollView).setVisibility(View.VISIBLE);
            linerHorizontal = (LinearLayout) findViewById(R.id.re_activity_profile_other_linerhorizontal);
            for (int i = 0; i < otherUser.getComonFriend().size(); i++) {
                // Inflated without a parent and then added with addView, so each row takes the
                // container's default layout params.
                LinearLayout linearTemp1 = (LinearLayout) getLayoutInflater().inflate(R.layout.item_profile_other_common_friends, null);

                TextView text = (TextView) linearTemp1.findViewById(R.id.item_profile_other_commom_name);
                text.setText("" + otherUser.getFriendName(i));
                text.setTextColor(getResources().getColor(R.color.activity_main_textview_color_white));
                SimpleDraweeView imagen = (SimpleDraweeView) linearTemp1.findViewById(R.id.item_profile_other_commom_photo);
                imagen.setImageURI(Uri.parse(otherUser.getFriendPhoto(i)));

                linerHorizontal.addView(linearTemp1);
            }
        }

        // The count comes from the "mutual" field inside the "mutual" object; if that object is
        // missing, the exception is caught and the text keeps its layout value.
        TextView count = findViewById(R.id.re_item_timeline_facebook_count);


        try {
            JSONObject contador = otherUser.getJSONObject("mutual");
            count.setText(contador.optString("mutual"));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes a View, the form used by onClick handlers declared in layout XML. Opens InviteFriend
     * with the current user's "codigo_usuario" under the "codigo" extra.
     */
    public void inviteFriends(View view) {

        Intent in = new Intent(self, InviteFriend.class);
        in.putExtra("codigo", UserService.getCurrentUser(self).optString("codigo_usuario"));
        startActivity(in);

    }
}
