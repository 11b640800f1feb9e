// Stand-in for the Facebook SDK's LoginButton, which can't be had here (sign-in service): a plain
// stand-in written from the app's calls.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.ProfileSource;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A button that signs in on click. The person is the profile from ProfileSource: the click makes a
 * new current access token for them and calls the registered callback's onSuccess; with no
 * readable profile it calls onError and nothing changes. A click listener set by the app runs
 * after the sign-in.
 */
public class LoginButton extends Button {
    private final List<String> readPermissions = new ArrayList<>();
    private FacebookCallback<LoginResult> callback;
    private OnClickListener externalListener;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getText() == null || getText().length() == 0) {
            setText("Log in with Facebook");
        }
        super.setOnClickListener(v -> {
            signIn();
            if (externalListener != null) {
                externalListener.onClick(v);
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        externalListener = listener;
    }

    /**
     * Each entry is a permission name or a comma-separated list of them.
     */
    public void setReadPermissions(List<String> permissions) {
        readPermissions.clear();
        if (permissions != null) {
            readPermissions.addAll(permissions);
        }
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(readPermissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void signIn() {
        JSONObject profile;
        try {
            profile = ProfileSource.readProfile();
        } catch (FacebookException e) {
            if (callback != null) {
                callback.onError(e);
            }
            return;
        }
        Set<String> granted = new LinkedHashSet<>();
        granted.add("public_profile");
        for (String entry : readPermissions) {
            for (String name : entry.split(",")) {
                if (!name.trim().isEmpty()) {
                    granted.add(name.trim());
                }
            }
        }
        AccessToken token = AccessToken.generate(profile.optString("id"));
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) {
            callback.onSuccess(new LoginResult(token, granted));
        }
    }
}
