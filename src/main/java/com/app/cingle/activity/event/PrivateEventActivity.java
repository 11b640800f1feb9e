/*
 * Screen that asks the user for a code to unlock a private event and checks it with the server.
 * The event id comes from the launching intent's extras or, after recreation, from saved state. A
 * click on the validate button posts the typed code with that id, and the server's "isValid" flag
 * picks between the error dialog and the success path. On success the id is added to a string set
 * kept in the "events" preferences, and the activity finishes with RESULT_OK. A progress dialog is
 * shown before the request and hidden on each callback outcome.
 */
package com.app.cingle.activity.event;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.app.cingle.R;
import com.app.cingle.service.HttpService;
import com.app.cingle.util.JsonHttpCallBack;
import com.app.cingle.util.ProgressDialogUtil;

import droidbox.util.DialogUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateEventActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Preference key of the set of unlocked event ids, stored inside the "events" preferences
     * file.
     */
    private static final String cache_event = "events_private";
    FrameLayout btnValidate;
    String eventId;
    /**
     * Read from the extras and saved with the instance state alongside eventId, but onClick sends
     * the typed text, not this value.
     */
    String eventVipCode;
    EditText vipCode;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_event);
        // A null bundle means a fresh launch, so values come from the intent; otherwise the values
        // written by onSaveInstanceState are restored. If the intent has no extras, both fields
        // stay null.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                this.eventId = null;
                this.eventVipCode = null;
            } else {
                this.eventId = extras.getString("event_id");
                this.eventVipCode = extras.getString("event_code");
            }
        } else {
            // The keys match those written in onSaveInstanceState; the values are cast back to
            // String because they were stored as Serializable.
            this.eventId = (String) savedInstanceState.getSerializable("event_id");
            this.eventVipCode = (String) savedInstanceState.getSerializable("event_code");
        }
        // getSupportActionBar needs a theme that provides an action bar; without one these calls
        // would throw.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setTitle(getResources().getString(R.string.private_party));
        this.vipCode = (EditText) findViewById(R.id.edit_vip_code);
        this.btnValidate = (FrameLayout) findViewById(R.id.btn_validate);
        // The activity itself is the listener, and onClick filters by view so other clicks are
        // ignored.
        this.btnValidate.setOnClickListener(this);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("event_id", this.eventId);
        outState.putSerializable("event_code", this.eventVipCode);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the Up arrow is handled here, and it behaves like Back.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void onClick(View view) {
        if (view == this.btnValidate) {
            // The spinner is shown before the request is built, so each outcome must hide it; the
            // callbacks do so through hideSpinner, showError or showSuccess.
            showSpinner();
            try {
                JSONObject body = new JSONObject();
                // The code is sent exactly as typed, with no trimming; an empty field sends an
                // empty string.
                body.put("code", this.vipCode.getText().toString());
                body.put("event_id", this.eventId);
                HttpService.postJSON("events/verifyCodeEvent", body,
                        new JsonHttpCallBack() {

                            public void onError(Exception exc) {
                                // The callback is not assumed to run on the UI thread, so the
                                // dialog work is posted there.
                                PrivateEventActivity.this.runOnUiThread(() -> {
                                    PrivateEventActivity.this.hideSpinner();
                                    // A transport failure shows a generic internet error, which
                                    // differs from the "code not valid" message shown by
                                    // showError.
                                    DialogUtils.showErrorDialog(PrivateEventActivity.this, PrivateEventActivity.this.getString(R.string.general_error_internet));
                                });
                            }

                            public void onSuccess(JSONObject response) {
                                boolean isValid;
                                try {
                                    // A missing or non-boolean "isValid" lands in the catch and
                                    // counts as invalid, so a malformed response shows the
                                    // invalid-code message instead of unlocking the event.
                                    isValid = response.getBoolean("isValid");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    isValid = false;
                                }
                                if (isValid) {
                                    PrivateEventActivity.this.showSuccess();
                                } else {
                                    PrivateEventActivity.this.showError();
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the spinner and shows the invalid-code dialog; the activity stays open so the user can
     * try again.
     */
    public void showError() {
        runOnUiThread(() -> {
            PrivateEventActivity.this.hideSpinner();
            DialogUtils.showMessageDialog(PrivateEventActivity.this, "Error", PrivateEventActivity.this.getResources().getString(R.string.code_is_not_valid));
        });
    }

    public void showSuccess() {
        runOnUiThread(() -> {
            // Each accepted id is added to the set, and adding the same id twice leaves the set
            // unchanged.
            SharedPreferences sharedPreferences = PrivateEventActivity.this.getSharedPreferences("events", MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            // Copy the stored set: the instance returned by getStringSet must not be modified
            Set<String> stringSet = new HashSet<>(sharedPreferences.getStringSet(PrivateEventActivity.cache_event, new HashSet<String>()));
            stringSet.add(PrivateEventActivity.this.eventId);
            edit.putStringSet(PrivateEventActivity.cache_event, stringSet);
            // apply writes to disk asynchronously, but the in-memory preferences already hold the
            // new set, so readers in this process see it at once.
            edit.apply();
            Intent intent = new Intent();
            intent.putExtra("result_event_id", PrivateEventActivity.this.eventId);
            // The caller reads the unlocked id from "result_event_id".
            PrivateEventActivity.this.setResult(RESULT_OK, intent);
            PrivateEventActivity.this.hideSpinner();
            // Finishing hands the RESULT_OK intent back to the launching activity.
            PrivateEventActivity.this.finish();
        });
    }

    /**
     * Posting through runOnUiThread lets this be called from any thread; failures in the dialog
     * helper are only logged.
     */
    public void showSpinner() {
        try {
            runOnUiThread(() -> {
                try {
                    ProgressDialogUtil.showProgressDialog(PrivateEventActivity.this, PrivateEventActivity.this.getResources().getString(R.string.load_data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike showSpinner, this does not post to the UI thread itself, so the callers here invoke
     * it from inside runOnUiThread blocks.
     */
    public void hideSpinner() {
        try {
            ProgressDialogUtil.hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
