/*
 * First-run walkthrough shown in a pager that the user cannot swipe; the adapter gets the pager so
 * it can move between pages. A click on the pager on the fourth page or later leaves the
 * walkthrough. The next screen depends on the user's set_code: "0" leads to SendFriendCode, and
 * anything else leads to ProfileEditPhoto with SHOW_HOME set. Both paths call finish, so back does
 * not return here.
 */
package com.app.cingle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.app.cingle.R;
import com.app.cingle.activity.profile.ProfileEditPhoto;
import com.app.cingle.adapter.FirstTimeSwipeAdapter;
import com.app.cingle.service.UserService;
import com.app.cingle.util.NoSwipeableViewPAger;

public class FirstTime extends Activity {

    /**
     * Intent extra key that is also passed by AddAboutMe when it opens StepPreferences.
     */
    public static final String SHOW_HOME = "com.app.cingle.home";
    public boolean isUsertouch;
    FirstTime self;
    private NoSwipeableViewPAger viewPager;
    private FirstTimeSwipeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_time);
        self = FirstTime.this;
        viewPager = (NoSwipeableViewPAger) findViewById(R.id.activity_first_time_viewpager);
        adapter = new FirstTimeSwipeAdapter(this);
        // Set before setAdapter so the adapter already holds the pager when pages are created.
        adapter.pager = viewPager;
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setOnClickListener(view -> {
            // The current item is zero-based, so this holds from index 3 on; clicks on earlier
            // pages do nothing.
            if (viewPager.getCurrentItem() + 1 >= 4) {
                if (!UserService.getCurrentUser(self).optString("set_code").equals("0")) {
                    Intent intent = new Intent(self, ProfileEditPhoto.class);
                    intent.putExtra(SHOW_HOME, true);
                    startActivity(intent);
                    finish();

                } else {
                    startActivity(new Intent(self, SendFriendCode.class));
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
