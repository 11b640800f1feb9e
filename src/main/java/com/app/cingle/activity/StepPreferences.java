/*
 * Lets the user pick which gender to look for and an age range, and stores both on the current
 * User when the screen closes. onCreate wires two gender tiles and a RangeBar, then updateView
 * loads rango_min, rango_max and lookWoman from the current User into them. Bar indices map to
 * ages as an offset from the min field (18), clamped to the max field (60). On finish or the check
 * item, verifyDataChange compares stored and on-screen values and raises flags on
 * InsideBarService, then saveView writes the on-screen values. verifyDataChange must come first,
 * since it reads the stored values that saveView replaces.
 */
package com.app.cingle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.cingle.R;
import com.app.cingle.customviews.rangebar.RangeBar;
import com.app.cingle.domain.User;
import com.app.cingle.service.InsideBarService;
import com.app.cingle.service.UserService;
import com.app.cingle.util.TxListener;

public class StepPreferences extends AppCompatActivity {
    StepPreferences self;

    RangeBar rangeBar;
    TextView fromTo;
    /**
     * Which tile is selected; set only through toogleFemale, and read by saveView and
     * verifyDataChange to pick the gender.
     */
    public boolean female;
    /**
     * Age of bar index 0 and the lowest age indexToint returns; intToIndex and indexToint read
     * these fields, not the same-named locals in other methods.
     */
    int min = 18;
    int max = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_preferences);
        self = this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setTitle(self.getResources().getString(R.string.tittle_step_preferences));
        }
        FrameLayout male = (FrameLayout) findViewById(R.id.activity_preferences_male_background);
        FrameLayout female = (FrameLayout) findViewById(R.id.activity_preferences_female_background);
        rangeBar = (RangeBar) findViewById(R.id.activity_preferences_seekbar);
        fromTo = (TextView) findViewById(R.id.activity_preferences_textview_seekbar_text);
        // Keeps the sentence and both pin labels in step with the pins, showing ages rather than
        // raw indices.
        rangeBar.setOnRangeBarChangeListener((rangeBar1, leftPinIndex, rightPinIndex) -> {
            addFromTo("" + indexToint(leftPinIndex), "" + indexToint(rightPinIndex));
            ((TextView) findViewById(R.id.activity_preferences_textview_seekbar_text_leftindex)).setText(indexToint(leftPinIndex) + "");
            ((TextView) findViewById(R.id.activity_preferences_textview_seekbar_text_rightindex)).setText(indexToint(rightPinIndex) + "");
        });
        male.setOnClickListener(view -> {
            toogleFemale(false);
        });
        female.setOnClickListener(view -> {
            toogleFemale(true);
        });
        // Runs only after the views and listeners are set up, because toogleFemale and addFromTo
        // touch those views.
        updateView();
    }

    private void toogleFemale(boolean female) {
        if (female) {
            findViewById(R.id.activity_preferences_female_background).setBackgroundResource(R.drawable.female_on);
            findViewById(R.id.activity_preferences_male_background).setBackgroundResource(R.drawable.man_off);
            this.female = true;
        } else {
            findViewById(R.id.activity_preferences_female_background).setBackgroundResource(R.drawable.female_off);
            findViewById(R.id.activity_preferences_male_background).setBackgroundResource(R.drawable.man_on);
            this.female = false;
        }
    }


    private void updateView() {
        User user = UserService.getCurrentUser(self);
        // These locals shadow the fields, but intToIndex still subtracts the field min, so a
        // stored 25 becomes index 7; parseInt throws if the stored value is not a number.
        int min = Integer.parseInt(user.optString("rango_min"));
        int max = Integer.parseInt(user.optString("rango_max"));
        toogleFemale(user.lookWoman());
        rangeBar.setThumbIndices(intToIndex(min), intToIndex(max));
        addFromTo(user.optString("rango_min"), user.optString("rango_max"));
    }

    private void saveView() {
        try {
            User user = UserService.getCurrentUser(self);
            user.put("rango_min", indexToint(rangeBar.getLeftIndex()));
            user.put("rango_max", indexToint(rangeBar.getRightIndex()));
            user.put("onboarding_completed", "1");
            if (!female) {
                user.put("gender_look_for", "M");
            } else {
                user.put("gender_look_for", "F");
            }
        } catch (Exception e) {
            // A failing put is printed, and the puts after it are skipped.
            e.printStackTrace();
        }
    }


    /**
     * Expects the current text to have at least four space-separated words and replaces the second
     * and fourth, e.g. "From 18 to 60" with 25 and 40 gives "From 25 to 40 ". The next split
     * discards the trailing empty string, so the trailing space does not pile up.
     */
    private void addFromTo(String min, String max) {
        String[] text = fromTo.getText().toString().split(" ");
        text[1] = min;
        text[3] = max;
        StringBuilder builder = new StringBuilder("");
        for (int x = 0; x < text.length; x++) {
            builder.append(text[x]);
            builder.append(" ");
        }
        fromTo.setText(builder.toString());
    }

    private int intToIndex(int number) {
        return number - min;
    }

    /**
     * Index 7 gives 25; index -3 clamps to 18 and index 50 clamps to 60.
     */
    private int indexToint(int index) {
        return Math.min(Math.max(index + this.min, this.min), max);
    }

    @Override
    public void finish() {
        // Runs before saveView so the stored values it compares against are still the old ones.
        verifyDataChange();
        saveView();
        try {
            // The update runs in the background and super.finish does not wait for it; both
            // callbacks only log.
            UserService.getCurrentUser(self).updatedInBackground(false, new TxListener() {
                @Override
                public void onSuccess() {
                    Log.d("CASDFASDFASDFASDFASDF", "TODO OK: " + UserService.getCurrentUser(self).optString("onboarding_completed"));
                }

                @Override
                public void onError(Exception e) {
                    Log.d("CASDFASDFASDFASDFASDF", "NADA OK: " + UserService.getCurrentUser(self).optString("onboarding_completed"));
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // By default back finishes the activity, so the overridden finish saves the choices.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.profile_add_about_me, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_check) {
            // goToHome ends in finish, which repeats verifyDataChange and saveView; this earlier
            // call is the one that sees the change, and the flags are only ever set here, never
            // cleared.
            verifyDataChange();
            saveView();
            goToHome();
            return true;
        }
        // Other items go to the superclass, but false is returned whatever it answers.
        super.onOptionsItemSelected(item);
        return false;
    }

    //Fetch data for check changed
    public void verifyDataChange() {
        User user = UserService.getCurrentUser(self);
        int min = Integer.parseInt(user.optString("rango_min"));
        int max = Integer.parseInt(user.optString("rango_max"));
        boolean women = user.lookWoman();

        int nMin = indexToint(rangeBar.getLeftIndex());
        int nMax = indexToint(rangeBar.getRightIndex());
        boolean nLook = female;

        if (women != nLook) {
            // Only a gender change sets this flag; updatePeople below is set by a change to the
            // range or the gender.
            InsideBarService.getInstance().setGenderLookFor = true;
        }
        if (min != nMin || max != nMax || women != nLook) {
            InsideBarService.getInstance().updatePeople = true;
        }
    }

    public void goToHome() {
        Intent intent = new Intent(self, Home.class);
        // Starts Home with FirstTime.SHOW_HOME set to true, then closes this screen through
        // finish, which saves.
        intent.putExtra(FirstTime.SHOW_HOME, true);
        startActivity(intent);
        finish();
    }

}
