/*
 * Lets the user report another user by picking a reason from a radio group, typing a message and
 * pressing the send button. The reported user's id comes from the user_id_reported intent extra on
 * first start and from the saved state after recreation. onSaveInstanceState writes it back.
 * sendReport shows a progress dialog, turns the chosen option into its string resource text and
 * sends it through UserService.reportUser. It ends in a success or error dialog.
 */
package com.app.cingle.activity.profile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.app.cingle.R;
import com.app.cingle.service.UserService;
import com.app.cingle.util.ProgressDialogUtil;
import com.app.cingle.util.TxListener;

import droidbox.util.DialogUtils;

public class ReportUserActivity extends AppCompatActivity {

    RadioGroup optionsReport;
    ReportUserActivity self;
    EditText messageReport;
    FrameLayout btnSendReport;
    String userIdReported;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report_user);

        // On first start the id comes from the intent; without extras it stays null and is still
        // sent with the report.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                userIdReported = null;
            } else {
                userIdReported = extras.getString("user_id_reported");
            }
        } else {
            // After recreation the saved copy is used instead of the intent.
            userIdReported = (String) savedInstanceState.getSerializable("user_id_reported");
        }

        self = this;
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setTitle(getResources().getString( R.string.report_user));

        optionsReport = (RadioGroup) findViewById(R.id.options_report_user);
        messageReport = (EditText) findViewById(R.id.edit_message_report);
        btnSendReport = (FrameLayout) findViewById(R.id.btn_validate);
        btnSendReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                sendReport();
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("user_id_reported", userIdReported);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish runs after super.onBackPressed, so the activity ends on back.
        finish();
    }

    public void sendReport(){
        ProgressDialogUtil.showProgressDialog(self, self.getString(R.string.load_data));

        String typeReport;
        // The reason sent is the text of a string resource, not the button id. Any other id,
        // including the -1 returned when nothing is checked, falls to user_other.
        switch (optionsReport.getCheckedRadioButtonId()) {
            case R.id.option_fake:
                typeReport = getResources().getString( R.string.user_fake);
                break;
            case R.id.option_spam:
                typeReport = getResources().getString( R.string.user_spam);
                break;
            case R.id.option_inappropriate_photos:
                typeReport = getResources().getString( R.string.user_inappropriate_photos);
                break;
            case R.id.option_too_intense:
                typeReport = getResources().getString( R.string.user_too_intense);
                break;
            default:
                typeReport = getResources().getString( R.string.user_other);
        }

        String currentUserId = UserService.getCurrentUser(this).optString("id");
        // The message is trimmed, so a message of only spaces is sent as an empty string.
        String userMessage = messageReport.getText().toString().trim();

        UserService.reportUser(currentUserId, userIdReported, userMessage, typeReport, new TxListener() {
            @Override
            public void onSuccess() {
                // The progress dialog is hidden directly in the callback, while the result dialog
                // is posted with runOnUiThread.
                ProgressDialogUtil.hideProgressDialog();
                runOnUiThread(() -> DialogUtils.showMessageDialog(self, self.getString(R.string.report_user), self.getString(R.string.message_report_send_success)));

            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                ProgressDialogUtil.hideProgressDialog();
                runOnUiThread(() -> DialogUtils.showErrorDialog(self, self.getString(R.string.general_error_internet)));
            }
        });
    }
}
