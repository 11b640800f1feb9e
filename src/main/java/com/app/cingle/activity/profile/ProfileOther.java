/*
 * Shows another user's profile, loads that user from the network, and fills a photo pager, text
 * fields, a common-friends strip, a like heart and a shot/chat button. onCreate reads intent
 * extras to decide which buttons to hide and whether a full user JSON is already in COMPLETE.
 * Either way loadUser fetches the user, then updateProfile, updateImage and updateLinear fill the
 * views and wire the buttons. The fields user2, id and likeState are shared by these steps, by the
 * like toggle and by the result handed back to the caller when the screen closes. Block and report
 * choices come back through the UserBlockListener callbacks.
 */
package com.app.cingle.activity.profile;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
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
import com.app.cingle.internal.di.components.DaggerEventComponent;
import com.app.cingle.internal.di.components.EventComponent;
import com.app.cingle.internal.di.modules.EventModule;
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

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the presenter's view, which gets like and error callbacks, and as the block/report
 * listener that showOptionReport hands to the options dialog.
 */
public class ProfileOther extends BaseActivity implements ProfileOtherContract.View, UserBlockListener {


    /**
     * Keys of the extras callers pass in; POSITION, LIKE_STATE, HAS_CHEERS and USER_ID are also
     * the keys of the result intent built when the screen closes.
     */
    public static final String USER_ID = "userID";
    public static final String POSITION = "profile_position";
    public static final String LIKE_STATE = "like_state";
    public static final String HAS_CHEERS = "cheers_state";
    public static final String HIDE_BUTTON = "hide_button";
    public static final String HIDE_BUTTON_SHOT = "hide_button_shot";
    public static final String FROM_EVENT = "from_event";
    public static final String FROM_NOTICATION_LIKE = "notication_like";
    public static final String COMPLETE = "complete";
    public static final String USER_FROM = "user_from";
    public static final String IS_LOOKING_FOR = "is_looking_for";
    /**
     * Id of the shown user, taken from the COMPLETE JSON or the USER_ID extra; it goes back in the
     * result and is the target of block and report. It stays empty when the COMPLETE JSON fails to
     * parse.
     */
    private String id = "";
    /**
     * An empty value makes loadUser use UserService.getInBackground; any other value is passed
     * with the id to getUserChatData.
     */
    private String from = "";

    /**
     * Decelerate drives the growing and fading parts of the like animation; accelerate drives the
     * final shrink of the heart.
     */
    private static final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();

    /**
     * Filled by eventComponent.inject in onCreate. It holds the like and cheers flags that the
     * like listener and startActivityResult read.
     */
    @Inject
    public ProfileOtherContract.Presenter mProfilePresenter;


    ViewPager viewPager;
    CustomSwipeAdapterProfile adapter;
    /**
     * Set when the COMPLETE extra is present, and again when a shot is sent from the COMPLETE
     * branch of the shot click.
     */
    public boolean complete;
    /**
     * Alias for this activity, used inside lambdas and anonymous callbacks, where a Context for
     * the dialogs and services is needed.
     */
    ProfileOther self;
    /**
     * The shown user. It comes from COMPLETE in onCreate, or from the network response in loadUser
     * when USER_FROM is present, or is re-read from COMPLETE there. It can be null until then,
     * which is why updateLinear, onClickLike and the chat listener check it.
     */
    User user2;
    private EventComponent eventComponent;
    ImageView imgBlockUser;
    /**
     * Like state drawn by the heart and returned to the caller; onClickLike flips it and
     * notifyLikeChanged overwrites it.
     */
    boolean likeState = false;
    /**
     * Id of the user last liked or unliked, captured on each like click and passed to
     * InsideBarService.
     */
    private String userToID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_other);
        // The component must exist before inject runs, and injection must finish before any
        // listener below touches mProfilePresenter.
        initializeInjector();
        eventComponent.inject(this);

        self = this;

        // INVISIBLE rather than GONE keeps the space of the shot, like and fab views in the layout
        // while hiding them.
        if (getIntent().hasExtra(HIDE_BUTTON_SHOT)) {
            View shotImage = findViewById(R.id.activity_insidebar_shot_image);
            shotImage.setVisibility(View.INVISIBLE);
            View likeImage = findViewById(R.id.activity_like_image);
            likeImage.setVisibility(View.INVISIBLE);
            View fabButton = findViewById(R.id.profile_fab_button);
            fabButton.setVisibility(View.INVISIBLE);

        }

        if (getIntent().hasExtra(HIDE_BUTTON)) {
            // Here we instance the variable and set the onClick listener.
            ImageView userHasLike = (ImageView) findViewById(R.id.activity_like_image);
            View btnAdd2 = findViewById(R.id.profile_fab_button);
            btnAdd2.setVisibility(View.GONE);
            userHasLike.setOnClickListener((v -> {
                try {
                    // The first-time dialog appears only when the stored flag is still false and
                    // the presenter reports no current like; its callback then runs the toggle. In
                    // every other case the toggle runs at once.
                    if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("com.app.cingle.event.detail.like", false)
                            && !mProfilePresenter.getCurrentLikeStatus()) {
                        ProgressDialogUtil.showDialogFirst(self, () -> {
                            onClickLike();

                        });
                    } else
                        onClickLike();


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }));


        }

        // With COMPLETE the caller passes the whole user as JSON, so user2, id and likeState are
        // known before any network call. A parse failure is only logged and leaves id empty.
        if (getIntent().hasExtra(COMPLETE)) {
            try {
                complete = true;
                user2 = new User(new JSONObject(getIntent().getStringExtra(COMPLETE)));
                id = user2.optString("id");
                likeState = user2.optBoolean("hasLike");
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Only the id arrives here. user2 stays null until loadUser's response, which sets it
            // only when USER_FROM is present or COMPLETE is re-read.
            id = getIntent().getStringExtra(USER_ID);
            if (getIntent().hasExtra(USER_FROM))
                from = getIntent().getStringExtra(USER_FROM);

        }

        // updateSites runs now with whatever user2 COMPLETE gave, and returns at once while user2
        // is null. The response path calls it again for event screens that carry USER_FROM.
        loadUser(id, from);
        updateSites();


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        // The block button sits inside the toolbar view, so it is looked up there; it opens the
        // report/block options.
        imgBlockUser = (ImageView) toolbar.findViewById(R.id.btn_user_block);
        imgBlockUser.setOnClickListener(v -> showOptionReport());

        // Attaches this activity to the presenter so notifyLikeChanged and showErrorModal can be
        // called back on it.
        mProfilePresenter.setView(this);


    }

    /**
     * Builds the text "<interest label> <sites>" and shows it. It returns early, leaving the view
     * as it was, when user2 is null or "sites" is empty. On event screens the label follows "sexo"
     * equal to "M". Elsewhere "i_am" values 1 or 3 give the man label and any other value gives
     * the woman label; for example i_am 2 with sites "X" shows the woman label followed by " X".
     */
    final void updateSites() {
        TextView sites = (TextView) findViewById(R.id.item_profile_textview_sites);

        if (user2 == null || user2.optString("sites").equals(""))
            return;

        String tag;

        if (getIntent().hasExtra("from_event")) {

            if (user2.optString("sexo").equals("M"))
                tag = getString(R.string.intereseted_in_man);
            else
                tag = getString(R.string.intereseted_in_woman);

        } else {
            if (user2.optInt("i_am") == 1 || user2.optInt("i_am") == 3)
                tag = getString(R.string.intereseted_in_man);
            else
                tag = getString(R.string.intereseted_in_woman);
        }

        tag = tag + " " + user2.optString("sites");

        sites.setText(tag);
        sites.setTag(sites);
        sites.setVisibility(View.VISIBLE);
    }


    //////////////////////////////INJECTOR//////////////////////////////////////////////////////////
    private void initializeInjector() {
        // Builds the Dagger component from the application component and the activity module plus
        // a fresh EventModule. onCreate then injects with it.
        this.eventComponent = DaggerEventComponent.builder()
                .applicationComponent(getApplicationComponent())
                .activityModule(getActivityModule())
                .eventModule(new EventModule())
                .build();
    }

    /**
     * Fills the views that depend on user2's flags. With HIDE_BUTTON it sets the fab, the
     * presenter's cheers flag and the heart. Then it builds the common-friends strip and the
     * mutual count. Without COMPLETE it reads getComonFriend2 and a plain "mutual" string; with
     * COMPLETE it reads getComonFriend and a nested "mutual" object. Each call appends rows to the
     * strip and does not clear the rows already there.
     */
    public void updateLinear() {

        if (getIntent().hasExtra(HIDE_BUTTON)) {
            if(this.user2!=null) {
                // The fab is hidden only on event screens whose is_looking_for extra is false.
                // getExtras() is non-null here because HIDE_BUTTON is an extra.
                if (getIntent().hasExtra("from_event")&&!getIntent().getExtras().getBoolean("is_looking_for")){
                    findViewById(R.id.profile_fab_button).setVisibility(View.GONE);
                }
                else {
                    findViewById(R.id.profile_fab_button).setVisibility(View.VISIBLE);
                }
                try {

                    // getBoolean throws when "hasCheers" is missing. The catch then skips the rest
                    // of this block, so the presenter flag and the heart keep their earlier state.
                    if (!this.user2.getBoolean("hasCheers")) {
                        mProfilePresenter.setHasCheers(false);
                    } else {
                        mProfilePresenter.setHasCheers(true);
                    }


                    User current_user = UserService.getCurrentUser(self);

                    // The heart is set up only when user2 has no cheers and either its "i_am"
                    // equals the current user's looking-for value or the screen is an event screen
                    // with is_looking_for true. For example, i_am 1, lookingFor 1 and hasCheers
                    // false show the heart filled from "hasLike".
                    if ((this.user2.optInt("i_am") == current_user.getLookingFor() ||
                            ((getIntent().hasExtra("from_event")&&getIntent().getExtras().getBoolean("is_looking_for"))
                            ))
                            && !this.user2.getBoolean("hasCheers")) {

                        ImageView userHasLike = (ImageView) findViewById(R.id.activity_like_image);
                        // Even when it qualifies, HIDE_BUTTON_SHOT keeps the heart invisible.
                        userHasLike.setVisibility(getIntent().hasExtra(HIDE_BUTTON_SHOT) ? View.INVISIBLE : View.VISIBLE);
                        notifyLikeChanged(this.user2.getBoolean("hasLike"));
                        // Keeping the presenter in step means the like listener's first-time check
                        // sees the same state the heart shows.
                        mProfilePresenter.setCurrentLikeStatus(this.user2.getBoolean("hasLike"));
                    }


                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
        if (!getIntent().hasExtra(COMPLETE)) {
            if (this.user2 != null && this.user2.getComonFriend2() != null &&
                    !this.user2.getComonFriend2().isEmpty()) {

                View linearHor = findViewById(R.id.linearHorizontal);
                View horizontalScrollView = findViewById(R.id.horizontalScrollView);
                linearHor.setVisibility(View.VISIBLE);
                horizontalScrollView.setVisibility(View.VISIBLE);
                // Each friend gets its own inflated row, created without a parent and then added
                // to this horizontal layout in list order.
                LinearLayout line = (LinearLayout) findViewById(R.id.activity_profile_other_linerhorizontal); // find linear in the other xml layout
                for (int i = 0; i < this.user2.getComonFriend2().size(); i++) // use loop to get the info
                {

                    LinearLayout ll2 = (LinearLayout) getLayoutInflater().inflate(R.layout.item_profile_other_common_friends, null); // get the layout you inflate for each common friend


                    TextView textviewdescr = (TextView) ll2.findViewById(R.id.item_profile_other_commom_name);
                    textviewdescr.setText("" + this.user2.getFriendName(i));
                    textviewdescr.setTextColor(getResources().getColor(R.color.activity_main_textview_color_white));
                    SimpleDraweeView imageviewpub = (SimpleDraweeView) ll2.findViewById(R.id.item_profile_other_commom_photo);
                    imageviewpub.setImageURI(Uri.parse(
                            this.user2.getFriendPhoto(i)
                    ));


                    line.addView(ll2);
                }
            } else {
                // With no common friends the strip and its scroller are removed, and the
                // interested button is shown in their place.
                View linearHor = findViewById(R.id.linearHorizontal);
                View horizontalScrollView = findViewById(R.id.horizontalScrollView);
                linearHor.setVisibility(View.GONE);
                horizontalScrollView.setVisibility(View.GONE);

                View interestedButton = findViewById(R.id.item_event_interested_button);
                interestedButton.setVisibility(View.VISIBLE);
            }


            TextView txt = (TextView) findViewById(R.id.item_timeline_facebook_count);


            // The try keeps a null user2 or a missing value from ending the method; any failure is
            // only logged.
            try {
                txt.setText(this.user2.optString("mutual"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (this.user2 != null && this.user2.getComonFriend() != null &&
                    !this.user2.getComonFriend().isEmpty()) {

                View linearHor = findViewById(R.id.linearHorizontal);
                View horizontalScrollView = findViewById(R.id.horizontalScrollView);
                linearHor.setVisibility(View.VISIBLE);
                horizontalScrollView.setVisibility(View.VISIBLE);

                LinearLayout line = (LinearLayout) findViewById(R.id.activity_profile_other_linerhorizontal); // find linear in the other xml layout
                for (int i = 0; i < this.user2.getComonFriend().size(); i++) // use loop to get the info
                {

                    LinearLayout ll2 = (LinearLayout) getLayoutInflater().inflate(R.layout.item_profile_other_common_friends, null); // get the layout you inflate for each common friend


                    TextView textviewdescr = (TextView) ll2.findViewById(R.id.item_profile_other_commom_name);
                    textviewdescr.setText("" + this.user2.getFriendName(i));
                    textviewdescr.setTextColor(getResources().getColor(R.color.activity_main_textview_color_white));
                    SimpleDraweeView imageviewpub = (SimpleDraweeView) ll2.findViewById(R.id.item_profile_other_commom_photo);
                    imageviewpub.setImageURI(Uri.parse(
                            this.user2.getFriendPhoto(i)
                    ));


                    line.addView(ll2);
                }
            } else {
                View linearHor = findViewById(R.id.linearHorizontal);
                View horizontalScrollView = findViewById(R.id.horizontalScrollView);
                linearHor.setVisibility(View.GONE);
                horizontalScrollView.setVisibility(View.GONE);

                View interestedButton = findViewById(R.id.item_event_interested_button);
                interestedButton.setVisibility(View.VISIBLE);
            }


            TextView txt = (TextView) findViewById(R.id.item_timeline_facebook_count);


            try {
                // With COMPLETE, "mutual" is an object that holds its own "mutual" field.
                // getJSONObject throws when it is absent, and the count text is then left
                // unchanged.
                txt.setText(this.user2.getJSONObject("mutual").optString("mutual"));
            } catch (Exception e) {
                e.printStackTrace();
            }


        }


    }

    //////////////////////////////ToolBar///////////////////////////////////////////////////////////
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow returns a result that includes cheers when HIDE_BUTTON is present;
        // otherwise it just finishes and sets no result. Every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (getIntent().hasExtra(HIDE_BUTTON))
                    startActivityResult();
                else {
                    finish();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }


        return false;
    }

    /* Load user */
    public void loadUser(String user, String userFrom) {
        // The progress dialog opened here is hidden in both callbacks below, whatever the outcome.
        ProgressDialogUtil.showProgressDialog(this, getResources().getString(R.string.load_data));

        JsonArrayHttpCallBack httpCallBack = new JsonArrayHttpCallBack() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                ProgressDialogUtil.hideProgressDialog();
            }

            @Override
            public void onSuccess(JSONArray array) {

                // The callback may arrive off the main thread, so all view work is posted to the
                // UI thread.
                runOnUiThread(() -> {

                    try {


                        // The user is the first element of the response array. An empty array
                        // makes getJSONObject throw, which the catch below logs, and the dialog is
                        // still hidden.
                        User userR = new User(array.getJSONObject(0));
                        // The response replaces user2 only when USER_FROM is present. Event
                        // screens then rerun updateSites, since onCreate ran it while user2 was
                        // still null.
                        if (getIntent().hasExtra(USER_FROM)) {
                            user2 = new User(array.getJSONObject(0));
                            if (getIntent().hasExtra("from_event")) {
                                updateSites();
                            }
                        }


                        // The pager and text fields are filled from the response user userR, not
                        // from user2.
                        updateProfile(userR);


                        // The shot branch runs with COMPLETE or with is_looking_for true; any
                        // other screen only refreshes the linear views.
                        if (getIntent().hasExtra(COMPLETE) || getIntent().getExtras().getBoolean("is_looking_for")) {

                            // Event or is_looking_for screens keep the current user2 and take
                            // likeState from it. Others rebuild user2 from the COMPLETE JSON,
                            // which drops the response copy set above.
                            if (getIntent().hasExtra("from_event") || getIntent().getExtras().getBoolean("is_looking_for")) {
                                likeState = user2.optBoolean("hasLike");
                            } else {
                                user2 = new User(new JSONObject(getIntent().getStringExtra(COMPLETE)));
                            }
                            updateLinear();

                            User current_user = UserService.getCurrentUser(self);
                            boolean successHasCheers;


                            // Integer.parseInt throws when the current user's "shots" is not
                            // numeric. The outer catch then skips the rest, so no shot listener is
                            // set.
                            int shots = Integer.parseInt(current_user.optString("shots"));
                            boolean hasCheers = user2.optBoolean("hasCheers");

                            // Event screens with is_looking_for test the "cheers" string against
                            // "1". Others test the "estado" of the first "shot" entry, and an
                            // empty array counts as no cheers.
                            if (getIntent().hasExtra("from_event") && getIntent().getExtras().getBoolean("is_looking_for")) {
                                successHasCheers = user2.getString("cheers").equals("1");
                            } else {

                                JSONArray shotRequests = user2.getJSONArray("shot");

                                if (shotRequests.length() > 0) {
                                    successHasCheers = shotRequests.getJSONObject(0).getString("estado").equals("1") ? true : false;
                                } else {
                                    successHasCheers = false;
                                }
                            }

                            ImageView chat_shot = (ImageView) findViewById(R.id.activity_insidebar_shot_image);
                            // Either source of cheers is enough. For example, "hasCheers" false
                            // with the first "estado" equal to "1" gives true, and the click then
                            // opens the chat.
                            final boolean finalHasCheers = (successHasCheers || hasCheers) ? true : false;
                            Log.d("##SHOT INFO###", "finalHasCheers = " + finalHasCheers + " shots: " + shots);
                            chat_shot.setOnClickListener(view -> {
                                try {
                                    // Once a first shot is recorded, or cheers exist, or no shots
                                    // remain: zero shots without cheers shows the no-shots dialog,
                                    // cheers open the chat, and anything else sends a shot.
                                    // Otherwise the first-shot dialog appears with the count left
                                    // after this shot, and the shot is sent. For example, an empty
                                    // getFIRSTSHOT value, 3 shots and no cheers show the dialog
                                    // with 2.
                                    if (!ShotService.getFIRSTSHOT(self).equals("") || finalHasCheers || shots == 0) {
                                        if (shots == 0 && !finalHasCheers)
                                            ProgressDialogUtil.showDialogNoShotsLeft(self);
                                        else if (finalHasCheers) {

                                            String userSender = UserService.getCurrentUser(self).optString("id");
                                            String userToChat = user2.getString("id");
                                            String userToChatName = user2.getName(getApplicationContext());
                                            // Event screens with is_looking_for take the picture
                                            // from the first "fotos" entry's "foto"; all others
                                            // use "picture".
                                            String userToPicture = getIntent().hasExtra("from_event") && getIntent().getExtras().getBoolean("is_looking_for") ?
                                                    user2.getJSONArray("fotos").getJSONObject(0).getString("foto") : user2.getString("picture");
                                            openChatHistory(userSender, userToChat, userToChatName, userToPicture);
                                        } else {
                                            if (getIntent().hasExtra(COMPLETE)) {
                                                try {
                                                    complete = true;

                                                    // With COMPLETE, user2 is re-read from the caller's
                                                    // JSON right before sending, so the shot goes to
                                                    // that copy. Both listeners are empty, so the
                                                    // outcome changes nothing on screen.
                                                    user2 = new User(new JSONObject(getIntent().getStringExtra(COMPLETE)));
                                                    ShotService.sendshotComplete(self, user2, true, new TxListener() {
                                                        @Override
                                                        public void onSuccess() {
                                                        }

                                                        @Override
                                                        public void onError(Exception e) {
                                                        }
                                                    });

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                ShotService.sendshotComplete(self, user2, true, new TxListener() {
                                                    @Override
                                                    public void onSuccess() {
                                                    }

                                                    @Override
                                                    public void onError(Exception e) {
                                                    }
                                                });

                                            }
                                        }
                                    } else {
                                        // shots - 1 is the count that remains after the shot sent
                                        // on the next line.
                                        ProgressDialogUtil.showDialogFirstShot(self, shots - 1);
                                        ShotService.sendshotComplete(self, user2, true, new TxListener() {
                                            @Override
                                            public void onSuccess() {
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            });

                        } else {
                            updateLinear();
                        }

                        // The shot-sent state is refreshed before the button look is chosen. Event
                        // screens with is_looking_for use the event form; all others pass the
                        // current user's id.
                        if (getIntent().hasExtra("from_event") && getIntent().getExtras().getBoolean("is_looking_for")) {
                            user2.updateShotSendFromEvent();
                        } else {
                            user2.updateShotSend(UserService.getCurrentUser(self).optString("id"));
                        }
                        // With cheers the button always shows the chat background; otherwise
                        // ShotService picks the image from user2.
                        if (user2.optBoolean("hasCheers")) {
                            final ImageView btnChat = (ImageView) findViewById(R.id.activity_insidebar_shot_image);
                            btnChat.setBackgroundResource(R.drawable.button_send_chat);
                        } else
                            ShotService.updateImageButton(self, user2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Runs after the try, so the dialog closes even when parsing or view work
                    // failed.
                    ProgressDialogUtil.hideProgressDialog();


                });
            }

        };
        // The callback above goes to one of two lookups, chosen by whether a source was given.
        if (!userFrom.equals(""))
            UserService.getUserChatData(user, userFrom, httpCallBack);
        else
            UserService.getInBackground(user, httpCallBack);
    }

    /**
     * With COMPLETE this works on a local user built from the extra, and the field user2 is left
     * unchanged. Without COMPLETE, on screens that are not event screens, it turns the shot button
     * into a chat button. loadUser's shot branch sets its listener after this call, and
     * setOnClickListener replaces, so that later listener is the one that stays.
     */
    public void updateImage(Activity activity, User userR) {
        try {
            if (activity.getIntent().hasExtra(COMPLETE)) {
                try {

                    User user2 = new User(new JSONObject(activity.getIntent().getStringExtra(COMPLETE)));
                    user2.updateShotSend(UserService.getCurrentUser(activity).optString("id"));
                    String id = user2.optString("id");
                    ShotService.updateImageButton(activity, user2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (!getIntent().hasExtra("from_event")) {

                    final String id = activity.getIntent().getStringExtra("userID");
                    final ImageView btnChat = (ImageView) activity.findViewById(R.id.activity_insidebar_shot_image);
                    btnChat.setImageResource(R.drawable.button_send_chat);
                    btnChat.setOnClickListener((View v) -> {
                        // user2 is read when the click happens, not when the listener is set;
                        // while it is null the click does nothing.
                        if (user2 != null) {
                            User current_user = UserService.getCurrentUser(activity);
                            String userSender = current_user.optString("id");
                            String userToChat = null;
                            try {
                                userToChat = user2.getString("id");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String userToChatName = null;
                            try {
                                userToChatName = user2.getName(getApplicationContext());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The picture falls back from "picture" to the first "fotos" entry. If
                            // both fail it stays empty. A failed id or name lookup leaves that
                            // value null, and the chat still opens.
                            String userToPicture = "";
                            try {
                                userToPicture = user2.getString("picture");
                            } catch (Exception e) {
                                e.printStackTrace();
                                try {
                                    userToPicture = user2.getJSONArray("fotos").getJSONObject(0).getString("foto");
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }

                            openChatHistory(userSender, userToChat, userToChatName, userToPicture);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The pager adapter is built from the user's photo list, then the indicator is bound to the
     * pager. A failure in that block is logged, and the text fields below are still filled.
     */
    final void updateProfile(User pUser) {
        try {
            viewPager = (ViewPager) findViewById(R.id.item_profile_viewpager);
            adapter = new CustomSwipeAdapterProfile(this, pUser.getPhotoStringList());
            viewPager.setAdapter(adapter);
            CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
            mIndicator.setViewPager(viewPager);
            updateImage(self, pUser);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.addTextViewText(R.id.item_profile_textview_nameage, pUser.getName(getApplicationContext()));
        // "trabajo" is shown when present; otherwise "universidad" is used. Each is decoded with
        // TypefaceUtil, and the raw text is shown when decoding throws. When both are empty the
        // field keeps its layout text.
        if (!pUser.optString("trabajo").equals("")) {
            try {
                this.addTextViewText(R.id.item_profile_textview_empleo, TypefaceUtil.decodeMessage(pUser.optString("trabajo")));
            } catch (Exception e) {
                e.printStackTrace();
                this.addTextViewText(R.id.item_profile_textview_empleo, pUser.optString("trabajo"));
            }
        } else {
            if (!pUser.optString("universidad").equals("")) {
                try {
                    this.addTextViewText(R.id.item_profile_textview_empleo, TypefaceUtil.decodeMessage(pUser.optString("universidad")));
                } catch (Exception e) {
                    e.printStackTrace();
                    this.addTextViewText(R.id.item_profile_textview_empleo, pUser.optString("universidad"));
                }
            }
        }
        // The bio view is made visible only when "bio" has content; the same raw-text fallback
        // applies.
        if (!pUser.optString("bio").equals("")) {
            try {
                this.addTextViewText(R.id.item_profile_textview_bio, TypefaceUtil.decodeMessage(pUser.optString("bio")));
            } catch (Exception e) {
                e.printStackTrace();
                this.addTextViewText(R.id.item_profile_textview_bio, pUser.optString("bio"));
            }
            findViewById(R.id.item_profile_textview_bio).setVisibility(View.VISIBLE);
        }
    }

    private void addTextViewText(int id, String text) {
        TextView textView = (TextView) findViewById(id);

        textView.setText(text);
    }


    @Override
    public void notifyLikeChanged(boolean hasLike) {
        // The like handed back to the caller follows the one shown, also when the presenter undoes
        // a failed toggle.
        likeState = hasLike;
        ImageView imageView = (ImageView) ProfileOther.this.findViewById(R.id.activity_like_image);

        if (hasLike)
            imageView.setImageResource(R.drawable.dialog_heart);
        else
            imageView.setImageResource(R.drawable.ic_big_heart_inactive);
    }

    /**
     * The two-argument form does nothing in this screen; only the one-argument form updates the
     * heart.
     */
    @Override
    public void notifyLikeChanged(boolean hasLike, ImageView imageView) {
    }

    /**
     * Passes the current user's "codigo_usuario" to the invite screen under the "codigo" key.
     */
    public void inviteFriends(View view) {
        User current = UserService.getCurrentUser(self);
        Intent intent = new Intent(self, InviteFriend.class);
        intent.putExtra("codigo", current.optString("codigo_usuario"));
        startActivity(intent);
    }

    @Override
    public void showSpinner() {

    }

    @Override
    public void hideSpinner() {

    }

    /**
     * The same fixed English message is shown whatever the error; the details only go to the log.
     */
    @Override
    public void showErrorModal(Throwable error) {
        error.printStackTrace();
        DialogUtils.showMessageDialog(this, "ERROR", "Network error, please try again later");
    }


    /**
     * Bouncy Animation when you like a photo.
     */
    private void animatePhotoLike() {
        View background = findViewById(R.id.like_background);
        ImageView imageView = (ImageView) findViewById(R.id.like_background_image);
        background.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);

        // The start values are reset on each call, so every like plays from the small size, even
        // after an earlier run left the views scaled to zero.
        background.setScaleY(0.1f);
        background.setScaleX(0.1f);
        background.setAlpha(1f);
        imageView.setScaleY(0.1f);
        imageView.setScaleX(0.1f);

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator bgScaleYAnim = ObjectAnimator.ofFloat(background, "scaleY", 0.1f, 1f);
        bgScaleYAnim.setDuration(200);
        bgScaleYAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
        ObjectAnimator bgScaleXAnim = ObjectAnimator.ofFloat(background, "scaleX", 0.1f, 1f);
        bgScaleXAnim.setDuration(200);
        bgScaleXAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
        ObjectAnimator bgAlphaAnim = ObjectAnimator.ofFloat(background, "alpha", 1f, 0f);
        bgAlphaAnim.setDuration(200);
        bgAlphaAnim.setStartDelay(150);
        bgAlphaAnim.setInterpolator(DECCELERATE_INTERPOLATOR);

        ObjectAnimator imgScaleUpYAnim = ObjectAnimator.ofFloat(imageView, "scaleY", 0.1f, 1f);
        imgScaleUpYAnim.setDuration(300);
        imgScaleUpYAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
        ObjectAnimator imgScaleUpXAnim = ObjectAnimator.ofFloat(imageView, "scaleX", 0.1f, 1f);
        imgScaleUpXAnim.setDuration(300);
        imgScaleUpXAnim.setInterpolator(DECCELERATE_INTERPOLATOR);

        ObjectAnimator imgScaleDownYAnim = ObjectAnimator.ofFloat(imageView, "scaleY", 1f, 0f);
        imgScaleDownYAnim.setDuration(300);
        imgScaleDownYAnim.setInterpolator(ACCELERATE_INTERPOLATOR);
        ObjectAnimator imgScaleDownXAnim = ObjectAnimator.ofFloat(imageView, "scaleX", 1f, 0f);
        imgScaleDownXAnim.setDuration(300);
        imgScaleDownXAnim.setInterpolator(ACCELERATE_INTERPOLATOR);

        // The background grows from 0.1 to 1 over 200 ms while fading between 150 ms and 350 ms,
        // and the heart grows over 300 ms. The shrink from 1 to 0 starts after the Y growth ends,
        // so a run lasts about 600 ms. Both views stay VISIBLE, but end faded or at zero scale.
        animatorSet.playTogether(bgScaleYAnim, bgScaleXAnim, bgAlphaAnim, imgScaleUpYAnim, imgScaleUpXAnim);
        animatorSet.play(imgScaleDownYAnim).with(imgScaleDownXAnim).after(imgScaleUpYAnim);


        animatorSet.start();
    }


    /**
     * Result used by the up arrow on HIDE_BUTTON screens. A missing POSITION becomes -1 here, and
     * the cheers flag comes from the presenter.
     */
    public void startActivityResult() {
        Intent it = new Intent();
        boolean hasLike = likeState;
        boolean hasCheers = mProfilePresenter.getHasCheers();
        int fromPosition = getIntent().getIntExtra(POSITION, -1);
        it.putExtra(POSITION, fromPosition);
        it.putExtra(LIKE_STATE, hasLike);
        it.putExtra(HAS_CHEERS, hasCheers);
        it.putExtra(USER_ID, id);

        setResult(RESULT_OK, it);
        finish();


    }


    /**
     * When you want to send a chat message you have to call this method.
     *
     * @param p_users - The String ID of the user from is sending the message.
     * @param s_users - The String ID of the user from is receiving the message.
     */
    final void openChatHistory(String p_users, String s_users, String userToChatName, String userToChatPicture) {
        // The receiving screen gets the sender as "user_p", the receiver as "user_s", and the name
        // and picture for its header.
        Intent openChatHistory = new Intent(self, ChatHistory.class);
        openChatHistory.putExtra("user_p", p_users);
        openChatHistory.putExtra("user_s", s_users);
        openChatHistory.putExtra("USERNAME", userToChatName);
        openChatHistory.putExtra("image", userToChatPicture);
        startActivity(openChatHistory);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////  BACK   /////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////


    @Override
    public void onBackPressed() {
        // The result is set before super finishes the screen, so it reaches the caller.
        finishActivityWithResult();
        super.onBackPressed();

    }

    /**
     * The back key down already sets the result, without cheers, and finishes the screen before
     * the superclass sees the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finishActivityWithResult();
            return false;
        }
        // If it isn't the Back button, bubble up to the default system behavior.
        return super.onKeyDown(keyCode, event);
    }

    public void finishActivityWithResult() {
        Intent it = new Intent();
        // Unlike startActivityResult, a missing position defaults to 0 here, and no cheers state
        // is returned.
        int fromPosition = getIntent().getIntExtra(POSITION, 0);

        it.putExtra(POSITION, fromPosition);
        it.putExtra(LIKE_STATE, likeState);
        it.putExtra(USER_ID, id);

        setResult(RESULT_OK, it);
        finish();
    }


    public void showOptionReport() {
        // This activity is passed as both the host and the listener, so the chosen option comes
        // back to clickReport or clickBlock.
        ProgressDialogUtil.showOptionsReportUser(this, this);
    }

    @Override
    public void clickReport() {
        // Only the shown user's id goes to the report screen; this screen stays open underneath.
        Intent intent = new Intent(getApplicationContext(), ReportUserActivity.class);
        intent.putExtra("user_id_reported", id);
        startActivity(intent);
    }

    @Override
    public void clickBlock() {
        // On success the blocked user is removed from InsideBarService's data. Then, on the UI
        // thread, the list is flagged for refresh and the dialog is hidden. onBackPressed closes
        // the screen with the usual result. On failure the dialog is hidden and an error dialog is
        // shown on the UI thread.
        ProgressDialogUtil.showProgressDialog(self, self.getString(R.string.load_data));
        UserService.blockUser(UserService.getCurrentUser(this).optString("id"), id, new TxListener() {
            @Override
            public void onSuccess() {
                //Remove the reported user
                InsideBarService.getInstance().removeUserReported(self, id);

                runOnUiThread(() -> {
                    //Refresh user list
                    InsideBarService.getInstance().setUpdateAdapter(true);
                    ProgressDialogUtil.hideProgressDialog();
                    //kill activity
                    onBackPressed();
                });

            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                ProgressDialogUtil.hideProgressDialog();
                runOnUiThread(() -> DialogUtils.showErrorDialog(self, self.getString(R.string.general_error_internet)));
            }
        });
    }

    /**
     * Ignored while user2 is null. The toggle is local first: likeState flips, the animation plays
     * only when the user becomes liked, and the heart is redrawn. Only event or like-notification
     * screens tell the presenter, using the USER_ID extra and the current user's id, and update
     * InsideBarService. On other screens the new state only travels back in the result. For
     * example, false becomes true, which animates and shows dialog_heart.
     */
    private void onClickLike() {
        if (user2 != null) {
            userToID = user2.optString("id");
            likeState = !likeState;

            if (likeState)
                animatePhotoLike();
            notifyLikeChanged(likeState);
            if (getIntent().hasExtra(FROM_EVENT) || getIntent().hasExtra(FROM_NOTICATION_LIKE)) {
                mProfilePresenter.changeLikeState(getIntent().getStringExtra(USER_ID),
                        UserService.getCurrentUser(self).optString("id"));
                InsideBarService.getInstance().updateInfoUser2(self, userToID, false, likeState);
                InsideBarService.getInstance().setUpdateAdapter(true);
            }

        }

    }
}
