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

import java.util.List;

/**
 * A button that signs in on click. The person is the profile from ProfileSource: the click makes a
 * new current access token for them and calls the registered callback's onSuccess; with no
 * readable profile it calls onError and nothing changes. A click listener set by the app runs
 * after the sign-in.
 */
public class LoginButton extends Button {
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
     * The person here grants whatever is asked, so the list is not kept.
     */
    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void signIn() {
        try {
            ProfileSource.readProfile();
        } catch (FacebookException e) {
            if (callback != null) {
                callback.onError(e);
            }
            return;
        }
        AccessToken token = AccessToken.generate();
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) {
            callback.onSuccess(new LoginResult(token));
        }
    }
}
