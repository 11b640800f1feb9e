package com.app.cingle.activity.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.app.cingle.R;
import com.app.cingle.service.UserService;

/**
 * Shows the user's own invite code (extra "codigo") and shares the invite text carrying it
 * through the system chooser.
 */
public class InviteFriend extends AppCompatActivity {
    public static final String EXTRA_CODE = "codigo";
    static final String DOWNLOAD_LINK = "http://www.download.example/Download";

    InviteFriend self;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        self = this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            getSupportActionBar().setTitle(getString(R.string.tittle_invite_friend));
        }
        code = getIntent().getStringExtra(EXTRA_CODE);
        if (code == null && UserService.getCurrentUser(self) != null) {
            code = UserService.getCurrentUser(self).optString("codigo_usuario");
        }
        ((TextView) findViewById(R.id.invite_friend_textview_code)).setText(code);
        findViewById(R.id.invite_friend_button_share).setOnClickListener(view -> shareInvite());
    }

    /**
     * The text's "(code)" token becomes the invite code and "FLINK" the download link.
     */
    public String getInviteText() {
        String inviteText = getString(R.string.invite_friend_share_text);
        inviteText = inviteText.replace("(code)", code == null ? "" : code);
        inviteText = inviteText.replace("FLINK", DOWNLOAD_LINK);
        return inviteText;
    }

    private void shareInvite() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getInviteText());
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.tittle_invite_friend)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
