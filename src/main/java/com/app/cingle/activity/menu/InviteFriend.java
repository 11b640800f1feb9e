/*
 * Reads the code once when the screen opens, shows it, and puts the same value into the shared
 * text. The action bar's back arrow behaves like the system back button.
 */
package com.app.cingle.activity.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.app.cingle.R;

/**
 * Shows the user's own invite code (extra "codigo") and shares the invite text carrying it
 * through the system chooser.
 */
public class InviteFriend extends AppCompatActivity {
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            getSupportActionBar().setTitle(getString(R.string.tittle_invite_friend));
        }
        // Stored in a field, so shareInvite uses the value passed in by the caller rather than
        // reading it back from the text view.
        code = getIntent().getStringExtra("codigo");
        ((TextView) findViewById(R.id.invite_friend_textview_code)).setText(code);
        findViewById(R.id.invite_friend_button_share).setOnClickListener(view -> shareInvite());
    }

    /**
     * The invite text of the event screen's invite row: "(code)" becomes the code and "FLINK" the
     * download link.
     */
    private void shareInvite() {
        String inviteText = getString(R.string.string_invite_email);
        // String.replace swaps every occurrence of each placeholder, not only the first. A
        // template with no placeholders is shared as written.
        inviteText = inviteText.replace("(code)", code);
        inviteText = inviteText.replace("FLINK", "http://www.download.example/Download");
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, inviteText);
        sendIntent.setType("text/plain");
        // The chooser makes the system ask which app to share with each time, under the screen's
        // title, instead of going straight to a default app.
        startActivity(Intent.createChooser(sendIntent, getString(R.string.tittle_invite_friend)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow turned on in onCreate, and it acts as a back press.
        // Any other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
