/*
 * Screen where the signed-in user edits the age range, the gender they look for and two
 * notification switches, and can log out or delete the account. onCreate finds the views and fills
 * them from the current User through updateView. Edits stay only in the views and the female field
 * until saveView copies them into that User. On finish, verifyDataChange first compares the User's
 * stored values with the views to set InsideBarService flags, then saveView writes, then the User
 * is updated in the background. The system notification permission is checked when a switch is
 * turned on and when switch states are loaded or saved.
 */
package com.app.cingle.activity.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.cingle.R;
import com.app.cingle.activity.Login;
import com.app.cingle.customviews.rangebar.RangeBar;
import com.app.cingle.domain.User;
import com.app.cingle.service.HttpService;
import com.app.cingle.service.InsideBarService;
import com.app.cingle.service.LauncherBadgeService;
import com.app.cingle.service.UserService;
import com.app.cingle.util.JsonHttpCallBack;
import com.app.cingle.util.ProgressDialogUtil;
import com.app.cingle.util.TxListener;
import com.facebook.login.LoginManager;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;

public class Preference extends AppCompatActivity {
    /**
     * Activity reference used inside the lambdas and anonymous callbacks below.
     */
    Preference self;
    RangeBar rangeBar;
    SwitchCompat cheer;
    TextView fromTo;
    SwitchCompat message;
    /**
     * Age bounds for the range bar: thumb index 0 maps to 18, and every age read from the bar is
     * clamped to 18..60.
     */
    int min = 18;
    int max = 60;
    /**
     * True when the user looks for women; set only by toogleFemale and turned into "F" or "M" by
     * saveView.
     */
    public boolean female;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        self = this;
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setTitle(self.getResources().getString(R.string.tittle_preferences));

        FrameLayout female = (FrameLayout) findViewById(R.id.activity_preferences_female_background);
        FrameLayout male = (FrameLayout) findViewById(R.id.activity_preferences_male_background);
        rangeBar = (RangeBar) findViewById(R.id.activity_preferences_seekbar);
        message = (SwitchCompat) findViewById(R.id.activity_preferences_switch_notification_message);
        cheer = (SwitchCompat) findViewById(R.id.activity_preferences_switch_notification_cheers);
        fromTo = (TextView) findViewById(R.id.activity_preferences_textview_seekbar_text);
        // Each thumb move refreshes the sentence and both side labels with clamped ages; nothing
        // reaches the User until saveView.
        rangeBar.setOnRangeBarChangeListener((rangeBar, leftThumbIndex, rightThumbIndex) -> {
            addFromTo(indexToint(leftThumbIndex) + "", indexToint(rightThumbIndex) + "");
            TextView left = (TextView) findViewById(R.id.activity_preferences_textview_seekbar_text_leftindex);
            left.setText(indexToint(leftThumbIndex) + "");
            TextView right = (TextView) findViewById(R.id.activity_preferences_textview_seekbar_text_rightindex);
            right.setText(indexToint(rightThumbIndex) + "");
        });
        // A dialog appears only when a switch is turned on while the system blocks the app's
        // notifications; the switch stays checked unless the dialog's cancel path clears it.
        cheer.setOnClickListener((view) -> {
            boolean checked = ((SwitchCompat) view).isChecked();
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            boolean enabled = notificationManager.areNotificationsEnabled();
            if (checked && !enabled) {
                showDialogGoSettings(self);
            }
        });
        message.setOnClickListener((view) -> {
            boolean checked = ((SwitchCompat) view).isChecked();
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            boolean enabled = notificationManager.areNotificationsEnabled();
            if (checked && !enabled) {
                showDialogGoSettings(self);
            }
        });
        male.setOnClickListener((view) -> {
            toogleFemale(false);
        });

        female.setOnClickListener((view) -> {
            toogleFemale(true);
        });
        (findViewById(R.id.activity_preferences_frame_logout)).setOnClickListener((view) -> {
            new AlertDialog.Builder(self)
                    .setTitle("")
                    .setMessage(getString(R.string.logOut) + "?")
                    .setNegativeButton(getString(R.string.cancel), ((dialog, which) -> dialog.dismiss()))
                    .setPositiveButton(getString(R.string.ok), ((dialog, which) -> {
                        makeLogout();
                    })).show();
        });
        findViewById(R.id.activity_preferences_frame_remove_account).setOnClickListener((view) -> {
            new AlertDialog.Builder(self)
                    .setTitle("")
                    .setMessage(getString(R.string.activity_preferences_confirm_remove_account))
                    .setNegativeButton(getString(R.string.cancel), ((dialog, which) -> dialog.dismiss()))
                    .setPositiveButton(getString(R.string.ok), ((dialog, which) -> {
                        deleteAccount();
                    })).show();
        });
        rangeBar.setOnClickListener((view) -> {
        });
        // Runs after the views are found, because it sets the range bar, the labels and the
        // switches.
        updateView();
    }

    /**
     * Cancelling the dialog or pressing its positive button unchecks both switches, since the
     * system would not deliver those notifications; the negative button opens the settings screen
     * and leaves the switches as they are.
     */
    private void showDialogGoSettings(Context context) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.dialog_setting_notification_title));
        builder.setMessage(context.getResources().getString(R.string.dialog_setting_notification_message));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setOnCancelListener((dialogInterface) -> {
            cheer.setChecked(false);
            message.setChecked(false);
        });
        builder.setNegativeButton(context.getResources().getString(R.string.dialog_setting_notification_accept), (dialog, which) -> {
            openNotificationsSetting(context);
        });
        builder.setPositiveButton(context.getResources().getString(R.string.string_warning_delete_cancel), (dialog, which) -> {
            cheer.setChecked(false);
            message.setChecked(false);
            dialog.dismiss();
        });
        builder.show();

    }

    /**
     * From Lollipop on, the app notification settings screen is opened with the package name and
     * uid extras; older versions fall back to the app details screen, addressed by a package: URI.
     */
    private void openNotificationsSetting(Context context) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
        }
        // Copies the current selections into the User before leaving; onResume reloads the
        // switches from it when the user comes back.
        saveView();
        context.startActivity(intent);
    }

    /**
     * Swaps the two background drawables so exactly one of the female and male frames shows as
     * selected.
     */
    private void toogleFemale(boolean value) {
        if (value) {
            findViewById(R.id.activity_preferences_female_background).setBackgroundResource(R.drawable.female_on);
            findViewById(R.id.activity_preferences_male_background).setBackgroundResource(R.drawable.man_off);
            female = true;
        } else {
            findViewById(R.id.activity_preferences_female_background).setBackgroundResource(R.drawable.female_off);
            findViewById(R.id.activity_preferences_male_background).setBackgroundResource(R.drawable.man_on);
            female = false;
        }
    }

    /**
     * Fills the screen from the stored User. rango_min and rango_max must hold decimal integers,
     * or Integer.parseInt throws. Example: stored 25 and 40 put the thumbs at indices 7 and 22.
     */
    private void updateView() {
        User user = UserService.getCurrentUser(self);
        int minR = Integer.parseInt(user.optString("rango_min"));
        int maxR = Integer.parseInt(user.optString("rango_max"));
        toogleFemale(user.lookWoman());
        rangeBar.setThumbIndices(intToIndex(minR), intToIndex(maxR));
        addFromTo(user.optString("rango_min"), user.optString("rango_max"));
        loadDataNotifications();
    }


    /**
     * Writes the range, gender and switch states into the in-memory User only; sending it to the
     * server happens in finish. If a put throws, the exception is printed and the remaining puts
     * are skipped.
     */
    private void saveView() {
        try {
            User user = UserService.getCurrentUser(self);
            user.put("rango_min", indexToint(rangeBar.getLeftIndex()));
            user.put("rango_max", indexToint(rangeBar.getRightIndex()));
            if (!female) {
                user.put("gender_look_for", "M");
            } else {
                user.put("gender_look_for", "F");
            }
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            boolean enabled = notificationManager.areNotificationsEnabled();
            // While system notifications are blocked, loadDataNotifications has forced both
            // switches off, so the stored flags are written back unchanged instead of being
            // replaced by those forced states.
            if (enabled) {
                user.put("messages_notification_enabled", message.isChecked() ? "1" : "0");
                user.put("cheers_notification_enabled", cheer.isChecked() ? "1" : "0");
            } else {
                user.put("messages_notification_enabled", user.optString("messages_notification_enabled"));
                user.put("cheers_notification_enabled", user.optString("cheers_notification_enabled"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the second and fourth space-separated words of the current text, so that text must
     * have at least four words. Example: "A 18 B 60" with 25 and 40 becomes "A 25 B 40 "; split
     * drops the trailing space on the next call.
     */
    private void addFromTo(String min, String max) {
        String[] parts = fromTo.getText().toString().split(" ");
        parts[1] = min;
        parts[3] = max;
        StringBuilder from = new StringBuilder("");
        for (int i = 0; i < parts.length; i++) {
            from.append(parts[i]);
            from.append(" ");
        }
        fromTo.setText(from.toString());
    }

    /**
     * Any value other than "0" counts as on.
     */
    private boolean enabled(String valueInt) {
        return !valueInt.equals("0");
    }

    /**
     * Inverse of indexToint, without clamping: age 25 gives index 7.
     */
    private int intToIndex(int value) {
        return value - min;
    }

    /**
     * Adds the 18 offset and clamps the result to 18..60: index 5 gives 23, and index 50 gives 60.
     */
    private int indexToint(int index) {
        return Math.min(Math.max(index + min, min), max);
    }

    @Override
    public void finish() {
        // Must run before saveView, which overwrites the stored values that this method compares
        // against.
        verifyDataChange();
        saveView();
        try {
            // Sends the updated User; errors are only printed, and the screen closes either way.
            UserService.getCurrentUser(self).updatedInBackground(false, new TxListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception ex) {
                    ex.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow goes through onBackPressed, which ends in finish() and so saves the
        // preferences; other items are left unhandled.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * Unsubscribes this device from one Firebase Cloud Messaging topic.
     */
    public void unsuscribeToTopicFirebase(String topic) {
        FirebaseMessaging
                .getInstance()
                .unsubscribeFromTopic(topic);
    }


    /**
     * Compares the stored range and gender with what the screen shows. A gender change sets
     * setGenderLookFor, and any change in min, max or gender sets updatePeople. Example: stored
     * 18..60 with the bar at 20..60 and the same gender sets only updatePeople.
     */
    public void verifyDataChange() {
        User currentUser = UserService.getCurrentUser(self);
        int minR = Integer.parseInt(currentUser.optString("rango_min"));
        int maxR = Integer.parseInt(currentUser.optString("rango_max"));
        boolean lookingWoman = currentUser.lookWoman();
        int newmin = indexToint(rangeBar.getLeftIndex());
        int newmax = indexToint(rangeBar.getRightIndex());
        boolean isWoman = female;
        if (lookingWoman != isWoman) {
            InsideBarService.getInstance().setGenderLookFor = true;
        }
        if (minR != newmin || maxR != newmax || lookingWoman != isWoman) {
            InsideBarService.getInstance().updatePeople = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the switch states on return, for example from the settings screen, so they match
        // the current system permission.
        if (message != null && cheer != null)
            loadDataNotifications();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Shows the stored flags, then forces both switches off when system notifications are blocked;
     * the stored flags are not changed here.
     */
    public void loadDataNotifications(){
        User user = UserService.getCurrentUser(self);
        message.setChecked(enabled(user.optString("messages_notification_enabled")));
        cheer.setChecked(enabled(user.optString("cheers_notification_enabled")));
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        boolean enabled = notificationManager.areNotificationsEnabled();
        if (!enabled) {
            message.setChecked(false);
            cheer.setChecked(false);
        }
    }

    /**
     * Asks the server to delete the user by id while a progress dialog is shown; success logs out,
     * and an error only hides the dialog.
     */
    public void deleteAccount() {
        String userid = UserService.getCurrentUser(self).optString("id");
        ProgressDialogUtil.showProgressDialog(self, self.getResources().getString(R.string.load_data));
        HttpService.getJSON("borrar_usuario/" + userid, "", new JsonHttpCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    ProgressDialogUtil.hideProgressDialog();
                    makeLogout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                ProgressDialogUtil.hideProgressDialog();
            }
        });
    }

    public void makeLogout() {
        LauncherBadgeService.getInstance().setLauncherBadge(self, 0);
        // City, language and gender are captured first, ahead of resetting the login and clearing
        // both preference stores, and are used below to name the topics.
        String ciudad = UserService.getCurrentUser(self).optString("id_ciudad");
        String language = UserService.getCurrentUser(self).optString("idioma");
        String sex = UserService.getCurrentUser(self).optString("sexo");
        UserService.resetLastCurrentLogin(self);
        LoginManager.getInstance().logOut();
        Intent intent = new Intent(self, Login.class);
        // CLEAR_TASK together with NEW_TASK starts Login in a fresh task, so back cannot return to
        // this screen or to anything before it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SharedPreferences.Editor editor = self.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(self).edit();
        edit.clear();
        edit.apply();
        // Four topic names, from most to least specific. Example: city 3, sex F and language es
        // give 3-F-es, 3-es, F-es and es.
        unsuscribeToTopicFirebase(ciudad + "-" + sex + "-" + language);
        unsuscribeToTopicFirebase(ciudad + "-" + language);
        unsuscribeToTopicFirebase(sex + "-" + language);
        unsuscribeToTopicFirebase(language);
        startActivity(intent);
    }
}
