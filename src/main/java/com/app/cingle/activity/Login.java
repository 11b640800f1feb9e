/*
 * Runs the launch screen: an onboarding pager over a looping background video, a Facebook login
 * button and a terms link. A successful Facebook login starts a Graph "me" request. sigInProcess
 * copies its fields into a User, which signInBackground posts to the server. The reply goes to
 * refreshUserAfterLogin, which stores it as the current user and hands its onboarding_completed
 * value to checkGooglePayment. That method sets up in-app billing and queries the inventory;
 * mGotInventoryListener then syncs the stored VIP flag and routes to Home or FirstTime, and a
 * failed billing setup routes the same way without the VIP check.
 */
package com.app.cingle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.cingle.R;
import com.app.cingle.activity.profile.ProfileEditPhoto;
import com.app.cingle.adapter.OnBoardingSwipeAdapter;
import com.app.cingle.domain.User;
import com.app.cingle.pay.IabBroadcastReceiver;
import com.app.cingle.pay.IabHelper;
import com.app.cingle.pay.IabResult;
import com.app.cingle.pay.Inventory;
import com.app.cingle.pay.Purchase;
import com.app.cingle.service.HttpService;
import com.app.cingle.service.LocationService;
import com.app.cingle.service.UserService;
import com.app.cingle.util.CirclePageIndicator;
import com.app.cingle.util.FirstTimeControler;
import com.app.cingle.util.JsonArrayHttpCallBack;
import com.app.cingle.util.ProgressDialogUtil;
import com.app.cingle.util.TxListener;
import com.app.cingle.util.TypefaceUtil;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.yqritc.scalablevideoview.ScalableVideoView;

import droidbox.util.DialogUtils;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class Login extends Activity implements IabBroadcastReceiver.IabBroadcastListener {
    /**
     * Product id looked up in the queried inventory to decide the VIP subscription state.
     */
    static final String SKU_CINGLE_VIP = "cingle_vip";
    /**
     * Set by the first back press and cleared 2000 ms later by a posted Runnable, so only a second
     * press inside that window closes the screen.
     */
    boolean doubleBackToExitPressedOnce = false;
    boolean facebookGenderIsEmpty = false;
    boolean isFirstTime = false;
    boolean isOnboardingCompleted = false;

    public static final String SHOW_HOME = "com.app.cingle.home";
    static final String TAG = "Splash";
    /**
     * Both flags are rewritten on every successful inventory query; nothing else in this class
     * changes them.
     */
    boolean mSubscribedToCingleVip = false;
    boolean mAutoRenewEnabled = false;
    IabHelper mHelper;
    IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Runs after each inventory query, whether started by checkGooglePayment or by
     * receivedBroadcast. It returns early when onDestroy has already cleared mHelper, and on a
     * failed query it only logs through complain, so no navigation happens in that case.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            if (mHelper == null) return;
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }
            Log.d(TAG, "Query inventory was successful.");
            Purchase vipPurchased = inventory.getPurchase(SKU_CINGLE_VIP);
            if (vipPurchased != null && vipPurchased.isAutoRenewing()) {
                mAutoRenewEnabled = true;
            } else {
                mAutoRenewEnabled = false;
            }
            // Counts as subscribed only when a purchase exists, verifyDeveloperPayload accepts it
            // and its purchase state is 0; a missing purchase gives false.
            mSubscribedToCingleVip = (vipPurchased != null &&
                    verifyDeveloperPayload(vipPurchased) && vipPurchased.getPurchaseState() == 0);
            Log.d(TAG, "User " + (mSubscribedToCingleVip ? "HAS" : "DOES NOT HAVE") + " cingle vip subscription.");
            boolean isVip = UserService.getVip(self);
            // Writes the stored flag only when it disagrees with the store. For example, stored
            // true and store false calls saveData(false), which resets VIP. When both are true,
            // checkFiveDrinks runs instead, and when both are false nothing is stored.
            if ((!isVip && mSubscribedToCingleVip) || isVip && !mSubscribedToCingleVip) {
                saveData(mSubscribedToCingleVip);
            } else if (isVip) {
                UserService.checkFiveDrinks(self);
            }
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
            // Reads the flag from the stored current user saved in refreshUserAfterLogin.
            // optString gives an empty string for a missing key, so only an exact "1" reaches Home
            // and anything else opens FirstTime.
            String onBoardingCompleted = UserService.getCurrentUser(self).optString("onboarding_completed");
            if (onBoardingCompleted.equals("1")) {
                Log.d("CASDFASDFASDFASDFASDF", "onBoardingCompleted true2: " + onBoardingCompleted);
                goToHome();
            } else {
                Log.d("CASDFASDFASDFASDFASDF", "onBoardingCompleted false2: " + onBoardingCompleted);
                goFirstTime();
            }
        }
    };

    ///Views
    private LoginButton buttonfacebook;

    private AccessToken accessToken;

    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;

    /***
     * ONBARDING FUNCIONALITY
     */
    private ViewPager viewPager;
    private OnBoardingSwipeAdapter adapter;
    private ScalableVideoView videoBG;
    /**
     * Reference to this activity for use inside anonymous classes and lambdas, where this would
     * mean the inner object; assigned in onCreate before any callback can run.
     */
    private Login self;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        viewPager = findViewById(R.id.activity_onboarding_viewpager);
        adapter = new OnBoardingSwipeAdapter(this);
        viewPager.setAdapter(adapter);
        self = this;
        // A push tapped while the app was in the background opens this launcher screen with the
        // push data as extras: it is routed like a push received in the foreground.
        if (getIntent().getExtras() != null) {
            // FCMBackgroundHandler receives the launch intent whenever it carries any extras,
            // before the rest of the screen is built.
            new com.app.cingle.push.FCMBackgroundHandler(this).onReceive(getIntent());
        }

        // VIDEO CONTAINER
        videoBG = findViewById(R.id.background_video_view);


        // A failure to load or prepare the video is only logged, so the login screen still works
        // without its background.
        try {
            videoBG.setRawData(R.raw.cingle_bg_video);
            videoBG.setLooping(true);
            // Playback starts only once the player reports it is prepared; setLooping keeps it
            // repeating after that.
            videoBG.prepareAsync(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoBG.start();
                }
            });
        } catch (Exception e) {
            Log.e("EERRORRRR", "error", e);
        }

        buttonfacebook = findViewById(R.id.activity_login_button_facebook);
        // These read permissions are requested when the user taps the Facebook button.
        buttonfacebook.setReadPermissions(Arrays.asList("public_profile, email, user_photos, user_birthday"));
        callbackManager = CallbackManager.Factory.create();
        // Keeps accessToken in step with the SDK's current token whenever it changes; tracking is
        // stopped in onDestroy.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldaccessToken, AccessToken currentAccessToken) {
                accessToken = currentAccessToken;
            }
        };
        // Starts from any token the SDK already holds, so accessToken is not null just because the
        // tracker has not fired yet.
        accessToken = AccessToken.getCurrentAccessToken();

        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        circlePageIndicator.setViewPager(viewPager);

        // These callbacks fire only after onActivityResult forwards the Facebook request code to
        // callbackManager.
        buttonfacebook.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The dialog covers the Graph request and is hidden when its reply arrives;
                // sigInProcess then shows it again for the server call.
                ProgressDialogUtil.showProgressDialog(self, self.getResources().getString(R.string.load_data));
                accessToken = loginResult.getAccessToken();
                Log.e("EERRORRRR", "Facebook access token received");
                GraphRequest request = GraphRequest.newMeRequest(accessToken, (jsonObject, response) -> {
                    if (jsonObject != null) {
                        ProgressDialogUtil.hideProgressDialog();
                        sigInProcess(jsonObject, response);
                    } else {
                        ProgressDialogUtil.hideProgressDialog();
                        DialogUtils.showMessageDialog(self, "ERROR", "facebook error");
                    }
                });
                Bundle parameters = new Bundle();
                // The fields requested here are the ones sigInProcess reads; a field the user did
                // not share is simply absent from the reply.
                parameters.putString("fields",
                        "id,name,email,picture,first_name, last_name,work,education,gender,age_range,birthday");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
                DialogUtils.showMessageDialog(self, "ERROR", exception.getMessage());
            }
        });
        buttonfacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The terms text is rendered from HTML in resources, and a tap on it opens the terms link
        // in an external viewer.
        TextView textViewTerms = (TextView) findViewById(R.id.activity_onboarding_textview_terms);
        textViewTerms.setText(Html.fromHtml(getString(R.string.termsAndPolicy)));
        textViewTerms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url = self.getResources().getString(R.string.terms_link);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // Clears any progress dialog still showing when this screen is created.
        ProgressDialogUtil.hideProgressDialog();
    }

    /**
     * Non-cancellable prompt that forces a gender choice: the negative button sends "M" and the
     * positive sends "F". The id comes from the first element of the server reply, and the whole
     * array is passed on so refreshUserAfterLogin can continue with it. A thrown exception is
     * swallowed and the dialog simply closes.
     */
    private void mustSetGender(JSONArray json) {
        AlertDialog dialog = new AlertDialog.Builder(self).
                setTitle(R.string.dialog_gender_title).
                setMessage(R.string.dialog_gender_message).
                setCancelable(false).
                setNegativeButton(R.string.dialog_gender_male, (dialog1, which) -> {
                    try {
                        updateUserGender(json.getJSONObject(0).optInt("id"),
                                "M", json);
                    } catch (Exception e) {
                    }
                }).setPositiveButton(R.string.dialog_gender_female, (dialog1, which) -> {
            try {
                updateUserGender(json.getJSONObject(0).optInt("id"),
                        "F", json);
            } catch (Exception e) {
            }
        }).create();

        //show the dialog
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Location permission results are handled entirely by LocationService.
        LocationService.onRequestPermissionsResult(requestCode, permissions, grantResults, self);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the GPS and Facebook request codes first. Every result, including these two, is
        // then offered to the billing helper once it exists.
        switch (requestCode) {
            case LocationService.ACTIVATE_GPS:
                try {
                    Log.e("Login", "activate gps");
                    // The Facebook button is enabled only when the location provider resets
                    // successfully and is disabled on error, so login waits for a working location
                    // source.
                    LocationService.getInstance(this).resetProvider(this, new TxListener() {
                        @Override
                        public void onSuccess() {
                            buttonfacebook.setEnabled(true);
                        }

                        @Override
                        public void onError(Exception error) {
                            buttonfacebook.setEnabled(false);

                        }
                    });
                } catch (Exception e) {

                }
                break;
            // Facebook login request code
            case 64206:
                try {
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                } catch (Exception e) {

                }
                break;

        }
        // Pass on the activity result to the helper for handling
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // mHelper exists only after a login has reached checkGooglePayment, so before that the
        // method stops here.
        if (mHelper == null) return;

        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * the is the start is called the user to signIn on thie device then get the
     * basic information of user and send the daatabase
     */
    private void sigInProcess(JSONObject jsonObject, GraphResponse response) {
        try {
            ProgressDialogUtil.showProgressDialog(self, self.getResources().getString(R.string.load_data));
            Log.e("EERRORRRR", jsonObject.toString());
            User jsonUser = new User(new JSONObject());
            String email = "";
            try {

                // getString throws when email is absent; email then stays empty and the check
                // below supplies a fallback.
                email = jsonObject.getString("email");
                jsonUser.put("email", email);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (email.equals("")) {
                // Fallback address derived from the Facebook id, so the email field is never
                // empty; for example, id 42 yields "42" followed by the fixed suffix.
                jsonUser.put("email", jsonObject.optString("id") + "@users.example");
            }
            try {
                String nombre = jsonObject.optString("first_name");
                String apellido = jsonObject.optString("last_name");
                jsonUser.put("idfacebook", jsonObject.optString("id"));
                // accessToken was set in the login onSuccess before the Graph request, so the
                // token sent is the one that produced this reply.
                jsonUser.put("fbDeviceToken", accessToken.getToken());
                jsonUser.put("nombre", nombre);
                jsonUser.put("apellido", apellido);
            } catch (Exception ex) {
                Log.e("EERRORRRR", "Crash1: " + ex);
                ex.printStackTrace();
            }
            JSONArray picutreArray = new JSONArray();
            // Only the single profile picture URL is kept, stored as a one-element fotos array.
            JSONObject picture = jsonObject.getJSONObject("picture");
            JSONObject urlPicutre = picture.getJSONObject("data");
            String urlString = urlPicutre.optString("url");
            picutreArray.put(urlString);
            jsonUser.put("fotos", picutreArray);
            try {
                // Age is computed by User.getAge from the birthday string; if that throws, edad is
                // left unset.
                jsonUser.put("edad", "" + User.getAge(jsonObject.optString("birthday")));
            } catch (Exception ex) {
                Log.e("EERRORRRR", "Crash2: " + ex);
                ex.printStackTrace();
            }


            // Anything other than "female", including an empty value, maps to "M"; an empty value
            // also sets facebookGenderIsEmpty.
            String gender = jsonObject.optString("gender").toLowerCase();
            jsonUser.put("sexo", gender.equals("female") ? "F" : "M");
            if (gender.isEmpty()) {
                facebookGenderIsEmpty = true;
            }


            try {
                // Takes the employer name of the first work entry, passed through
                // TypefaceUtil.encodeMessage; a missing work list only skips trabajo. The
                // education block below does the same for universidad.
                jsonUser.put("trabajo", TypefaceUtil.encodeMessage(jsonObject.getJSONArray("work").getJSONObject
                        (0).getJSONObject("employer").optString("name")));
            } catch (Exception ex) {
                Log.e("EERRORRRR", "Crash3: " + ex);
                ex.printStackTrace();
            }
            try {
                jsonUser.put("universidad", TypefaceUtil.encodeMessage(jsonObject.getJSONArray("education").
                        getJSONObject(0).getJSONObject("school").optString("name")));
            } catch (Exception ex) {
                Log.e("EERRORRRR", "Crash4: " + ex);
                ex.printStackTrace();
            }
            try {
                jsonUser.put("idioma", User.getLanguageDevice());
            } catch (Exception ex) {
                Log.e("EERRORRRR", "Crash5: " + ex);
                ex.printStackTrace();
            }
            try {
                jsonUser.put("is_android", 1);
            } catch (Exception ex) {
                Log.e("EERRORRRR", "Crash6: " + ex);
                ex.printStackTrace();
            }

            // Results are moved onto the UI thread because the handlers show and hide dialogs.
            jsonUser.signInBackground(this, new JsonArrayHttpCallBack() {
                @Override
                public void onSuccess(JSONArray array) {
                    self.runOnUiThread(() -> {
                        try {
                            // Both branches call refreshUserAfterLogin with the same arguments.
                            // Only isFirstTime differs, and it is false just when the first
                            // element's error equals "Usuario duplicado".
                            if (!array.getJSONObject(0).optString("error").equals("Usuario duplicado")) {
                                isFirstTime = true;
                                refreshUserAfterLogin(array, "");
                            } else {
                                isFirstTime = false;
                                refreshUserAfterLogin(array, "");
                            }
                        } catch (Exception e) {
                            Log.e("EERRORRRR", "Crash7: " + e);
                            ProgressDialogUtil.hideProgressDialog();
                            e.printStackTrace();
                            DialogUtils.showMessageDialog(self, "Error", self.getResources().getString(R.string.activity_login_error));
                            // Every failure path ends the Facebook session and calls
                            // UserService.resetLastCurrentLogin, leaving no half-finished login
                            // behind.
                            LoginManager.getInstance().logOut();
                            UserService.resetLastCurrentLogin(self);
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    Log.e("EERRORRRR", "Crash8: " + e);
                    e.printStackTrace();
                    self.runOnUiThread(() -> {
                        ProgressDialogUtil.hideProgressDialog();
                        DialogUtils.showMessageDialog(self, "Error", self.getResources().getString(R.string.activity_login_error));
                        LoginManager.getInstance().logOut();
                        UserService.resetLastCurrentLogin(self);
                    });
                }
            });
        } catch (Exception ex) {
            Log.e("EERRORRRR", "Crash9: " + ex);
            ex.printStackTrace();
            runOnUiThread(() -> {
                ProgressDialogUtil.hideProgressDialog();
                LoginManager.getInstance().logOut();
                UserService.resetLastCurrentLogin(self);
            });
        }
    }

    /**
     * Posts the id and chosen gender to user/gender/update. On success it reruns
     * refreshUserAfterLogin with the original reply and the gender, so the stored user carries the
     * new sexo. On error only the stack trace is printed.
     */
    private void updateUserGender(Integer idUser, String gender, JSONArray json) {
        try {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", idUser);
                jsonObject.put("gender", gender);
            } catch (Exception ex) {
                Log.e("EERRORRRR", "Crash9: " + ex);
            }
            HttpService.postJSON("user/gender/update", jsonObject, new JsonArrayHttpCallBack() {
                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                }

                @Override
                public void onSuccess(JSONArray array) {
                    try {
                        refreshUserAfterLogin(json, gender);
                    } catch (Exception e) {
                        Log.e("EERRORRRR", "Crash10: " + e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e("EERRORRRR", "Crash11: " + e);
            e.printStackTrace();
        }
    }

    /**
     * A first element with a "message" key is treated as a server error and its text is shown.
     * Otherwise that element becomes the current user. A non-empty gender, such as "F" from
     * updateUserGender, overrides its sexo before it is saved and the billing check starts.
     */
    private void refreshUserAfterLogin(JSONArray array, String gender) {
        try {
            if (!array.getJSONObject(0).has("message")) {
                User userDb = new User(array.getJSONObject(0));
                if (!gender.isEmpty()) {
                    userDb.put("sexo", gender);
                }
                UserService.setCurrentUser(self, userDb);
                FirstTimeControler.setLastFirst(self);
                String onBoardingCompleted = userDb.optString("onboarding_completed");
                checkGooglePayment(onBoardingCompleted);
            } else {
                ProgressDialogUtil.hideProgressDialog();
                DialogUtils.showMessageDialog(self, "Error",
                        array.getJSONObject(0).optString("message"));
            }
        } catch (Exception e) {
            Log.e("EERRORRRR", "Crash12: " + e);
            ProgressDialogUtil.hideProgressDialog();
            e.printStackTrace();
            DialogUtils.showMessageDialog(self, "Error", self.getResources().getString(R.string.activity_login_error));
            LoginManager.getInstance().logOut();
            UserService.resetLastCurrentLogin(self);
        }
    }

    /**
     * Creates a new billing helper from the key in resources, replacing any earlier one. Routing
     * waits until setup finishes, either here on failure or in mGotInventoryListener after the
     * inventory query.
     */
    private void checkGooglePayment(String onBoardingCompleted) {
        Log.d("CASDFASDFASDFASDFASDF", "onBoardingCompleted: " + onBoardingCompleted);
        String base64EncodedPublicKey = getResources().getString(R.string.keydeveloper);
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                if (!result.isSuccess()) {
                    complain("Problem setting up in-app billing: " + result);
                    // A failed billing setup still routes the user, using the onboarding flag
                    // passed in rather than the stored user.
                    if (onBoardingCompleted.equals("1")) {
                        Log.d("CASDFASDFASDFASDFASDF", "onBoardingCompleted true1: " + onBoardingCompleted);
                        goToHome();
                    } else {
                        Log.d("CASDFASDFASDFASDFASDF", "onBoardingCompleted false1: " + onBoardingCompleted);
                        goFirstTime();
                    }
                    return;
                }
                // mHelper is null here if onDestroy ran while setup was pending.
                if (mHelper == null) return;
                // The purchases-updated receiver is registered only after a successful setup and
                // is unregistered in onDestroy. Each broadcast calls receivedBroadcast.
                mBroadcastReceiver = new IabBroadcastReceiver(Login.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(mBroadcastReceiver, broadcastFilter);
                Log.d(TAG, "Setup successful. Querying inventory.");
                try {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Log.e("EERRORRRR", "Crash13: " + e);
                    complain("Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    @Override
    public void receivedBroadcast() {
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e("EERRORRRR", "Crash99: " + e);
            complain("Error querying inventory. Another async operation in progress.");
        }
    }


    public void goFirstTime() {
        // The tutorial's last tap routes on to ProfileEditPhoto or SendFriendCode by set_code.
        Intent intent = new Intent(self, FirstTime.class);
        // NEW_TASK with CLEAR_TASK removes this screen from the stack, so back from the next
        // screen does not return to login; goToHome uses the same flags.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void goToHome() {
        //go to home
        Intent intent = new Intent(self, Home.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Accepts every purchase; the developer payload is read but not checked.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }

    /**
     * Writes the stored VIP flag to match the store: true sets it and false resets it.
     */
    void saveData(Boolean isVip) {
        if (isVip) {
            UserService.setVip(this);
        } else {
            UserService.resetVip(this);
        }
        Log.d(TAG, "Saved data: vip");
    }

    /**
     * Logs the message only; no dialog is shown to the user.
     */
    void complain(String message) {
        Log.e(TAG, "**** VIP Error: " + message);
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.twice_back, Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the token tracker started in onCreate.
        accessTokenTracker.stopTracking();
        ProgressDialogUtil.hideProgressDialog();
        // The receiver is non-null only after a successful billing setup, and only then is it
        // unregistered.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            try {
                mHelper.disposeWhenFinished();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // Clearing mHelper makes pending setup or inventory callbacks return early through their
        // null checks.
        mHelper = null;
    }
}
