/*
 * Shows the signed-in user's profile screen: a photo pager, name and age, the stored "cheers"
 * value, and editable job, university and bio fields. On creation it asks the Facebook Graph API
 * for the user's data. If data arrives, updateInProcess merges age, first employer, first school,
 * token and location into the stored user, saves it, and then calls updateProfile to fill the
 * fields; if no data arrives, the fields are filled straight from the stored user. updateProfile
 * records the shown texts as baselines, and onStop compares the fields against them to send only
 * the changed keys. The bio is also sent as soon as the keyboard's done action is pressed.
 */
package com.app.cingle.activity.profile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.cingle.R;
import com.app.cingle.adapter.CustomSwipeAdapterProfile;
import com.app.cingle.domain.User;
import com.app.cingle.service.LocationService;
import com.app.cingle.service.UserService;
import com.app.cingle.util.CirclePageIndicator;
import com.app.cingle.util.ProgressDialogUtil;
import com.app.cingle.util.TxListener;
import com.app.cingle.util.TypefaceUtil;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import droidbox.util.DialogUtils;
import droidbox.util.KeyboardUtils;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends AppCompatActivity {

    ViewPager viewPagerProfile;
    CustomSwipeAdapterProfile adapterViewPagerProfile;
    /**
     * Reference to the activity, used inside anonymous listeners and lambdas where a Context is
     * needed.
     */
    Profile self;
    /**
     * Facebook token read in onCreate for the Graph request, and read again in updateInProcess to
     * store its token string on the user.
     */
    AccessToken accessToken;
    EditText etJob;
    EditText etUni;
    EditText editAboutMe;
    /**
     * Baselines written by updateProfile, and for the bio by the done handler. onStop saves a
     * field only when its current text differs from its baseline.
     */
    String initialjob="";
    String initialUniversity="";
    String initialBio="";

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        self = this;

        viewPagerProfile = (ViewPager) findViewById(R.id.item_profile_viewpager);

        // fill viewpager
        adapterViewPagerProfile = new CustomSwipeAdapterProfile(self,UserService.getCurrentUser(self).getPhotoStringList());
        // The pager gets the photo list of the current user once, here; onResume only asks the
        // adapter to redraw.
        viewPagerProfile.setAdapter(adapterViewPagerProfile);

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPagerProfile);

        //Set appbarlayout as a square of the screen width
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        Display display = getWindowManager().getDefaultDisplay();
        // The height is set to the display width in pixels, so the header is square: a 1080 px
        // wide screen gives a header 1080 px tall.
        appBarLayout.getLayoutParams().height =display.getWidth();

        // set toolbar
        setSupportActionBar((Toolbar) findViewById(R.id.item_profile_toolbar));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

        etJob = (EditText) findViewById(R.id.item_profile_textview_empleo);
        etUni = (EditText) findViewById(R.id.item_profile_textview_puesto);
        editAboutMe=(EditText)findViewById(R.id.profile_edittext_about_me);

        // keep the parent from stealing scroll gestures while touching the bio field
        editAboutMe.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (view.getId() ==R.id.profile_edittext_about_me) {
                    // Every touch on the bio field, including the first down event, stops the
                    // scrolling parent from intercepting, so the field can scroll its own lines.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    // Masking with ACTION_MASK strips the pointer-index bits before the action is
                    // compared.
                    switch (event.getAction() & MotionEvent.ACTION_MASK){
                        case MotionEvent.ACTION_UP:
                            // Lifting the finger hands scroll gestures back to the parent.
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                // Returning false lets the EditText still handle the touch itself, for example to
                // place the cursor.
                return false;
            }
        });
         // With wrapping on and at most three lines visible, a longer bio scrolls inside the
         // field, which is why the touch listener above is needed.
         editAboutMe.setHorizontallyScrolling(false);
         editAboutMe.setMaxLines(3);
        editAboutMe.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action is handled and consumed by returning true; any other action
                // returns false and gets default handling.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    KeyboardUtils.hideSoftKeyboard(self);
                    editAboutMe.clearFocus();
                    ProgressDialogUtil.showProgressDialog(self,getResources().getString(R.string.update_data));
                    JSONObject userData = new JSONObject();
                    try {



                        // Reads the same view as editAboutMe through its emoji subtype and encodes
                        // it for storage. If encoding throws, userData stays empty and the empty
                        // object is still sent below.
                        String AboutMe = TypefaceUtil.encodeMessage(((EmojiconEditText) findViewById(R.id.profile_edittext_about_me)).getText().toString());

                        userData.put("bio",AboutMe);
                        // The baseline moves before the server answers, so onStop will not send
                        // this bio again even if this update fails.
                        initialBio=editAboutMe.getText().toString();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    // Only the "bio" key is sent here; job and university wait for onStop.
                    UserService.getCurrentUser(self).updateUser(userData, new TxListener() {
                        @Override
                        public void onSuccess() {
                            // Switches to the UI thread because the dialog and the edit text are
                            // touched inside the callback.
                            runOnUiThread(() -> {
                                ProgressDialogUtil.hideProgressDialog();
                                try {

                            // On success the local user also gets the trimmed, encoded bio, so a
                            // later updateProfile shows what was saved.
                            UserService.getCurrentUser(self).put("bio",TypefaceUtil.encodeMessage(editAboutMe.getText().toString().trim()));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        }

                        @Override
                        public void onError(Exception e) {

                            Profile.this.runOnUiThread(() -> {
                                ProgressDialogUtil.hideProgressDialog();
                                DialogUtils.showErrorDialog(self, self.getString(R.string.general_error_internet));
                            });

                        }
                    });


                    return true;
                }
                return false;
            }
        });

        getSupportActionBar().setTitle(getResources().getString(R.string.tittle_profile));
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar);
        //colapsing collapsingToolbarLayout
        collapsingToolbarLayout.setExpandedTitleColor(ContextCompat.getColor(self,R.color.facebook_color));
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);

        // This dialog is hidden in the saveInBackground callbacks in updateInProcess, or at once
        // when Facebook gives no data.
        ProgressDialogUtil.showProgressDialog(this, getResources().getString(R.string.update_data));

        accessToken = AccessToken.getCurrentAccessToken();
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                (object, response) -> {
                    // Only a non-null Graph result triggers the merge and save. Otherwise the
                    // fields are filled from the stored user as they are.
                    if (object != null) {
                        // Merges Graph data into the stored user and saves it; its callbacks hide
                        // the dialog and fill the fields.
                        updateInProcess(object, response);
                    } else {
                        ProgressDialogUtil.hideProgressDialog();
                        updateProfile();
                    }
                });
        Bundle parameters = new Bundle();
        // Of these fields, updateInProcess reads only birthday, work and education.
        parameters.putString("fields", "id,name,email,picture,first_name, last_name,work,education,gender,age_range,birthday");
        request.setParameters(parameters);
        // The request runs asynchronously. Until its callback fires, the fields and baselines keep
        // their layout defaults.
        request.executeAsync();

        // Attaches the emoji keyboard to the bio field, toggled by the emoji_btn2 image, with
        // rootLinearLayout as the root view.
        EmojIconActions emojIcon = new EmojIconActions(this, findViewById(R.id.rootLinearLayout), ((EmojiconEditText) findViewById(R.id.profile_edittext_about_me)), ((ImageView)findViewById(R.id.emoji_btn2)));
        emojIcon.ShowEmojIcon();
    }

    @Override
    protected void onResume(){
        //Re-draw viewpager if changes...
        if (adapterViewPagerProfile != null){
            // Redraws the pager when the screen comes back, for example from the photo editor
            // opened by the edit action.
            adapterViewPagerProfile.notifyDataSetChanged();
        }
        super.onResume();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.profile, menu);
        // The edit item uses a custom action view, so its clicks reach this FrameLayout listener
        // instead of onOptionsItemSelected.
        FrameLayout fly = (FrameLayout)menu.findItem(R.id.action_edit).getActionView();
        fly.setOnClickListener(view -> startActivity(new Intent(self,com.app.cingle.activity.profile.ProfileEditPhoto.class)));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // No item is handled here; false is returned for every item.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    public void finish(){
        super.finish();
    }


    @Override
    protected void onStop() {
        //update data
         if(!etJob.getText().toString().equals(initialjob) || !etUni.getText().toString().equals(initialUniversity)||!editAboutMe.getText().toString().equals(initialBio)){
             // A screen that is leaving saves without a dialog over its closing window.
             if (!isFinishing()) {
                 ProgressDialogUtil.showProgressDialog(self, getResources().getString(R.string.update_data));
             }
             // The payload holds only changed keys: if just the job was edited, it becomes
             // {"trabajo": encoded job}.
             JSONObject userData = new JSONObject();
             if(!editAboutMe.getText().toString().equals(initialBio)){
                 try{
                     userData.put("bio",TypefaceUtil.encodeMessage(editAboutMe.getText().toString()));
                 }
                 catch(Exception e){
                     // If encoding the bio throws, the raw text is sent instead; job and
                     // university below use the same fallback.
                     e.printStackTrace();
                     try {
                         userData.put("bio", editAboutMe.getText().toString());
                     } catch (JSONException ex) {
                         ex.printStackTrace();
                     }
                 }
             }
             if(!etJob.getText().toString().equals(initialjob)){
                 try{
                     userData.put("trabajo",TypefaceUtil.encodeMessage(etJob.getText().toString()));
                 }
                 catch(Exception e){
                     e.printStackTrace();
                     try {
                         userData.put("trabajo", etJob.getText().toString());
                     } catch (JSONException ex) {
                         ex.printStackTrace();
                     }
                 }
             }
             if(!etUni.getText().toString().equals(initialUniversity)){
                 try{
                     userData.put("universidad",TypefaceUtil.encodeMessage(etUni.getText().toString()));
                 }
                 catch(Exception e){
                     e.printStackTrace();
                     try {
                         userData.put("universidad", etUni.getText().toString());
                     } catch (JSONException ex) {
                         ex.printStackTrace();
                     }
                 }
             }

             // The request is started before super.onStop, and its callbacks post back to the UI
             // thread of this activity.
             UserService.getCurrentUser(self).updateUser(userData, new TxListener() {
                 @Override
                 public void onSuccess() {
                     runOnUiThread(() -> {
                         ProgressDialogUtil.hideProgressDialog();
                         try {
                             // On success all three values are written locally, trimmed and
                             // encoded, including fields that were not changed.
                             UserService.getCurrentUser(self).put("bio", TypefaceUtil.encodeMessage(editAboutMe.getText().toString().trim()));
                             UserService.getCurrentUser(self).put("trabajo",TypefaceUtil.encodeMessage(etJob.getText().toString().trim()));
                             UserService.getCurrentUser(self).put("universidad",TypefaceUtil.encodeMessage(etUni.getText().toString().trim()));
                         } catch (Exception e) {
                             e.printStackTrace();
                         }
                     });
                 }

                 @Override
                 public void onError(Exception e) {

                     Profile.this.runOnUiThread(() -> {
                         ProgressDialogUtil.hideProgressDialog();
                         DialogUtils.showErrorDialog(self, self.getString(R.string.general_error_internet));
                     });

                 }
             });
         }


        super.onStop();

    }


    private void updateProfile(){

        User user = UserService.getCurrentUser(self);
        // Shown as name, comma, stored age, for example "Ana, 25".
        addTextViewText(R.id.item_profile_textview_nameage, user.getName(getApplicationContext()) + ", " + user.optString("edad"));
        addTextViewText(R.id.item_profile_textview_cheers_number, user.optString("cheers"));

        try{
        // Stored values are encoded. If decoding throws, the raw stored text is shown and used as
        // the baseline, so the baseline always matches what the field displays.
        initialjob=TypefaceUtil.decodeMessage(user.optString("trabajo"));
        addTextEditText(R.id.item_profile_textview_empleo, initialjob);
        }catch(Exception e){
            e.printStackTrace();
        initialjob=user.optString("trabajo");
        addTextEditText(R.id.item_profile_textview_empleo, initialjob);
        }

        try{
        initialUniversity=TypefaceUtil.decodeMessage(user.optString("universidad"));
        addTextEditText(R.id.item_profile_textview_puesto, initialUniversity);
        }catch(Exception e){
            e.printStackTrace();
            initialUniversity=user.optString("universidad");
            addTextEditText(R.id.item_profile_textview_puesto, initialUniversity);
        }

        try {
            // The bio follows the same decode-or-raw rule and also sets initialBio.
            String aboutMe = TypefaceUtil.decodeMessage(user.optString("bio"));
            editAboutMe.setText(aboutMe);
            initialBio=aboutMe;

        }
        catch(Exception e){
            e.printStackTrace();
            editAboutMe.setText(user.optString("bio"));
            initialBio=user.optString("bio");
        }
        // Puts the cursor at the end of the bio so typing appends to it.
        editAboutMe.setSelection(editAboutMe.getText().length());

 }

    /**
     * Looks up a TextView by id and sets its text.
     */
    private void addTextViewText(int id, String text){
        TextView tv = (TextView)findViewById(id);
        tv.setText(text);
    }

    private void addTextEditText(int id, String text){
        EditText et = (EditText)findViewById(id);
        et.setText(text);
    }

    public void updateInProcess(JSONObject user, GraphResponse response){

        try {
            User user_server = UserService.getCurrentUser(self);

            // Update user data
            user_server.put("fbDeviceToken", accessToken.getToken());
            // Asks the location service for its last location before reading it. If loc is null,
            // the coordinate block below throws and both coordinates are skipped.
            LocationService.getInstance(self).getLastLocation();
            Location loc = LocationService.getInstance(self).getLocation();
            // birthday
            try {
                // Age is derived from the Graph birthday and stored as a string; if that fails,
                // the stored age is kept.
                user_server.put("edad",""+ User.getAge(user.optString("birthday")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // work
            try {
                // Takes only the first work entry's employer name: for work
                // [{"employer":{"name":"X"}}] it stores encoded "X". If work is missing, the
                // lookup throws and the stored job is kept.
                user_server.put("trabajo", TypefaceUtil.encodeMessage(user.getJSONArray("work").getJSONObject(0).getJSONObject("employer").optString("name")));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // education
            try {
                // Uses the same first-entry rule with the school name under education.
                user_server.put("universidad", TypefaceUtil.encodeMessage(user.getJSONArray("education").getJSONObject(0).getJSONObject("school").optString("name")));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Coordinates are stored as strings.
                user_server.put("latitude", ""+loc.getLatitude());
                user_server.put("longitude", ""+loc.getLongitude());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both callbacks hide the dialog and call updateProfile, so the fields are filled
            // whether the save succeeds or not. On error the fields still show the values merged
            // into the local user above.
            user_server.saveInBackground(new TxListener() {
                @Override
                public void onSuccess() {
                    Profile.this.runOnUiThread(() -> {
                        ProgressDialogUtil.hideProgressDialog();
                        updateProfile();
                    });
                }

                @Override
                public void onError(Exception error) {
                    error.printStackTrace();
                    Profile.this.runOnUiThread(() -> {

                        ProgressDialogUtil.hideProgressDialog();
                        updateProfile();

                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
