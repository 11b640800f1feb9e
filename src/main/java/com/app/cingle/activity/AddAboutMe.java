/*
 * Lets the user edit gender, birthday, bio, job and university, filling the form from the current
 * User's stored fields. Text fields are decoded when loaded and encoded when saved, and the
 * decoded text is kept so only edited ones are sent back. The check menu item runs
 * preValidateForm, which checks the date fields and builds a non-lenient Calendar, then hands the
 * date to saveView. saveView rejects anyone under 18, otherwise updates the local User, starts the
 * two-step server update and opens StepPreferences.
 */
package com.app.cingle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.app.cingle.R;
import com.app.cingle.domain.User;
import com.app.cingle.service.UserService;
import com.app.cingle.util.TxListener;
import com.app.cingle.util.TypefaceUtil;

import droidbox.util.DialogUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class AddAboutMe extends AppCompatActivity {

    /**
     * Set only by toogleFemale and read by saveView; it starts false, so with no stored sexo and
     * no tap, "M" is saved.
     */
    public boolean female;
    EditText dayInput;
    EditText monthInput;
    EditText yearInput;
    /**
     * Holds the activity so listeners and inner classes can pass it as a Context to dialogs,
     * intents and UserService.
     */
    private AddAboutMe self;
    private EditText addBio;
    private EditText addJob;
    private EditText addUniversity;
    /**
     * The decoded values shown at load time; saveView compares the current text against these to
     * decide which fields to re-encode and send.
     */
    private String initialBio = "";
    private String initialJob = "";
    private String initialUniversity = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_about_me);
        self = AddAboutMe.this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setTitle(self.getResources().getString(R.string.tittle_editProfile));
        }
        FrameLayout maleBackground = (FrameLayout) findViewById(R.id.add_about_me_male_background);
        FrameLayout femaleBackground = (FrameLayout) findViewById(R.id.add_about_me_female_background);
        addBio = (EditText) findViewById(R.id.user_add_bio);
        addJob = (EditText) findViewById(R.id.user_add_job);
        addUniversity = (EditText) findViewById(R.id.user_add_university);
        dayInput = (EditText) findViewById(R.id.input_day);
        monthInput = (EditText) findViewById(R.id.input_month);
        yearInput = (EditText) findViewById(R.id.input_year);

        setUpDatePickers();

        User currentUser = UserService.getCurrentUser(self);
        // If decodeMessage throws, the raw stored value is shown instead, so undecodable text
        // still appears in the field.
        try {
            initialJob = TypefaceUtil.decodeMessage(currentUser.optString("trabajo"));
            addTextEditText(R.id.user_add_job, initialJob);
        } catch (Exception e) {
            e.printStackTrace();
            initialJob = currentUser.optString("trabajo");
            addTextEditText(R.id.user_add_job, initialJob);
        }
        try {
            initialUniversity = TypefaceUtil.decodeMessage(currentUser.optString("universidad"));
            addTextEditText(R.id.user_add_university, initialUniversity);
        } catch (Exception e) {
            e.printStackTrace();
            initialUniversity = currentUser.optString("universidad");
            addTextEditText(R.id.user_add_university, initialUniversity);
        }
        try {
            initialBio = TypefaceUtil.decodeMessage(currentUser.optString("bio"));
            addBio.setText(initialBio);
        } catch (Exception e) {
            e.printStackTrace();
            initialBio = currentUser.optString("bio");
            addBio.setText(initialBio);
        }
        // The birthday is stored as yyyy-MM-dd; a missing value leaves the three date fields as
        // laid out.
        if (!currentUser.optString("birthday").isEmpty()) {
            Date userBirthday = null;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                userBirthday = sdf.parse(currentUser.optString("birthday"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // If parsing failed, userBirthday is still null, setTime throws, and the catch clears
            // all three date fields.
            try {
                Calendar userCalendar = Calendar.getInstance();
                userCalendar.setTime(userBirthday);
                String day = String.valueOf(userCalendar.get(Calendar.DAY_OF_MONTH));
                // Calendar.MONTH is zero-based, so 1 is added; single digits are zero-padded, e.g.
                // May gives "5" then "05".
                String month = String.valueOf(userCalendar.get(Calendar.MONTH) + 1);
                addTextEditText(R.id.input_day, day.length() < 2 ? String.format("0%s", day) : day);
                addTextEditText(R.id.input_month, month.length() < 2 ? String.format("0%s", month) : month);
                addTextEditText(R.id.input_year, String.valueOf(userCalendar.get(Calendar.YEAR)));
            } catch (Exception e) {
                e.printStackTrace();
                dayInput.setText("");
                monthInput.setText("");
                yearInput.setText("");
            }

        }
        // A stored "M" selects male, and any other non-empty value selects female.
        if (!currentUser.optString("sexo").isEmpty()) {
            if (currentUser.optString("sexo").equals("M")) {
                toogleFemale(true);
            } else {
                toogleFemale(false);
            }
        }
        // Tapping a background switches the selection through toogleFemale, which also keeps the
        // female field in step.
        maleBackground.setOnClickListener(view -> toogleFemale(true));

        femaleBackground.setOnClickListener(view -> toogleFemale(false));
    }

    private void addTextEditText(int editTextId, String text) {
        ((EditText) findViewById(editTextId)).setText(text);
    }


    /**
     * Day and month get checked when they lose focus, not on each keystroke.
     */
    private void setUpDatePickers() {
        dayInput.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                // A one-character entry other than "0" is zero-padded, e.g. "7" becomes "07"; an
                // empty field has length 0 and so becomes "0".
                if (dayInput.getText().toString().length() < 2 && !dayInput.getText().toString().equals("0")) {
                    dayInput.setText(String.format("0%s", dayInput.getText().toString()));
                } else {
                    // Reached for two or more characters or exactly "0"; values above 31 are
                    // cleared after an error dialog.
                    if (Integer.parseInt(dayInput.getText().toString()) > 31) {
                        DialogUtils.showErrorDialog(self, getString(R.string.error_invalid_day));
                        dayInput.setText("");
                    }
                }

            }
        });

        // Same rule as the day field, with 12 as the upper bound.
        monthInput.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                if (monthInput.getText().toString().length() < 2 && !monthInput.getText().toString().equals("0")) {
                    monthInput.setText(String.format("0%s", monthInput.getText().toString()));
                } else {
                    if (Integer.parseInt(monthInput.getText().toString()) > 12) {
                        DialogUtils.showErrorDialog(self, getString(R.string.error_invalid_month));
                        monthInput.setText("");
                    }
                }
            }
        });
        // The year has no focus handling; its checks happen only in preValidateForm.
        yearInput.setOnFocusChangeListener((view, hasFocus) -> {
        });
    }

    /**
     * True selects male, false selects female. Both backgrounds are set on every call, so
     * exactly one shows as on.
     */
    private void toogleFemale(boolean male) {
        if (!male) {
            findViewById(R.id.add_about_me_female_background).setBackgroundResource(R.drawable.female_on);
        } else {
            findViewById(R.id.add_about_me_male_background).setBackgroundResource(R.drawable.man_on);
        }
        if (!male) {
            findViewById(R.id.add_about_me_male_background).setBackgroundResource(R.drawable.man_off);
            female = true;
        } else {
            findViewById(R.id.add_about_me_female_background).setBackgroundResource(R.drawable.female_off);
            female = false;
        }
    }

    /**
     * Each failed check shows a dialog and returns, so saveView runs only when all three fields
     * pass and the Calendar accepts the date.
     */
    private void preValidateForm() {
        if (dayInput.getText().toString().isEmpty()) {
            DialogUtils.showErrorDialog(self, getString(R.string.error_invalid_day));
            dayInput.setText("");
            return;
        }
        if (monthInput.getText().toString().isEmpty()) {
            DialogUtils.showErrorDialog(self, getString(R.string.error_invalid_month));
            monthInput.setText("");
            return;
        }

        // The length test comes first, so an empty or short year is rejected before parseInt can
        // see it; "0" skips that test and is only compared with 2019.
        if ((yearInput.getText().toString().length() < 4 && (!yearInput.getText().toString().equals("0"))) ||
                Integer.parseInt(yearInput.getText().toString()) > 2019) {
            DialogUtils.showErrorDialog(self, getString(R.string.error_invalid_year));
            yearInput.setText("");
            return;
        }
        int day = Integer.parseInt(dayInput.getText().toString());
        int month = Integer.parseInt(monthInput.getText().toString());
        int year = Integer.parseInt(yearInput.getText().toString());

        Calendar birthdayCalendar = Calendar.getInstance();
        // With leniency off, getTime throws for dates such as 31 April or day 0 instead of rolling
        // them over, which the catch shows as "Invalid Date".
        birthdayCalendar.setLenient(false);
        birthdayCalendar.set(year, month - 1, day);
        try {
            saveView(birthdayCalendar.getTime());
        } catch (Exception e) {
            DialogUtils.showErrorDialog(self, "Invalid Date");
        }
    }

    /**
     * Enforces the minimum age, then writes the changes both into the cached User and into a
     * separate JSONObject that holds only the fields to send.
     */
    private void saveView(Date birthday) {
        if (calculateAge(birthday, new Date()) < 18) {
            DialogUtils.showErrorDialog(self, getString(R.string.error_too_young));
        } else {
            try {
                final User currentUser = UserService.getCurrentUser(self);
                final JSONObject data = new JSONObject();

                // Gender and birthday are always written, whether or not they changed.
                if (!female) {
                    currentUser.put("sexo", "M");
                    data.put("sexo", "M");
                } else {
                    currentUser.put("sexo", "F");

                    data.put("sexo", "F");
                }
                // Bio, job and university are encoded and sent only when the text differs from
                // what was loaded.
                if (!addBio.getText().toString().equals(initialBio)) {
                    String encodedBio = TypefaceUtil.encodeMessage(addBio.getText().toString());
                    currentUser.put("bio", encodedBio);

                    data.put("bio", encodedBio);
                }
                if (!addJob.getText().toString().equals(initialJob)) {
                    String encodedJob = TypefaceUtil.encodeMessage(addJob.getText().toString());
                    currentUser.put("trabajo", encodedJob);

                    data.put("trabajo", encodedJob);
                }
                // Built from the raw field text, e.g. year "1990", month "07", day "05" gives
                // "1990-07-05".
                currentUser.put("birthday", String.format("%s-%s-%s", yearInput.getText().toString(), monthInput.getText().toString(), dayInput.getText().toString()));

                data.put("birthday", String.format("%s-%s-%s", yearInput.getText().toString(), monthInput.getText().toString(), dayInput.getText().toString()));


                if (!addUniversity.getText().toString().equals(initialUniversity)) {
                    String encodedUniversity = TypefaceUtil.encodeMessage(addUniversity.getText().toString());
                    currentUser.put("universidad", encodedUniversity);

                    data.put("universidad", encodedUniversity);
                }
                // The partial data is sent through updateUser only after updatedInBackground
                // reports success; on failure only a stack trace is printed.
                UserService.getCurrentUser(self).updatedInBackground(false, new TxListener() {
                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onSuccess() {
                        UserService.getCurrentUser(self).updateUser(data, new TxListener() {
                            @Override
                            public void onError(Exception e) {

                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs right after the request starts, without waiting for either callback, and also
            // after a caught exception.
            goToPreferences();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar up arrow behave the same as the back button.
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
        // The check item starts the chain preValidateForm, then saveView, then goToPreferences.
        if (item.getItemId() == R.id.action_check) {
            preValidateForm();
            return true;
        } else {
            super.onOptionsItemSelected(item);
            return false;
        }

    }

    public void goToPreferences() {
        Intent intent = new Intent(self, StepPreferences.class);
        // The same SHOW_HOME key that FirstTime passes to ProfileEditPhoto.
        intent.putExtra(FirstTime.SHOW_HOME, true);
        startActivity(intent);
    }

    /**
     * Formats both dates as yyyyMMdd integers; dividing their difference by 10000 gives whole
     * years, e.g. 20180519 - 20000520 = 179999, giving 17.
     */
    public int calculateAge(Date birthdate, Date today) {

        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        int birthdateInt = Integer.parseInt(dateFormat.format(birthdate));
        int todayInt = Integer.parseInt(dateFormat.format(today));
        return (todayInt - birthdateInt) / 10000;
    }
}
