package com.app.cingle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.app.cingle.R;
import com.app.cingle.activity.profile.ProfileEditPhoto;
import com.app.cingle.domain.User;
import com.app.cingle.service.UserService;
import com.app.cingle.util.ProgressDialogUtil;
import com.app.cingle.util.TxListener;

import droidbox.util.DialogUtils;

import org.json.JSONObject;

/**
 * Onboarding step for a new user whose set_code is "0": the invite code of the friend who brought
 * them in can be entered here. It is stored on the user (friend_code) and set_code becomes "1".
 * Sending or skipping goes on with the photo setup, as Login does for a user with a code set.
 */
public class SendFriendCode extends AppCompatActivity {
    public static final String FRIEND_CODE = "friend_code";
    public static final String SET_CODE = "set_code";

    SendFriendCode self;
    private EditText codeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_friend_code);
        self = this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.tittle_send_friend_code));
        }
        codeInput = (EditText) findViewById(R.id.send_friend_code_edittext_code);
        findViewById(R.id.send_friend_code_button_send).setOnClickListener(view -> sendCode());
        findViewById(R.id.send_friend_code_button_skip).setOnClickListener(view -> goToPhotoSetup());
    }

    private void sendCode() {
        final String code = codeInput.getText().toString().trim();
        if (code.isEmpty()) {
            DialogUtils.showErrorDialog(self, getString(R.string.send_friend_code_empty_error));
            return;
        }
        final User user = UserService.getCurrentUser(self);
        if (user == null) {
            DialogUtils.showErrorDialog(self, getString(R.string.general_error_internet));
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put(FRIEND_CODE, code);
            params.put(SET_CODE, "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ProgressDialogUtil.showProgressDialog(self, getString(R.string.update_data));
        user.updateUser(params, new TxListener() {
            @Override
            public void onSuccess() {
                self.runOnUiThread(() -> {
                    ProgressDialogUtil.hideProgressDialog();
                    try {
                        user.put(FRIEND_CODE, code);
                        user.put(SET_CODE, "1");
                        UserService.setLastCurrentLogin(self, user);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    goToPhotoSetup();
                });
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                self.runOnUiThread(() -> {
                    ProgressDialogUtil.hideProgressDialog();
                    DialogUtils.showErrorDialog(self, getString(R.string.send_friend_code_error));
                });
            }
        });
    }

    /**
     * Same next step as Login.goFirstTime for a user with a code: the photo setup in onboarding
     * mode, in a fresh task.
     */
    private void goToPhotoSetup() {
        Intent intent = new Intent(self, ProfileEditPhoto.class);
        intent.putExtra(Login.SHOW_HOME, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
