/*
 * Screen that sends a request to add a venue. The user types its name and city, and the button
 * posts them with the user's id, email and the current date to the request_site endpoint. A
 * progress dialog is shown during the request. Success shows a thanks dialog whose button closes
 * the screen, and failure shows an internet error dialog.
 */
package com.app.cingle.activity.menu;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.app.cingle.R;
import com.app.cingle.service.HttpService;
import com.app.cingle.service.UserService;
import com.app.cingle.util.DateFormatterUtil;
import com.app.cingle.util.JsonArrayHttpCallBack;
import com.app.cingle.util.ProgressDialogUtil;

import droidbox.util.DialogUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestBar extends AppCompatActivity implements View.OnClickListener {
    /**
     * Activity reference used inside the click lambda and the HTTP callbacks.
     */
    RequestBar self;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_bar);
        self = this;
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setTitle(self.getResources().getString(R.string.tittle_request_bar));

        findViewById(R.id.activity_request_bar_button_request).setOnClickListener(view -> {
            String bar = ((EditText) findViewById(R.id.activity_request_bar_edittext_name_bar)).getText().toString();
            String city = ((EditText) findViewById(R.id.activity_request_bar_edittext_bar_city)).getText().toString();
            // Both fields must be non-empty; text made only of spaces is not equal to "" and
            // passes this check.
            if (bar != null && !bar.equals("") &&
                    city != null && !city.equals("")) {
                // JSONObject.put declares a checked JSONException; anything thrown in this block
                // is only printed.
                try {
                    ProgressDialogUtil.showProgressDialog(self, self.getResources().getString(R.string.update_data));
                    JSONObject objectSend = new JSONObject();
                    objectSend.put("sitio", bar);
                    objectSend.put("ciudad", city);
                    objectSend.put("id", UserService.getCurrentUser(self).optString("id"));
                    objectSend.put("date", DateFormatterUtil.formatDate(new Date()));
                    objectSend.put("email", UserService.getCurrentUser(self).optString("email"));
                    HttpService.postJSON("request_site", objectSend, new JsonArrayHttpCallBack() {
                        @Override
                        public void onSuccess(JSONArray array) {
                            // The dialog work is posted to the main thread, whatever thread the
                            // callback runs on.
                            self.runOnUiThread(() -> {
                                ProgressDialogUtil.hideProgressDialog();
                                DialogUtils.showModalDialog(
                                        self,
                                        self.getResources().getString(R.string.activity_request_bar_success_thanks),
                                        self.getResources().getString(R.string.activity_request_bar_success_message),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Closes the request screen once the user
                                                // acknowledges the thanks dialog.
                                                RequestBar.this.finish();
                                            }
                                        }

                                );
                            });
                        }

                        @Override
                        public void onError(Exception e) {
                            // String.valueOf turns a null exception message into the text "null"
                            // before it is logged.
                            Log.e("DTAERROR", String.valueOf(e.getMessage()));
                            self.runOnUiThread(() -> {
                                ProgressDialogUtil.hideProgressDialog();
                                DialogUtils.showErrorDialog(
                                        self,
                                        self.getResources().getString(R.string.general_error_internet)
                                );
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // No request was started on this path; the empty-field message is shown as a plain
                // dialog.
                ProgressDialogUtil.hideProgressDialog();
                DialogUtils.showMessageDialog(self, "Error", self.getResources().getString(R.string.activity_request_bar_empty_error));
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow acts like back and closes the screen; other items return false so the
        // framework or other handlers can deal with them.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {

    }


}
