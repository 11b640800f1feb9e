/*
 * Runs the app's main screen: a three-tab pager of DesignDemoFragment pages (a bar and event
 * timeline with a flip-over map, a swipeable stack of people cards, and a notification list), a
 * navigation drawer and an auto-advancing VIP carousel. Static fields such as self, the adapters,
 * timeline and tabLayout let the fragment and static helpers like searchBar and updateBadge reach
 * the live Home, and startActivity sets self before any tab is built. Adapters show lists held by
 * singleton services, and network callbacks post their view work to the UI thread. The check-in is
 * kept in the "LOGIN" preferences and expired on read by getYOUAREAT.
 */
package com.app.cingle.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.chip.Chip;
import android.support.design.chip.ChipGroup;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.cingle.R;
import com.app.cingle.activity.chat.ChatHistory;
import com.app.cingle.activity.event.BarDetail;
import com.app.cingle.activity.event.EventDetail;
import com.app.cingle.activity.event.PrivateEventActivity;
import com.app.cingle.activity.menu.FixedSpeedScroller;
import com.app.cingle.activity.menu.InviteFriend;
import com.app.cingle.activity.menu.Preference;
import com.app.cingle.activity.menu.RequestBar;
import com.app.cingle.activity.menu.RockstarPlan;
import com.app.cingle.activity.menu.VipActivity;
import com.app.cingle.activity.profile.Profile;
import com.app.cingle.adapter.BarEventTimelineAdapter;
import com.app.cingle.adapter.CustomSwipeAdapterVip;
import com.app.cingle.adapter.EventTimelineAdapter;
import com.app.cingle.adapter.HomeStackAdapter;
import com.app.cingle.adapter.NotificationAdapter;
import com.app.cingle.autocheckin.AlarmCheckin;
import com.app.cingle.domain.Bar;
import com.app.cingle.domain.BarEvent;
import com.app.cingle.domain.BarEventGroup;
import com.app.cingle.domain.User;
import com.app.cingle.domain.entities.Event;
import com.app.cingle.domain.entities.Events;
import com.app.cingle.enums.BarFilterType;
import com.app.cingle.helper.BuyListener;
import com.app.cingle.helper.RxSearch;
import com.app.cingle.internal.di.components.DaggerEventComponent;
import com.app.cingle.internal.di.components.EventComponent;
import com.app.cingle.internal.di.modules.EventModule;
import com.app.cingle.pay.IabHelper;
import com.app.cingle.pay.IabResult;
import com.app.cingle.pay.Purchase;
import com.app.cingle.presenters.interfaces.Event.BarEventListener;
import com.app.cingle.presenters.interfaces.Event.EventContract;
import com.app.cingle.presenters.interfaces.Event.ProfileOtherContract;
import com.app.cingle.service.BarServices;
import com.app.cingle.service.ChatService;
import com.app.cingle.service.HttpService;
import com.app.cingle.service.InsideBarService;
import com.app.cingle.service.LauncherBadgeService;
import com.app.cingle.service.LocationService;
import com.app.cingle.service.NotificationService;
import com.app.cingle.service.ShotService;
import com.app.cingle.service.UserService;
import com.app.cingle.util.FirstTimeControler;
import com.app.cingle.util.ImageUtils;
import com.app.cingle.util.JsonArrayHttpCallBack;
import com.app.cingle.util.ProgressDialogUtil;
import com.app.cingle.util.TxListener;
import com.app.cingle.util.animations.ZoomOutPageTransformer;
import com.facebook.AccessToken;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.rockerhieu.rvadapter.endless.EndlessRecyclerViewAdapter;
import com.wajahatkarim3.easyflipview.EasyFlipView;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.SwipeDirection;

import droidbox.util.KeyboardUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Home is the callback target for its two presenters, the timeline adapters and IabHelper at once.
 * DesignDemoFragment obtains the BarEventListener side by casting its context in onAttach.
 */
public class Home extends BaseActivity implements EventContract.View, ProfileOtherContract.View,
        BarEventListener, TxListener, IabHelper.OnIabSetupFinishedListener,
        IabHelper.OnIabPurchaseFinishedListener, BuyListener {

    /**
     * Request code for PrivateEventActivity, which registerOnEvent opens. A RESULT_OK answer
     * carrying "result_event_id" is registered in onActivityResult.
     */
    private static final int CODE_EVENT_PRIVATE = 1;
    /**
     * Request codes for the drawer screens. onActivityResult handles MENUOPEN and ROCKSTARPLAN
     * alike, by reloading the bar list with the current filter. The value 123 is also the request
     * code that purchaseItem passes to launchPurchaseFlow.
     */
    public static final int MENUOPEN = 123;
    public static final int ROCKSTARPLAN = 133;

    /**
     * Root views of the built tabs. timeline is tab 0, whose empty, list and location-empty panels
     * searchBar and getBarsInArea switch between. event is written by both tab 1 and tab 2, so it
     * holds whichever of them was created last.
     */
    public static View event, timeline;
    /**
     * Set by generateNotifications; searchNotification notifies it after each page arrives.
     */
    public NotificationAdapter notificationAdapter;
    /**
     * Tab 2's pull-to-refresh; searchNotification stops its spinner after each load, whether the
     * load succeeded or failed.
     */
    public SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * mBarEventTimelineAdapter shows BarServices' shared barsEvents list in tab 0.
     * mapBarEventAdapter is rebuilt on each map marker click for that marker's group and stays
     * null until the first click, which is why the interest updates null-check it.
     */
    public static BarEventTimelineAdapter mBarEventTimelineAdapter, mapBarEventAdapter;
    public static EventTimelineAdapter mEventTimelineAdapter;
    /**
     * Wraps notificationAdapter with a load-more trigger; dataNotificationReady tells it whether
     * another page exists.
     */
    public static EndlessRecyclerViewAdapter endlessRecyclerViewAdapter;
    /**
     * Filter of the checked chip in tab 0, passed to every bar search. It is kept on the activity
     * so that a recreated tab 0 can re-check the matching chip.
     */
    private BarFilterType currentFilter = BarFilterType.ALL;
    private ChipGroup chipGroup;
    /**
     * Card adapter set by generateStack. reload installs a new HomeStackAdapter on cardStackView
     * without writing it back here.
     */
    private static HomeStackAdapter adapter;

    /**
     * Static so that updateBadge and the fragment's setUserVisibleHint can reach the tabs without
     * an instance.
     */
    private static TabLayout tabLayout;
    ColorStateList csl;

    /**
     * Preference keys in the "LOGIN" file. DAY holds the check-in time in milliseconds, and
     * YOU_ARE_AT holds the checked-in bar's JSON.
     */
    public static final String DAY = "DAY";
    public static String YOU_ARE_AT = "YOU_ARE_AT";

    /**
     * Both presenters stay null until startActivity runs the Dagger injection, so nothing may use
     * them before onCreate reaches that point.
     */
    @Inject
    public EventContract.Presenter mEventPresenter;
    @Inject
    public ProfileOtherContract.Presenter mProfilePresenter;
    /**
     * Latest Home instance. It is set in startActivity and not cleared in onDestroy, so the static
     * helpers that test it for null skip work only before the first Home is created.
     */
    public static Home self;
    /**
     * Carousel auto-advance timer. pageSwitcher replaces it with a new one each time, because a
     * cancelled java.util.Timer cannot schedule again.
     */
    private Timer timer;
    private EventComponent eventComponent;
    private LocationService locationService;

    /**
     * mSwipeRefreshLayoutTime is tab 0's pull-to-refresh, assigned by generateBarEvent. searchBar
     * returns at once while it is null, so no bar search runs before tab 0's view exists.
     */
    public static SwipeRefreshLayout mSwipeRefreshLayoutEvent, mSwipeRefreshEventNoData, mSwipeRefreshLayoutTime;

    /**
     * Guards the timeline's infinite scroll. It is set true just before a next-page search and
     * cleared by searchBar's callbacks and by notifyEventAdapter, so a fast scroll cannot stack
     * page requests.
     */
    private boolean areEventsLoading = false;
    /**
     * Whether any listed bar or event is marked as interested; recomputed in onResume and in
     * reload.
     */
    private boolean containsInterestedBar = false;

    private ViewPager miniVipViewPager;

    /**
     * Reset to false at startup and whenever a bar or event detail screen is opened.
     */
    private boolean registerEventOnProgress;
    private static final int ANIM_DURATION_TOOLBAR = 500;
    private DrawerLayout mDrawerLayout;

    private DesignDemoPagerAdapter adapterFrag;

    private boolean pendingIntroAnimation;

    /**
     * Number view inside the rockstar-plan drawer item. updateBadgeDrink does nothing while it is
     * null.
     */
    private TextView badgeDrink;

    /**
     * Static so that updateBadge can fetch the notification fragment through the pager's adapter.
     */
    private static ViewPager homePager;

    /**
     * Order matters here. startActivity performs the injection and sets self, and both the
     * notification check-in below and getPendingNotifications read the current user through self,
     * so they must come after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Fetched here because onResume, which runs after onCreate, starts location updates
        // through it.
        locationService = LocationService.getInstance(this);

        startActivity();
        // The GPS suggestion notification opens Home with the bar it suggests: check in there.
        if (getIntent().hasExtra("idsitio")) {
            // The "name" extra holds the bar's JSON. If it does not parse, the JSONException is
            // logged and no check-in happens.
            try {
                checkIn(getIntent().getStringExtra("idsitio"), UserService.getCurrentUser(self).optString("id"),
                        new Bar(new JSONObject(getIntent().getStringExtra("name"))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Sets up the carousel and starts its timer. The slides stay still until isViewPagerPause
        // is cleared.
        initMiniVipOnboarding();
        // Fetches the pending count to set the launcher badge and the chat tab badge. onResume
        // repeats this later through the no-argument overload.
        getPendingNotifications(true);
    }


    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

    }

    /**
     * Wires the like and buy buttons, then sets up the carousel: its adapter, the slowed scroller,
     * touch handling that pauses auto-advance, and the timer.
     */
    private void initMiniVipOnboarding() {

        ImageButton likeImageButton = findViewById(R.id.miniVipLikeImageButton);
        likeImageButton.setOnClickListener(v -> {
                startActivity(new Intent(Home.this,WhoLikeMe.class));
        });

        ImageButton buyVipImageButton = findViewById(R.id.miniVipImageButton);
        buyVipImageButton.setOnClickListener(v -> {
            startActivity(new Intent(Home.this, VipActivity.class));
        });

        miniVipViewPager = findViewById(R.id.miniVipViewPager);
        CustomSwipeAdapterVip swipeAdapterVip = new CustomSwipeAdapterVip(this);
        miniVipViewPager.setAdapter(swipeAdapterVip);
        // Keeps four pages on each side alive, so the neighbouring slides are already built when
        // the timer advances.
        miniVipViewPager.setOffscreenPageLimit(4);
        // Starts near the middle of the int range (1073741823), so the pager has room to move both
        // ways and to keep advancing. ViewPager clamps the index to the adapter's last position if
        // the adapter's count is smaller.
        miniVipViewPager.setCurrentItem(Integer.MAX_VALUE / 2, false);

        // Holding a finger on the carousel pauses it. The parent may not intercept the drag, so
        // the enclosing layouts don't take the horizontal gesture, and the timer is cancelled.
        // Lifting the finger unpauses the carousel and starts a new timer.
        miniVipViewPager.setOnTouchListener(new ViewPager.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        isViewPagerPause = true;
                        timer.cancel();
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        isViewPagerPause = false;
                        pageSwitcher(3);
                        break;
                }
                // Returning true consumes the event before ViewPager's own handler runs. The event
                // is therefore passed on by hand here; without this the pager could not be swiped.
                v.onTouchEvent(event);
                return true;
            }
        });

        // Swaps in FixedSpeedScroller before the timer starts, so automatic page changes use its
        // duration.
        this.adjustMiniVipSpeed(3);

        this.pageSwitcher(3);
    }

    /**
     * The first advance comes after a fixed 3000 ms. After that the period is the dwell time plus
     * FixedSpeedScroller.mDuration, so the slide animation does not eat into the dwell. Example:
     * seconds 3 gives 3000 + mDuration ms between advances.
     */
    public void pageSwitcher(int seconds) {
        timer = new Timer(); //At this line a new Thread will be created
        // delay in milliseconds
        timer.scheduleAtFixedRate(new RemindTask(), 3000, seconds * 1000 + FixedSpeedScroller.mDuration);
    }

    // this is an inner class...
    class RemindTask extends TimerTask {
        /**
         * Runs on the Timer's own thread. The pause check and the page change happen on the UI
         * thread, where isViewPagerPause is also written, and each tick moves one page using the
         * slowed scroller.
         */
        @Override
        public void run() {
            // As the TimerTask run on a seprate thread from UI thread we have
            // to call runOnUiThread to do work on UI thread.
            runOnUiThread(() -> {
                if(!isViewPagerPause) {
                    int nextSlide = miniVipViewPager.getCurrentItem() + 1;
                    miniVipViewPager.setCurrentItem(nextSlide);
                }
            });
        }
    }

    /**
     * Starts true, so the slides do not move until the drawer is opened (onDrawerOpened clears it)
     * or a touch on the carousel ends. Closing the drawer sets it again.
     */
    private boolean isViewPagerPause = true;

    // Replaces the ViewPager scroller through reflection to slow the page transition down
    private void adjustMiniVipSpeed(int seconds) {
        // Writes ViewPager's private "mScroller" field by reflection. If the field is missing or
        // not writable, the exception is swallowed and the default scroller stays.
        Field mScroller = null;
        try {
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(miniVipViewPager.getContext(),
                    new AccelerateDecelerateInterpolator());

            mScroller.set(miniVipViewPager, scroller);

        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {

        }
    }

    //--------------------------HOME VARIABLES-----------------------------------
    private static ArrayList<String> SUGGESTIONS;
    /**
     * SUGGESTIONSSET does the add-if-new check in searchBar, while SUGGESTIONS keeps the names in
     * first-seen order. startActivity creates both afresh.
     */
    private static Set<String> SUGGESTIONSSET;
    /**
     * Set by generateStack. reload uses it and catches the exception thrown when tab 1 has not
     * been built yet.
     */
    private static CardStackView cardStackView;

    /**
     * Setup run once from onCreate: injection, self, the location permission, the tab pager and
     * its listeners, the drawer, the check-in banner and the token sync.
     */
    protected void startActivity() {
        // Injection must come before setView, since the presenters are null until
        // eventComponent.inject fills them.
        initializeInjector();
        eventComponent.inject(this);
        mEventPresenter.setView(this);
        mProfilePresenter.setView(this);

        self = this;

        // isLocationEnabled checks through self, so this must come after self is set.
        if (!isLocationEnabled()) {
            LocationService.getPermision(self);
        }

        adapterFrag = new DesignDemoPagerAdapter(getSupportFragmentManager());

        homePager = (ViewPager) findViewById(R.id.home_view_pager_tab);

        homePager.setPageTransformer(true, new ZoomOutPageTransformer());

        homePager.setAdapter(adapterFrag);

        // With three pages, a limit of 3 keeps every tab alive, so the timeline's map and lists
        // survive tab switches.
        homePager.setOffscreenPageLimit(3);

        registerEventOnProgress = false;

        // Starts the automatic check-in alarm each time Home is created.
        AlarmCheckin alarmCheckin = new AlarmCheckin();
        alarmCheckin.startAlarmManager(self);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout_home);
        ImageView imageButton = (ImageView) findViewById(R.id.image_view_menu_tab);
        imageButton.setOnClickListener(v -> {
            DrawerLayout mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawer.openDrawer(GravityCompat.START);
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        tab.setIcon(R.drawable.location_rojo);
                        break;
                    case 1:
                        tab.setIcon(R.drawable.fuego_rojo);
                        break;
                    case 2:
                        tab.setIcon(R.drawable.chat_rojo);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        tab.setIcon(R.drawable.location_blanco);
                        break;
                    case 1:
                        tab.setIcon(R.drawable.fuego_blanco);
                        break;
                    case 2:
                        tab.setIcon(R.drawable.chat_blanco);
                        break;
                }

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Selecting tab 1 commits a new position-1 DesignDemoFragment into R.id.view_home_layout,
        // which rebuilds the card stack, and then reloads people without clearing.
        // commitAllowingStateLoss avoids an exception if the state has already been saved.
        // Selecting tab 0 while bars are loaded records the first-visit flag once.
        homePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) { }
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            public void onPageSelected(int position) {
                if(position == 0){
                    if(!BarServices.getInstance().barsEvents.isEmpty() && FirstTimeControler.getLastFirst(self).equals("0")){
                        FirstTimeControler.setLastFirst(self);
                    }
                }
                if(position == 1){
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.view_home_layout, DesignDemoFragment.newInstance(1)).commitAllowingStateLoss();
                    getPeopleHome(false, false);
                }
            }

        });

        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views and icons
        // must be set after it.
        tabLayout.setupWithViewPager(homePager);

        // badged_tab provides the R.id.badge and badgeCotainer views that updateBadge fills. Tab 0
        // starts with the red icon because it is the selected one.
        tabLayout.getTabAt(0).setCustomView(R.layout.badged_tab).setIcon(R.drawable.location_rojo);
        tabLayout.getTabAt(1).setCustomView(R.layout.badged_tab).setIcon(R.drawable.fuego_blanco);
        tabLayout.getTabAt(2).setCustomView(R.layout.badged_tab).setIcon(R.drawable.chat_blanco);

        if (getIntent().hasExtra("com.app.cingle.home")) {
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            if (tab != null) {
                tab.select();
            }
        } else {
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            if (tab != null) {
                tab.select();
            }
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView mNavigationView = (NavigationView) findViewById(R.id.navigation_view);


        // The badge is a view inside the rockstar-plan menu item's action layout, not inside the
        // header.
        RelativeLayout layoutBadgedDrink = (RelativeLayout) mNavigationView.getMenu()
                .findItem(R.id.home_menu_nav_rockstar_plan).getActionView();

        // del layout inflado anteriormente hago un getChildById para obtener la vista que muestra el número
        badgeDrink = (TextView) layoutBadgedDrink.findViewById(R.id.drink_badge);
        updateBadgeDrink();


        // Opening the drawer unpauses the carousel and reloads the current user from the server,
        // so the shots badge is up to date. Closing the drawer pauses the carousel.
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            public void onDrawerOpened(View drawerView) {

                isViewPagerPause = false;
                UserService.getInBackground(UserService.getCurrentUser(self).optString("id"), new JsonArrayHttpCallBack() {
                    @Override
                    public void onSuccess(JSONArray response) {
                        // The first object of the response becomes the cached current user.
                        // Network errors are ignored and leave the old user in place.
                        try {
                            // Get current user
                            UserService.setCurrentUser(self,new User(response.getJSONObject(0)));
                            // The badge is a view, so its update is posted to the UI thread.
                            runOnUiThread(() -> {
                                try {
                                    updateBadgeDrink();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception error) {

                    }
                });

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                isViewPagerPause = true;
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // Every drawer item first calls setLastHome, which onResume reads to reopen the drawer
        // once when the user comes back. The item then opens its screen for a result.
        mNavigationView.setNavigationItemSelectedListener(menuItem -> {
            // Handle navigation view item clicks here.
            mDrawerLayout.closeDrawers();
            switch (menuItem.getItemId()) {
                case R.id.home_menu_nav_invite_friends:
                    UserService.setLastHome(self);
                    Intent invite_friends = new Intent(self, InviteFriend.class);
                    // The invite screen receives the user's "codigo_usuario" under the "codigo"
                    // extra.
                    String codigo = UserService.getCurrentUser(self).optString("codigo_usuario");
                    invite_friends.putExtra("codigo", codigo);
                    startActivityForResult(invite_friends, MENUOPEN);
                    break;
                case R.id.home_menu_nav_preferences:

                    UserService.setLastHome(self);
                    Intent intent = new Intent(self, Preference.class);
                    startActivityForResult(intent, MENUOPEN);
                    break;

                case R.id.home_menu_nav_rockstar_plan:
                    UserService.setLastHome(self);
                    startActivityForResult(new Intent(self, RockstarPlan.class), ROCKSTARPLAN);
                    break;

                case R.id.home_menu_request_bar:
                    UserService.setLastHome(self);
                    startActivityForResult(new Intent(self, RequestBar.class), MENUOPEN);
                    break;
            }
            return true;
        });

        //Rute colors when is checked
        int[][] state = new int[][]{
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed}
        };
        // Every state maps to white, so drawer text and icons stay white whether they are enabled,
        // disabled, unchecked or pressed.
        int[] color = new int[]{
                Color.WHITE,
                Color.WHITE,
                Color.WHITE,
                Color.WHITE

        };
        csl = new ColorStateList(state, color);
        mNavigationView.setItemTextColor(csl);
        mNavigationView.setItemIconTintList(csl);

        View header = mNavigationView.getHeaderView(0);
        // A click on the header opens Profile and also marks the drawer for reopening on return.
        header.setOnClickListener(v -> {
            UserService.setLastHome(self);
            startActivity(new Intent(this, Profile.class));
        });
        // For a user without photos, get(0) throws, and the catch leaves the default header image.
        try {
            ((SimpleDraweeView) header.findViewById(R.id.activity_menu_imageview_profile))
                    .setImageURI(Uri.parse(ImageUtils.getSmallImage(UserService.getCurrentUser(self).getPhotoStringList().get(0))));
        } catch (Exception e) {

        }

        try {
            ((TextView) header.findViewById(R.id.home_menu_title)).
                    setText(UserService.getCurrentUser(self).getName(getApplicationContext()));
        } catch (Exception e) {

        }


        //--------------------------- FOR HOME APP VARIABLES --------------
        SUGGESTIONS = new ArrayList<String>();
        // Suggestions start empty for each Home; searchBar adds to them.
        SUGGESTIONSSET = new HashSet<String>();

        // findViewById returns null if the layout has no banner, hence the check. Tapping the
        // banner offers check-out.
        FrameLayout fr = (FrameLayout) self.findViewById(R.id.fr_youare_at);
        if (fr != null) {
            fr.setOnClickListener(v -> {
                showCheckinAlert(v);
            });
        }

        UserService.getCurrentUser(self).optString("sexo");

        // Run last, once the current user is available.
        checkDeviceTokens();
    }

    /**
     * Static entry for other screens to switch Home's tab. Selecting a tab moves homePager through
     * the setupWithViewPager link. The selection is skipped below API 19.
     */
    public static void changueTab(int position) {
        TabLayout.Tab tab = ((TabLayout) self.findViewById(R.id.tab_layout_home)).getTabAt(position);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            tab.select();
        }
    }


    @Override
    public void updateBadgeDrink() {
        if (badgeDrink != null) {
            try {
                String shots = UserService.getCurrentUser(self).optString("shots");
                badgeDrink.setText(shots);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initializeInjector() {
        // Builds the Dagger component from the application component and this activity's module;
        // startActivity injects with it right after.
        eventComponent = DaggerEventComponent.builder()
                .applicationComponent(getApplicationComponent())
                .activityModule(getActivityModule())
                .eventModule(new EventModule())
                .build();
    }


    //-------------------------------- YOU ARE AT -----------------------
    public static void updateYouAreAt(Activity activity, int type) {
        // Shows the check-in banner on any activity that has R.id.fr_youare_at. An empty stored
        // check-in hides it. Otherwise it is shown: type 1 paints it red with the you_are_at text,
        // and type 2 paints it blue with you_are_going, with FNAME replaced by the bar's "nombre"
        // and the text upper-cased. Type 0 with a stored check-in leaves the colour and text as
        // they were. Each getYOUAREAT call here may also expire the stored value.
        try {

            FrameLayout fr = (FrameLayout) activity.findViewById(R.id.fr_youare_at);
            TextView text = (TextView) activity.findViewById(R.id.you_are_at);
            Log.e("YOUAREAT", getYOUAREAT(activity) + "YOU" + type);
            if (getYOUAREAT(activity).equals("")) {
                fr.setVisibility(View.GONE);
            } else {
                fr.setVisibility(View.VISIBLE);

                Bar b = null;
                try {
                    b = new Bar(new JSONObject(getYOUAREAT(activity)));
                    Log.e("BAR", getYOUAREAT(activity) + "BAR TYPE" + type);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A stored value that does not parse leaves the banner visible with its
                    // previous text.
                    return;
                }
                if (type == 1) {
                    fr.setBackgroundColor(ContextCompat.getColor(activity, R.color.red_color));
                    text.setText(activity.getResources().getString(R.string.you_are_at)
                            .replace("FNAME", b.optString("nombre")).toUpperCase());
                } else if (type == 2) {
                    fr.setBackgroundColor(ContextCompat.getColor(activity, R.color.banner_going_color_blue));
                    text.setText(activity.getResources().getString(R.string.you_are_going).replace("FNAME",
                            b.optString("nombre")).toUpperCase());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //-------------------------------- FINISH YOU ARE AT -----------------------


    //-------------------------------Bar CardsController--------------------------------------
    public void checkIn(String id_bar, String my_id, Bar bar) { // CHECK IN A BAR
        // Stores the bar first, which also stamps DAY, so the banner and the expiry work whatever
        // the request's outcome. Both request callbacks are empty.
        try {
            setYOUAREAT(self, bar.toString());
        } catch (Exception e) {
        }

        try {

            JSONObject obj = new JSONObject();
            obj.put("idsitio", my_id);
            obj.put("idusuario", UserService.getCurrentUser(self).optString("id"));
            HttpService.postJSON(id_bar, obj, new JsonArrayHttpCallBack() {
                @Override
                public void onSuccess(JSONArray response) {

                }

                @Override
                public void onError(Exception error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * VIP users get miniVipLinearLayout2 and others get miniVipLinearLayout. It runs in onResume
     * so that a purchase made on another screen shows on return.
     */
    private void changeUIVip(){

        LinearLayout miniVipLinearLayout = findViewById(R.id.miniVipLinearLayout);
        LinearLayout miniVipLinearLayout2 = findViewById(R.id.miniVipLinearLayout2);

        if(UserService.getVip(this)) {
            miniVipLinearLayout.setVisibility(View.GONE);
            miniVipLinearLayout2.setVisibility(View.VISIBLE);
        }else{
            miniVipLinearLayout.setVisibility(View.VISIBLE);
            miniVipLinearLayout2.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        String myId = UserService.getCurrentUser(Home.self).optString("id");
        // Resyncs the current user's interested places with the server.
        BarServices.getInstance().sincronizeInterestedPlaces(myId);

        containsInterestedBar = containsBarInterestedIn();

        getPendingNotifications();

        if (isLocationEnabled()) {
            locationService.startLocationUpdates();
        }

        // UI VIP
        this.changeUIVip();

        // Read before resetLastHome clears it below, so the drawer reopens once per return from a
        // drawer screen.
        String openedDrawer = UserService.getLastHome(Home.self);
        try {
            // getYOUAREAT expires an old check-in first, so a check-in from an earlier day hides
            // the banner here.
            if (getYOUAREAT(Home.self).equals("")) {
                Log.e("BAR FREE", "FREE");
                updateYouAreAt(Home.self, 0);
            } else {
                Bar bar = new Bar(new JSONObject(getYOUAREAT(Home.self)));

                // A bar with a reservation shows the blue "going" banner (type 2); otherwise the
                // red "at" banner (type 1) is shown.
                if (bar.hasReserve()) {
                    updateYouAreAt(Home.self, 2);
                } else {
                    updateYouAreAt(Home.self, 1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (openedDrawer != null && !openedDrawer.equals(""))
            mDrawerLayout.openDrawer(Gravity.LEFT);
        UserService.resetLastHome(Home.self);
        // Shows the GPS prompt only while showGPS is set; see GPSActivate.
        GPSActivate();

        updateBadgeDrink();

        // Loads random people when the VIP state has changed
        if (InsideBarService.getInstance().updateVip) {
            // The flag is cleared before the request, so another resume does not start a second
            // load. The dialog is hidden on both outcomes.
            InsideBarService.getInstance().updateVip = false;
            ProgressDialogUtil.showProgressDialog(self,
                    self.getResources().getString(R.string.load_data));
            InsideBarService.getInstance().getPeopleRandom(self,
                    UserService.getCurrentUser(Home.self).optString("id"),
                    UserService.getCurrentUser(Home.self).getLookingFor(),
                    true, new TxListener() {
                        @Override
                        public void onSuccess() {
                            ProgressDialogUtil.hideProgressDialog();
                        }

                        @Override
                        public void onError(Exception error) {
                            ProgressDialogUtil.hideProgressDialog();
                        }
                    });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // LocationService handles the result first, and the reload below uses whatever permission
        // state that leaves.
        LocationService.onRequestPermissionsResult(requestCode, permissions, grantResults, self);

        // The location permission result reloads bars and starts location updates, regardless of
        // whether the permission was granted.
        if (requestCode == LocationService.LOCATION_REQUEST) {
            refreshBars();
            locationService.startLocationUpdates();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // With no billing helper, or when the helper handled the result, the request code is
        // dispatched below and the superclass is called afterwards. When a helper exists but did
        // not handle the result, only the superclass sees it.
        if (billingHelper != null && !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case CODE_EVENT_PRIVATE:
                    try {
                        // registerOnEvent checks isRegisteredInEvent again, so the event reaches
                        // the presenter only if its id is now in the "events_private" set.
                        // Otherwise the code screen opens again.
                        if (resultCode == Activity.RESULT_OK) {
                            showSpinner();
                            String id_event = data.getStringExtra("result_event_id");
                            if (id_event != null && !id_event.equals("")) {
                                registerOnEvent(id_event, true);
                            }
                        } else {
                            hideSpinner();
                        }
                    } catch (Exception e) {
                    }
                    break;
                // Back from the GPS settings: if GPS is on, the last known location is read; if
                // not, showGPS is re-armed and the prompt appears again.
                case LocationService.ACTIVATE_GPS:
                    try {
                        if (locationService.isGPSEnabled()) {
                            existLatitudeLongitude();
                        } else {
                            showGPS = true;
                            GPSActivate();
                        }
                    } catch (Exception e) {
                    }
                    break;
                case MENUOPEN:
                case ROCKSTARPLAN:
                    try {
                        // Reloaded from the first page, with the current filter, on return from
                        // either drawer request code.
                        searchBar("", true, currentFilter);
                    } catch (Exception e) {

                    }
                    break;
                // position indexes the people list and defaults to 0.
                case 400: // SHOT ACTIVITY RETURN
                    try {

                        if (resultCode == Activity.RESULT_OK) {
                            // Refreshes that person's shot button. An index past the list end
                            // throws, and the catch swallows it.
                            int position = data.getIntExtra("position", 0);
                            ShotService.updateImageButton(self, InsideBarService.getInstance().getPeopleInsideBarService().get(position));
                        }
                    } catch (Exception e) {
                    }
                    break;
                default:
                    try {
                        // Any other request code re-arms and shows the GPS prompt, then reloads
                        // the list.
                        showGPS = true;
                        GPSActivate();
                        searchBar("", true, currentFilter);
                    } catch (Exception e) {
                    }
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * showGPS works as a one-shot latch. It is cleared before resetProvider runs, so repeated
     * calls while a prompt is pending do nothing. onError re-arms it for the next call, and
     * success leaves it cleared until onActivityResult sets it again.
     */
    public void GPSActivate() {
        if (showGPS) {
            showGPS = false;
            locationService.resetProvider(this, new TxListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {

                    showGPS = true;
                }
            });
        }
    }

    /**
     * Starts true, so the first resume can show the prompt.
     */
    boolean showGPS = true;


    public boolean isRegisteredInEvent(String id_event) {
        // Reads the "events_private" set from the "events" preferences. An empty or missing set,
        // or a null id, gives false.
        Set<String> events = getSharedPreferences("events", MODE_PRIVATE)
                .getStringSet("events_private", new HashSet<String>());
        if (events.size() > 0) {
            for (String e : events) {
                if (e.equals(id_event)) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public void registerOnBar(String barId, boolean status) {
        // Keeps the list and, if a marker popup exists, its adapter showing the same interest
        // state. Tab 0 must be built, since mBarEventTimelineAdapter is used without a null check.
        mBarEventTimelineAdapter.setBarInterestedAndRefresh(barId, status);
        if (mapBarEventAdapter != null) {
            mapBarEventAdapter.setBarInterestedAndRefresh(barId, status);
        }
    }


    @Override
    public void registerOnEvent(String eventId, boolean status) {
        // Clearing interest only updates the two adapters; no presenter call is made for it.
        if (status == false) {
            mBarEventTimelineAdapter.setEventInterestedAndRefresh(eventId, status);
            if (mapBarEventAdapter != null) {
                mapBarEventAdapter.setEventInterestedAndRefresh(eventId, status);
            }
            return;
        }

        // A private event is registered only after its code is accepted; the code screen answers
        // CODE_EVENT_PRIVATE, which registers it.
        for (BarEvent b : BarServices.getInstance().barsEvents) {
            // For an unregistered private event ("1" from isPrivate), the recursive call with
            // false only unmarks it in the adapters, so it does not show as interested while the
            // code screen is open.
            if (!b.isBar() && b.getEvent().getId().equals(eventId) && "1".equals(b.getEvent().isPrivate())
                    && !isRegisteredInEvent(eventId)) {
                registerOnEvent(eventId, false);
                startActivityForResult(new Intent(self, PrivateEventActivity.class).putExtra("event_id", eventId),
                        CODE_EVENT_PRIVATE);
                return;
            }
        }

        User user = UserService.getCurrentUser(self);
        // The first photo's "foto" value, or an empty string when the user has no photos.
        String photo_first = user.photoList.size() > 0
                ? user.photoList.get(0).optString("foto") : "";
        try {

            UserService.getCurrentUser(self).getLocationForFind(self);

            // Fills latitude and longitude from the last passive fix. Without a fix, the user's
            // stored "latitude" and "longitude" are sent instead; for example, lat becomes the
            // user's "latitude" string rather than "0.0".
            boolean hasLocation = existLatitudeLongitude();


            String lat = "" + this.latitude;
            String lon = "" + this.longitude;
            if (!hasLocation) {
                lat = UserService.getCurrentUser(self).optString("latitude");
                lon = UserService.getCurrentUser(self).optString("longitude");

            }
            // The spinner opened here is closed through hideSpinner.
            showSpinner();
            mEventPresenter.registerOnEvent(eventId, user.optString("id"),
                    user.optString("gender_look_for"), photo_first, lat, lon, status);

            // The adapters are marked right after the request is handed to the presenter, not when
            // the presenter answers.
            mBarEventTimelineAdapter.setEventInterestedAndRefresh(eventId, status);
            if (mapBarEventAdapter != null) {
                mapBarEventAdapter.setEventInterestedAndRefresh(eventId, status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void showEventDetail(String eventID, String userId, String looking, boolean status, String placeType) {
        // Passes the detail extras. The loop below adds the distance and site id from the listed
        // event with this id; if several match, the last one wins, and if the event is not in the
        // list, they are left out.
        registerEventOnProgress = false;
        Intent intent = new Intent(self, EventDetail.class);
        intent.putExtra(EventDetail.EVENT_ID, eventID);
        intent.putExtra(EventDetail.USER_ID, userId);
        intent.putExtra(EventDetail.LOOKING_FOR, looking);
        intent.putExtra(EventDetail.INTERESTED, status);
        intent.putExtra(EventDetail.PLACE_TYPE, placeType);
        // EventDetail's interest needs the listed event's distance and place.
        for (BarEvent b : BarServices.getInstance().barsEvents) {
            if (!b.isBar() && b.getEvent().getId().equals(eventID)) {
                intent.putExtra(EventDetail.EVENT_DISTANCE, b.getEvent().getDistance());
                intent.putExtra(EventDetail.SITE_ID, b.getEvent().getSiteId());
            }
        }

        startActivity(intent);
    }

    @Override
    public void showBarDetail(String barID, String userId, String name, String imageUrl, String distance, boolean status, String placeType) {
        // Forwards the bar's details as extras and opens BarDetail. The flag reset matches
        // showEventDetail.
        registerEventOnProgress = false;
        Intent intent = new Intent(self, BarDetail.class);
        intent.putExtra(BarDetail.BAR_ID, barID);
        intent.putExtra(BarDetail.USER_ID, userId);
        intent.putExtra(BarDetail.BAR_NAME, name);
        intent.putExtra(BarDetail.INTERESTED, status);
        intent.putExtra(BarDetail.BAR_URL, imageUrl);
        intent.putExtra(BarDetail.BAR_DISTANCE, distance);
        intent.putExtra(BarDetail.PLACE_TYPE, placeType);

        startActivity(intent);
    }


    @Override
    public void notifyEventAdapter() {
        // Clearing the loading flag lets the timeline's scroll listener request the next page.
        try {
            mEventTimelineAdapter.notifyDataSetChanged();
            setEventsLoading(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showSpinner() {
        try {
            // Posted to the UI thread so that presenters may call it from any thread; hideSpinner
            // dismisses the dialog directly.
            runOnUiThread(() -> {
                try {
                    ProgressDialogUtil.showProgressDialog(Home.this,
                            getResources().getString(R.string.load_data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setEventsLoading(boolean eventsLoading) {
        this.areEventsLoading = eventsLoading;
    }

    @Override
    public void hideSpinner() {
        try {
            ProgressDialogUtil.hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showErrorModal(Throwable throwable) {
        // Errors are only logged; no message is shown to the user.
        throwable.printStackTrace();
    }

    // In App Billing

    @Override
    public void onIabSetupFinished(IabResult result) {
        // The purchase starts only after the asynchronous setup succeeds, and it uses the SKU in
        // currentSku. A failed setup ends silently.
        if (result.isSuccess()) {

            purchaseItem(currentSku);

        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {

        // A failure ends here. For the expected SKU, the purchase is consumed so that it can be
        // bought again, and people are reloaded with both clear flags. A different SKU is ignored.
        if (result.isFailure()) {
            // Handle error
            return;
        } else if (currentSku.equals(info.getSku())) {
            try {
                billingHelper.consumeAsync(info, null);
                getPeopleHome(true, true);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Set before startBuyProcess, either by buyItem or by the stack's "see random" button, and
     * read when setup and the purchase finish.
     */
    public static String currentSku;
    /**
     * A new helper is created for each purchase. onActivityResult consults it, and
     * disposeBillingHelper releases it.
     */
    private IabHelper billingHelper;

    @Override
    public void buyItem(String sku) {
        currentSku = sku;
        startBuyProcess();
    }

    private void startBuyProcess() {
        // Creates a helper with the key from R.string.keydeveloper. Setup completion arrives in
        // onIabSetupFinished, which launches the purchase flow.
        String base64EncodedPublicKey = getResources().getString(R.string.keydeveloper);

        billingHelper = new IabHelper(this, base64EncodedPublicKey);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.

        billingHelper.startSetup(this);
    }

    protected void purchaseItem(String productID) {
        try {
            // Request code 123 equals MENUOPEN. The purchase result reaches onActivityResult,
            // which hands it to billingHelper first.
            billingHelper.launchPurchaseFlow(this, productID, 123, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void disposeBillingHelper() {
        // The field is set to null even when dispose throws, so onActivityResult stops consulting
        // the helper.
        if (billingHelper != null) {

            try {
                billingHelper.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        billingHelper = null;
    }

    @Override
    protected void onDestroy() {
        // The dialog is hidden before the window goes away, and the timer is cancelled so that
        // RemindTask no longer posts to this activity's pager.
        ProgressDialogUtil.hideProgressDialog();
        disposeBillingHelper();
        super.onDestroy();

        if (timer != null)
            timer.cancel();
    }


    private boolean isLocationEnabled() {
        // Both the coarse and the fine permission are required, and self must already be set.
        return (ActivityCompat.checkSelfPermission(self, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(self, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    private void refreshBars() {
        // Reloads from the first page with the current filter.
        searchBar("", true, currentFilter);
    }

    public void cardLikeClick(int position) {


        // Likes the person at position in InsideBarService's people list, then hides that card.
        try {
            // A right swipe always likes its card: the presenter's toggle starts from "not liked".
            self.mProfilePresenter.setCurrentLikeStatus(false);

            // Until the "com.app.cingle.event.detail.like" preference is true, the like goes
            // through showDialogFirst, whose callback calls changeLikeState. Once the preference
            // is true, changeLikeState is called directly.
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Home.self);

            if (!pref.getBoolean("com.app.cingle.event.detail.like", false)) {
                if (!self.mProfilePresenter.getCurrentLikeStatus()) {
                    ProgressDialogUtil.showDialogFirst(self, () ->
                            self.mProfilePresenter.changeLikeState(InsideBarService.getInstance().getPeopleInsideBarService().get(position).optString("id"),
                                    UserService.getCurrentUser(self).optString("id")));
                } else {
                    self.mProfilePresenter.changeLikeState(InsideBarService.getInstance().getPeopleInsideBarService().get(position).optString("id"),
                            UserService.getCurrentUser(self).optString("id"));
                }
            } else {
                self.mProfilePresenter.changeLikeState(InsideBarService.getInstance().getPeopleInsideBarService().get(position).optString("id"),
                        UserService.getCurrentUser(self).optString("id"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The card's user is hidden even when the like threw. hideuserStack ignores an index past
        // the list end.
        self.hideuserStack(position);
    }

    /**
     * With no shots left, a dialog says so, and a card whose id is empty or "-1" is skipped. Once
     * the first shot has been recorded (FIRSTSHOT non-empty), the shot goes to the person at
     * ShotService.selectedPage. Otherwise a first-shot dialog shows shots - 1 and the shot goes to
     * the card at position; for example, 3 shots with no first shot recorded shows 2. A successful
     * send refreshes the badge and hides the card.
     */
    public void cardShotClick(int position, boolean refresh) {

        try {
            int shots = UserService.getCurrentUser(self).getShots();
            if (shots == 0) {

                ProgressDialogUtil.showDialogNoShotsLeft(self);

            } else if (InsideBarService.getInstance().getPeopleInsideBarService().get(position).optString("id").equals("") ||
                    InsideBarService.getInstance().getPeopleInsideBarService().get(position).optString("id").equals("-1")) {

            } else if (!ShotService.getFIRSTSHOT(self).equals("") || shots <= 0) {

                ShotService.sendshotComplete(self, InsideBarService.getInstance().getPeopleInsideBarService().get(ShotService.selectedPage), true, new TxListener() {
                    @Override
                    public void onSuccess() {
                        runOnUiThread(() -> {
                            try {
                                updateBadgeDrink();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                        self.hideuserStack(position);
                    }

                    @Override
                    public void onError(Exception error) {

                    }
                });

            } else {

                if (shots > 0)
                    ProgressDialogUtil.showDialogFirstShot(self, shots - 1);

                ShotService.sendshotComplete(self, InsideBarService.getInstance().getPeopleInsideBarService().get(position), true, new TxListener() {
                    @Override
                    public void onSuccess() {
                        runOnUiThread(() -> {
                            try {
                                updateBadgeDrink();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        });
                        self.hideuserStack(position);
                    }

                    @Override
                    public void onError(Exception error) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The refresh starts at once, without waiting for the shot request to finish.
        if (refresh) {
            getPeopleHome(false, false);


        }

    }

    private void hideuserStack(int position) {
        // An index past the list end is ignored.
        if (InsideBarService.getInstance().getPeopleInsideBarService().size() > position) {
            // The id is captured now, so the removal after the asynchronous hide targets this user
            // even if the list changes in the meantime.
            final String hiddenId = InsideBarService.getInstance().getPeopleInsideBarService().get(position).optString("id");
            // The server hides the user through the "<myId>/<hiddenId>" path. The local list drops
            // the user only on success, on the UI thread.
            ChatService.getInstance().hideUser(self, UserService.getCurrentUser(self).optString("id") +
                            "/" + hiddenId,
                    new TxListener() {
                        @Override
                        public void onSuccess() {
                            self.runOnUiThread(() -> {
                                try {
                                    InsideBarService.getInstance().removeUserReported(self, hiddenId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        }

                        @Override
                        public void onError(Exception error) {
                            self.runOnUiThread(() -> error.printStackTrace());
                        }
                    });
        }
    }


    /**
     * Does nothing until tab 2 has built the endless adapter. Passing hasMore false removes the
     * load-more trigger.
     */
    public static void dataNotificationReady(boolean hasMore) {
        try {
            if (endlessRecyclerViewAdapter != null) {
                endlessRecyclerViewAdapter.onDataReady(hasMore);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Three fixed pages, each a DesignDemoFragment that is told its position through its
     * arguments.
     */
    static class DesignDemoPagerAdapter extends FragmentStatePagerAdapter {

        public DesignDemoPagerAdapter(FragmentManager fm) {

            super(fm);
        }


        @Override
        public Fragment getItem(int position) {

            // The adapter calls getItem when it holds no fragment for a position. With the
            // offscreen limit of 3, all three fragments stay alive once created.
            return DesignDemoFragment.newInstance(position);

        }


        @Override
        public int getCount() {

            return 3;
        }

    }

    /**
     * One fragment class renders all three tabs, chosen by the TAB_POSITION argument. It works
     * through Home's static fields and self, which startActivity sets before the pager creates any
     * page.
     */
    public static class DesignDemoFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

        private static final String TAB_POSITION = "tab_position";


        /**
         * The host activity cast to BarEventListener. It stays null if the host is not one, and
         * the timeline adapter then receives null.
         */
        private BarEventListener barEventListener;

        /**
         * The framework recreates fragments through this empty constructor, so state has to travel
         * in the arguments bundle.
         */
        public DesignDemoFragment() {
        }
        /**
         * Filter chips of tab 0, set in generateBarEvent.
         */
        private ChipGroup chipGroup;
        /**
         * The arguments bundle survives recreation, unlike fields set in a constructor.
         */
        public static DesignDemoFragment newInstance(int position) {

            DesignDemoFragment f = new DesignDemoFragment();

            Bundle b = new Bundle();
            b.putInt(TAB_POSITION, position);
            f.setArguments(b);
            return f;
        }

        @Override
        public void onAttach(final Context context) {
            super.onAttach(context);
            try {
                this.barEventListener = (BarEventListener) context;
            } catch (ClassCastException e) {
                // The context doesn't implement BarEventListener
            }
        }

        /**
         * MapView requires its host to forward lifecycle calls. mMapView is set only for tab 0, so
         * the other tabs skip these calls.
         */
        @Override
        public void onResume() {
            super.onResume();
            if (mMapView != null)
                mMapView.onResume();
        }

        @Override
        public void onPause() {
            if (mMapView != null)
                mMapView.onPause();
            super.onPause();
        }

        @Override
        public void onLowMemory() {
            super.onLowMemory();
            if (mMapView != null)
                mMapView.onLowMemory();
        }

        @Override
        public void onDestroy() {
            if (mMapView != null) {
                try {
                    this.mMapView.onDestroy();
                } catch (NullPointerException e) {
                }
            }
            super.onDestroy();
        }

        @Override
        public void onSaveInstanceState(@NonNull Bundle outState) {
            super.onSaveInstanceState(outState);

            if (mMapView != null) {
                mMapView.onSaveInstanceState(outState);
            }
        }

        /**
         * Last passive fix from setLatitudeLongitude; 0.0 until one is found.
         */
        double lati = 0.0, longi = 0.0;

        protected MapView mMapView;

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {

            View rootView;


            // Position 0 builds the timeline, 1 the card stack and 2 the notifications. Any other
            // position returns the container as it is.
            int position = getArguments().getInt(TAB_POSITION);

            switch (position) {
                case 0:
                    rootView = timeline = generateBarEvent(inflater, container, savedInstanceState);
                    break;
                case 1:
                    rootView = event = generateStack(inflater, container);
                    break;
                case 2:
                    rootView = event = generateNotifications(inflater, container);
                    break;

                default:
                    return container;
            }

            return rootView;
        }


        /**
         * Redraws the map from BarServices' mapBarEvents once the map is ready: one marker per
         * group, tagged with its group for clicks. fitToBounds zooms to the first group at level
         * 15, and centerToYou zooms to the user's stored coordinates. Both camera moves run inside
         * the loop, so with no groups neither happens.
         */
        final void updateMapPins(Boolean fitToBounds, Boolean centerToYou) {
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    googleMap.clear();
                    for (BarEventGroup eventGroup : BarServices.getInstance().mapBarEvents) {
                        try {
                            Marker eventMarker = null;
                            // A group with a mainBar gets the bar pin unless that bar is
                            // interested. Otherwise the group's uniqueEvent gets the party pin
                            // unless it is interested. Interested items keep map_pin_interesado. A
                            // group with neither a mainBar nor a uniqueEvent throws here and gets
                            // no marker.
                            int resource = R.drawable.map_pin_interesado;
                            if (eventGroup.mainBar != null) {
                                if (!eventGroup.mainBar.isInterested())
                                    resource = R.drawable.map_pin_bares;
                            } else if (!eventGroup.uniqueEvent.isInterested()) {
                                resource = R.drawable.map_pin_fiestas;
                            }
                            // An anchored group overrides that choice: it gets the interested pin
                            // only if every member bar or event is interested. Example: two bars
                            // with one not interested gives map_pin_fiestas.
                            if (eventGroup.isAnkored) {
                                Boolean allBarsMarked = true;
                                for (BarEvent barEvent : eventGroup.barsEvents) {
                                    if (barEvent.isBar()) {
                                        if (!barEvent.getBar().isInterested()) {
                                            allBarsMarked = false;
                                        }
                                    } else {
                                        if (!barEvent.getEvent().isInterested())
                                            allBarsMarked = false;

                                    }
                                }
                                resource = allBarsMarked ? R.drawable.map_pin_interesado : R.drawable.map_pin_fiestas;
                            }
                            eventMarker = googleMap.addMarker(new MarkerOptions()
                                    .position(eventGroup.cords)
                                    .icon(BitmapDescriptorFactory.fromResource(resource)));
                            eventMarker.setTag(eventGroup);
                        } catch (Exception e) {

                        }
                        if (fitToBounds) {
                            if (!BarServices.getInstance().mapBarEvents.isEmpty())
                                googleMap.animateCamera(CameraUpdateFactory
                                        .newLatLngZoom(BarServices.getInstance()
                                                .mapBarEvents.get(0).cords, 15));
                        }
                        if (centerToYou) {
                            try {
                                User me = UserService.getCurrentUser(self);
                                googleMap.animateCamera(CameraUpdateFactory
                                        .newLatLngZoom(new LatLng(me.getDouble("latitude"),
                                                me.getDouble("longitude")), 15));
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Clicking a pin opens a popup listing the group's items. Toggling interest in
                    // that popup redraws the pins without moving the camera. Returning false keeps
                    // the map's default click handling as well.
                    googleMap.setOnMarkerClickListener(marker -> {
                        BarEventGroup group = (BarEventGroup) marker.getTag();
                        mapBarEventAdapter = new BarEventTimelineAdapter(self,
                                group.barsEvents,
                                self);
                        mapBarEventAdapter.setInterestedButtonListener(() ->
                                updateMapPins(false, false));

                        ProgressDialogUtil.showMapBarDetailView(self, mapBarEventAdapter);
                        return false;
                    });
                }
            });

        }

        /**
         * Searches around the map's visible area. distance is a radius in metres given as a
         * string, and location is a "lat=...&lon=..." fragment. It replaces the list (clean true)
         * and updates the same panels as searchBar, without adding suggestions, then redraws the
         * pins.
         */
        private void getBarsInArea(String distance, String location) {
            ProgressDialogUtil.showProgressDialog(self,
                    self.getResources().getString(R.string.load_data));
            BarServices.getInstance().getBars(location, "",
                    self.currentFilter, UserService.getCurrentUser(self).optString("id"),
                    distance, true,
                    self, new TxListener() {
                        @Override
                        public void onSuccess() {
                            self.runOnUiThread(() -> {
                                if (!self.isLocationEnabled()) {
                                    timeline.findViewById(R.id.fragment_home_timeline_empty).setVisibility(View.GONE);
                                    timeline.findViewById(R.id.fragment_home_timeline_relative).setVisibility(View.GONE);
                                    timeline.findViewById(R.id.fragment_home_timeline_location_empty).setVisibility(View.VISIBLE);

                                    timeline.findViewById(R.id.fragment_home_request_permission).setOnClickListener(v -> {
                                        self.requestLocationPermission();
                                    });

                                } else if (BarServices.getInstance().barsEvents.isEmpty()) {
                                    timeline.findViewById(R.id.activity_timeline_imageview_icon).setOnClickListener(v -> self.refreshBars());
                                    timeline.findViewById(R.id.fragment_home_timeline_empty).setVisibility(View.VISIBLE);
                                    timeline.findViewById(R.id.fragment_home_timeline_relative).setVisibility(View.GONE);
                                    timeline.findViewById(R.id.fragment_home_timeline_location_empty).setVisibility(View.GONE);
                                } else {
                                    timeline.findViewById(R.id.fragment_home_timeline_empty).setVisibility(View.GONE);
                                    timeline.findViewById(R.id.fragment_home_timeline_relative).setVisibility(View.VISIBLE);
                                    timeline.findViewById(R.id.fragment_home_timeline_location_empty).setVisibility(View.GONE);
                                }
                                mBarEventTimelineAdapter.notifyDataSetChanged();
                                updateMapPins(false, false);
                                ProgressDialogUtil.hideProgressDialog();
                            });
                        }

                        @Override
                        public void onError(Exception error) {
                            error.printStackTrace();
                            self.runOnUiThread(() -> {
                                ProgressDialogUtil.hideProgressDialog();
                            });
                        }
                    });
        }

        /**
         * Builds tab 0: the timeline list over the shared barsEvents, the filter chips, the map
         * with its search-here button, the flip between list and map, text search and
         * pull-to-refresh. It ends by clearing the list and starting the first search.
         */
        private View generateBarEvent(LayoutInflater inflater,
                                      ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_home_recyclerview,
                    container, false);
            mBarEventTimelineAdapter = new BarEventTimelineAdapter(self, BarServices.getInstance().barsEvents, barEventListener);
            RecyclerView listBars = (RecyclerView) rootView.findViewById(R.id.fragment_home_timeline_recyclerview);
            chipGroup = rootView.findViewById(R.id.chip_group_filter);

            Chip currentChipSelected = null;

            // Re-checks the chip for the activity's current filter, so a recreated tab 0 matches
            // the last selection.
            switch (self.currentFilter) {
                case ALL:
                    currentChipSelected = (Chip) chipGroup.findViewById(R.id.chip_filter_all);
                    break;
                case BARS:
                    currentChipSelected = (Chip) chipGroup.findViewById(R.id.chip_filter_bar);
                    break;
                case DISCOS:
                    currentChipSelected = (Chip) chipGroup.findViewById(R.id.chip_filter_disco);
                    break;
                case EVENTS:
                    currentChipSelected = (Chip) chipGroup.findViewById(R.id.chip_filter_event);
                    break;
                default:
                    currentChipSelected = (Chip) chipGroup.findViewById(R.id.chip_filter_all);
                    break;
            }

            currentChipSelected.setChecked(true);

            // The checked chip is made unclickable, so tapping it again cannot uncheck it and
            // leave no selection; the other chips are made clickable again. An unknown id keeps
            // the current filter but still reloads the list.
            chipGroup.setOnCheckedChangeListener((group, checkedId) -> {
                Chip chip = (Chip) group.findViewById(checkedId);
                if (chip != null){
                    for (int i = 0; i < group.getChildCount(); i++) {
                        View v = group.getChildAt(i);
                        v.setClickable(true);
                    }
                    chip.setClickable(false);
                }

                switch (checkedId) {
                    case R.id.chip_filter_all:
                        self.currentFilter = BarFilterType.ALL;
                        break;
                    case R.id.chip_filter_bar:
                        self.currentFilter = BarFilterType.BARS;
                        break;
                    case R.id.chip_filter_disco:
                        self.currentFilter = BarFilterType.DISCOS;
                        break;
                    case R.id.chip_filter_event:
                        self.currentFilter = BarFilterType.EVENTS;
                        break;
                    default:
                        break;
                }
                // The old rows are cleared before the search, so results for the previous filter
                // are not shown while it runs.
                BarServices.getInstance().barsEvents.clear();
                mBarEventTimelineAdapter.notifyDataSetChanged();
                searchBar("", true, self.currentFilter);
            });

            mMapView = (MapView) rootView.findViewById(R.id.fragment_embedded_map_view_mapview);
            mMapView.onCreate(savedInstanceState);
            mMapView.getMapAsync(googleMap -> {
                // The my-location layer needs the location permission, so it is enabled only when
                // the permission is granted. The camera then moves to the user's stored
                // coordinates at zoom 15.
                if (self.isLocationEnabled()) {
                    googleMap.setMyLocationEnabled(true);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                    try {
                        User me = UserService.getCurrentUser(self);
                        googleMap.animateCamera(CameraUpdateFactory
                                .newLatLngZoom(new LatLng(me.getDouble("latitude"),
                                        me.getDouble("longitude")), 15));
                    } catch (Exception e) {
                    }
                }
            });

            ImageButton searchAreaButton = rootView.findViewById(R.id.map_search_here_button);
            searchAreaButton.setOnClickListener(v -> {
                mMapView.getMapAsync(googleMap -> {
                    // The radius is half the distance between the far-left and near-right corners,
                    // that is, half the visible diagonal, centred on the bounds. Example: a 6000 m
                    // diagonal searches 3000 m, while a 12000 m diagonal gives 6000 m, which is
                    // over 5000, so the too-far dialog is shown.
                    VisibleRegion vr = googleMap.getProjection().getVisibleRegion();

                    float[] distanceWidth = new float[1];
                    String location = "lat=" + vr.latLngBounds.getCenter().latitude +
                            "&lon=" + Double.toString(vr.latLngBounds.getCenter().longitude);
                    Location.distanceBetween(vr.farLeft.latitude, vr.farLeft.longitude,
                            vr.nearRight.latitude, vr.nearRight.longitude,
                            distanceWidth);
                    float distance = distanceWidth[0] / 2;

                    if (distance > 5000) {
                        new AlertDialog.Builder(getContext())
                                .setTitle(R.string.too_far_title)
                                .setMessage(R.string.too_far_message)
                                .setNegativeButton(android.R.string.ok, null)
                                .show();
                    } else {
                        getBarsInArea(Float.toString(distance), location);
                    }
                });
            });

            ImageButton currentLocationButton = rootView.findViewById(R.id.map_location_center);
            // Shown only while the flip view is on its back side, the side for which the toggle
            // redraws the pins before flipping.
            currentLocationButton.setVisibility(View.GONE);
            currentLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMapView != null) {
                        mMapView.getMapAsync(googleMap -> {
                            try {
                                User me = UserService.getCurrentUser(self);
                                googleMap.animateCamera(CameraUpdateFactory
                                        .newLatLngZoom(new LatLng(me.getDouble("latitude"),
                                                me.getDouble("longitude")), 15));
                            } catch (Exception e) {
                            }
                        });
                    }
                }
            });

            EasyFlipView easyFlipView = rootView.findViewById(R.id.events_flipview);

            ImageButton mapListToggle = rootView.findViewById(R.id.map_list_toggle_button);

            easyFlipView.setOnFlipListener(new EasyFlipView.OnFlipAnimationListener() {
                @Override
                public void onViewFlipCompleted(EasyFlipView flipView, EasyFlipView.FlipState newCurrentSide) {
                    mapListToggle.setImageResource(easyFlipView.isFrontSide() ? R.drawable.icon_map : R.drawable.icon_list);
                    currentLocationButton.setVisibility(easyFlipView.isFrontSide() ? View.GONE : View.VISIBLE);
                }
            });

            mapListToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flipping from the back side hides the location button first. Flipping from
                    // the front redraws the pins before the flip.
                    if (easyFlipView.isBackSide()) {
                        currentLocationButton.setVisibility(View.GONE);
                    } else {
                        updateMapPins(false, false);
                    }
                    easyFlipView.flipTheView();
                }
            });

            rootView.findViewById(R.id.fragment_home_request_bar)
                    .setOnClickListener(view -> {
                        startActivity(new Intent(self, RequestBar.class));
                    });

            final LinearLayoutManager mLayoutManager = new LinearLayoutManager(self);
            listBars.setAdapter(mBarEventTimelineAdapter);
            listBars.setLayoutManager(mLayoutManager);
            // The next page loads only when scrolling down, when the last row is visible, when no
            // load is running and when the server reported more pages. Example: 10 rows with the
            // first visible at 6 and 4 visible gives 6 + 4 >= 10, which starts a search with clean
            // false that appends.
            listBars.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                }


                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    if (dy > 0) //check for scroll down
                    {
                        int visibleItemCount = mLayoutManager.getChildCount();
                        int totalItemCount = mLayoutManager.getItemCount();
                        int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                        if (!self.areEventsLoading) {
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                // findFirstVisibleItemPosition returns -1 when nothing is laid
                                // out; that case is excluded here.
                                if (pastVisiblesItems >= 0) {
                                    if (BarServices.getInstance().hasMorePages) {

                                        // The flag is set before the request, and searchBar's
                                        // callbacks clear it.
                                        self.setEventsLoading(true);
                                        searchBar("", false, self.currentFilter);
                                    }
                                }
                            }
                        }
                    }
                }
            });


            String[] fromColumns = {"cityName"};
            int[] toViews = {android.R.id.text1}; // The TextView in simple_list_item_1

            // Cursor adapter for "cityName" rows in simple_list_item_1, shown as black text on
            // white. It starts with a null cursor.
            SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(getContext(),
                    android.R.layout.simple_list_item_1,
                    null,
                    fromColumns,
                    toViews,
                    CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
                @Override
                public View newView(Context context, Cursor cursor, ViewGroup parent) {
                    View v = super.newView(context, cursor, parent);
                    ((TextView) v.findViewById(android.R.id.text1)).setTextColor(Color.BLACK);
                    v.findViewById(android.R.id.text1).setBackgroundColor(Color.WHITE);
                    return v;
                }

            };


            SearchView searchView = (SearchView) rootView.findViewById(R.id.fragment_home_search);
            EditText searchText = (EditText) searchView.findViewById(R.id.search_src_text);
            searchText.setTextColor(getResources().getColor(R.color.color_white_light));
            searchText.setHintTextColor(getResources().getColor(R.color.color_white_light));

            // Queries are debounced by 1000 ms, so only a pause in typing triggers a search. They
            // are then handled on the main thread because searchBar touches views. After a
            // success, a non-empty query zooms to the first result and an empty one centres on the
            // user.
            Observable<String> stringObservable = RxSearch.fromSearchView(searchView);
            stringObservable
                    .debounce(1000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(query -> {
                        // update ui
                        searchBar(query, true, self.currentFilter, new TxListener() {
                            @Override
                            public void onSuccess() {
                                updateMapPins(!query.isEmpty(), query.isEmpty());
                            }

                            @Override
                            public void onError(Exception error) {

                            }
                        });
                    }, throwable -> {
                        // handle exception here
                    }, () -> {
                        // When the query stream completes, one last search runs with the view's
                        // current text.
                        searchBar(searchView.getQuery().toString(), true, self.currentFilter, new TxListener() {
                            @Override
                            public void onSuccess() {
                                updateMapPins(!searchView.getQuery().toString().isEmpty(), searchView.getQuery().toString().isEmpty());
                            }

                            @Override
                            public void onError(Exception error) {

                            }
                        });
                    });

            // Closing the search reloads the full list. Returning false lets the SearchView close
            // as usual.
            searchView.setOnCloseListener(() -> {
                searchBar("", true, self.currentFilter);
                return false;
            });
            ImageButton searchButton = (ImageButton) rootView.findViewById(R.id.list_search_button);

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The search field and the search-here button take turns being visible. Hiding
                    // the field clears its query without submitting it.
                    if (searchView.getVisibility() == View.VISIBLE) {
                        searchAreaButton.setVisibility(View.VISIBLE);
                        searchView.setVisibility(View.GONE);
                        if (searchView.getQuery() != "") {
                            searchView.setQuery("", false);
                        }
                    } else {
                        searchView.setVisibility(View.VISIBLE);
                        searchAreaButton.setVisibility(View.GONE);
                    }
                }
            });

            mSwipeRefreshLayoutTime = (SwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh_home);
            // The spinner shows at once because the first search starts below. Pulling to refresh
            // clears the list before searching again.
            mSwipeRefreshLayoutTime.setRefreshing(true);
            mSwipeRefreshLayoutTime.setColorSchemeResources(R.color.red_color, android.R.color.darker_gray);
            mSwipeRefreshLayoutTime.setOnRefreshListener(() -> {
                BarServices.getInstance().barsEvents.clear();
                mBarEventTimelineAdapter.notifyDataSetChanged();
                searchBar("", true, self.currentFilter);

            });


            // searchBar can run now because mSwipeRefreshLayoutTime was just assigned. Clearing
            // first drops any rows left by an earlier instance.
            BarServices.getInstance().barsEvents.clear();
            searchBar("", true, self.currentFilter);
            return rootView;
        }

        /**
         * Builds tab 1: the empty-state texts and buttons, the "see random" purchase or reload,
         * and the people card stack, where swipes hide or like the user.
         */
        private View generateStack(LayoutInflater inflater, ViewGroup container) {
            View rootView = inflater.inflate(R.layout.fragment_home_stack,
                    container, false);

            Button toParties = (Button) rootView.findViewById(R.id.btn_select_bar_and_parties);
            toParties.setOnClickListener(view -> {
                ((ViewPager) getActivity().findViewById(R.id.home_view_pager_tab)).setCurrentItem(0);
            });
            Button seeRandom = (Button) rootView.findViewById(R.id.btn_see_random_empty);

            TextView empty_layout_1 = (TextView) rootView.findViewById(R.id.textView_empty_state_1);
            TextView empty_layout_2 = (TextView) rootView.findViewById(R.id.textView_empty_state_2);
            // With no interested bar or event, the empty-state texts and the button switch to the
            // second set.
            if (!containsBarInterestedIn()) {
                empty_layout_1.setText(getString(R.string.empty_state_2_title_1));
                empty_layout_2.setText(getString(R.string.empty_state_2_title_2));
                toParties.setText(getString(R.string.empty_state_2_button_1));
            }


            // When isClickPeopleRandom is false, the button offers the purchase. The text then
            // shows the absolute number of hours from getAmountHoursDiff on the stored click time.
            if (!InsideBarService.getInstance().isClickPeopleRandom(self)) {
                seeRandom.setText(R.string.see_now);

                int hours_left = BarEventTimelineAdapter.getAmountHoursDiff(InsideBarService.getInstance().getClickRamdomTime(self), false);

                empty_layout_1.setText(Html.fromHtml(self.getString(R.string.see_more_emty_state_1, "" + Math.abs(hours_left))));
                empty_layout_2.setText(self.getString(R.string.see_more_emty_state_2));
            }

            seeRandom.setOnClickListener(view -> {
                // The purchase path sets currentSku to "new_nearby_profiles" first, and a
                // successful purchase reloads people through onIabPurchaseFinished. The other path
                // caches the click with the user's looking-for value and reloads people with
                // values cleared.
                if (!InsideBarService.getInstance().isClickPeopleRandom(self)) {

                    currentSku = "new_nearby_profiles";
                    self.startBuyProcess();

                } else {
                    int looking_for = UserService.getCurrentUser(self).getLookingFor();

                    InsideBarService.getInstance().saveInCacheClickRandom(self, looking_for);
                    self.runOnUiThread(() -> getPeopleHome(true, false));

                    seeRandom.setText(R.string.see_now);
                    empty_layout_1.setText(Html.fromHtml(self.getString(R.string.see_more_emty_state_1, "4")));
                    empty_layout_2.setText(self.getString(R.string.see_more_emty_state_2));
                }
            });


            List<SwipeDirection> slist = new ArrayList<>();
            slist.add(SwipeDirection.Left);
            slist.add(SwipeDirection.Right);

            cardStackView = (CardStackView) rootView.findViewById(R.id.activity_main_card_stack_view);
            // Only left and right swipes are allowed.
            cardStackView.setSwipeDirection(slist);
            cardStackView.setCardEventListener(new CardStackView.CardEventListener() {

                @Override
                public void onCardDragging(float percentX, float percentY) {
                    Log.d("CardStackView", "onCardDragging");
                }

                @Override
                public void onCardSwiped(SwipeDirection direction) {

                    Log.d("CardStackView", "onCardSwiped: " + direction.toString());
                    Log.d("CardStackView", "topIndex: " + cardStackView.getTopIndex());
                    // After a swipe, the top index has already moved past the swiped card, so
                    // subtracting 1 addresses that card: swiping the first card leaves top index 1
                    // and acts on entry 0. A left swipe hides the user; a right swipe likes the
                    // user, which also hides them.
                    switch (direction.toString()) {
                        case "Left":
                            self.hideuserStack(cardStackView.getTopIndex() - 1);
                            break;

                        case "Right":
                            swipeRightAction(cardStackView.getTopIndex() - 1);
                            break;


                    }


                }

                private void swipeRightAction(int selectedPage) {
                    self.cardLikeClick(selectedPage);
                }

                @Override
                public void onCardReversed() {
                    Log.d("CardStackView", "onCardReversed");
                }

                @Override
                public void onCardMovedToOrigin() {
                    Log.d("CardStackView", "onCardMovedToOrigin");
                }

                @Override
                public void onCardClicked(int index) {
                    Log.d("CardStackView", "onCardClicked: " + index);

                }
            });
            // The adapter shows InsideBarService's shared people list.
            adapter = createStackCardAdapter();
            cardStackView.setAdapter(adapter);
            cardStackView.setVisibility(View.VISIBLE);

            return rootView;
        }

        private HomeStackAdapter createStackCardAdapter() {
            return new HomeStackAdapter(self, InsideBarService.getInstance().getPeopleInsideBarService(), getContext());
        }

        /*Fragment 3 -- Notifications*/
        private View generateNotifications(LayoutInflater inflater, ViewGroup container) {
            // Builds tab 2: the notification list wrapped in the endless adapter, with
            // pull-to-refresh bound to this fragment's onRefresh. The first page loads right away.
            View rootView = inflater.inflate(R.layout.fragment_home_notification,
                    container, false);
            self.notificationAdapter = new NotificationAdapter(NotificationService.getInstance().cingleNotifications, self);

            self.mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
            self.mSwipeRefreshLayout.setColorSchemeResources(R.color.red_color, android.R.color.darker_gray);
            self.mSwipeRefreshLayout.setOnRefreshListener(this);
            RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_home_notification_recyclerview);


            Home.endlessRecyclerViewAdapter = new EndlessRecyclerViewAdapter(
                    self.notificationAdapter,
                    () -> {
                        // Asks for another page only while fewer rows are shown than the server's
                        // total.
                        if (self.notificationAdapter.getItemCount() < NotificationService.getInstance().total)
                            searchNotification(false);
                    }
            );

            mRecyclerView.setLayoutManager(new LinearLayoutManager(self));
            mRecyclerView.setAdapter(endlessRecyclerViewAdapter);

            searchNotification(true);
            return rootView;
        }

        /**
         * Reads the passive provider's last fix without requesting a new one. Without the
         * permissions or without a fix, lati and longi stay unchanged.
         */
        public void setLatitudeLongitude() {

            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationManager locManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                Location location = locManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (location != null) {
                    this.longi = location.getLongitude();
                    this.lati = location.getLatitude();
                }
            }
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser && tabLayout.getSelectedTabPosition() == 2) {
                searchNotification(true);
            }
        }

        /**
         * clear true loads the first page and false loads the next one. On success, more pages are
         * offered while the loaded rows are fewer than the total, and an empty list stops paging;
         * for example, 20 of 35 offers more, while 35 of 35 does not. The refresh spinner stops on
         * both outcomes.
         */
        public void searchNotification(boolean clear) {

            NotificationService.getInstance().getNotifications(UserService.getCurrentUser(self).optString("id"), "", clear, new TxListener() {
                @Override
                public void onSuccess() {
                    self.runOnUiThread(() -> {
                        if (self.notificationAdapter != null)
                            self.notificationAdapter.notifyDataSetChanged();
                        if (NotificationService.getInstance().cingleNotifications.size() >= NotificationService.getInstance().total) {
                            dataNotificationReady(false);
                        } else {
                            dataNotificationReady(true);
                        }

                        if (NotificationService.getInstance().cingleNotifications.isEmpty()) {
                            dataNotificationReady(false);
                        }

                        if (self.mSwipeRefreshLayout != null)
                            self.mSwipeRefreshLayout.setRefreshing(false);
                    });
                }

                @Override
                public void onError(Exception error) {
                    self.runOnUiThread(() -> {
                        try {
                            self.mSwipeRefreshLayout.setRefreshing(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            });
        }

        @Override
        public void onRefresh() {
            searchNotification(true);
        }

    }

    @Override
    public void notifyLikeChanged(boolean likeStatus) {

    }

    @Override
    public void notifyLikeChanged(boolean likeStatus, ImageView likeImage) {
        this.currentLikeStatus = likeStatus;

        if (likeStatus) {
            likeImage.setImageResource(R.drawable.ic_heart_active);
        } else {
            likeImage.setImageResource(R.drawable.ic_heart_inactive);
        }

    }

    private boolean currentLikeStatus = false;

    @Override
    public void onSuccess() {

    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void populateAdapter(Events events, List<Event> list, View view) {

    }

    /**
     * Convenience overload with a listener that ignores both outcomes.
     */
    public static synchronized void searchBar(String text, boolean clean, BarFilterType filterType) {
        searchBar(text, clean, filterType, new TxListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception error) {

            }
        });
    }

    /**
     * Loads bars and events for the user's search location into BarServices' shared list; clean
     * true replaces the list and false appends a page. synchronized locks Home.class only while
     * the request is set up, and the callbacks run later outside the lock. A text query shows a
     * modal dialog, while an empty one shows the pull-to-refresh spinner. It returns without
     * searching until tab 0 exists.
     */
    public static synchronized void searchBar(String text, boolean clean, BarFilterType filterType, TxListener listener) {
        if (mSwipeRefreshLayoutTime == null) return;

        KeyboardUtils.hideSoftKeyboard(self);

        if (!text.equals(""))
            ProgressDialogUtil.showProgressDialog(self, self.getResources().getString(R.string.load_data));
        else mSwipeRefreshLayoutTime.setRefreshing(true);
        BarServices.getInstance().getBars(UserService.getCurrentUser(self).getLocationForFind(Home.self),
                text, filterType, UserService.getCurrentUser(self).optString("id"),
                "", clean, self,
                new TxListener() {
                    @Override
                    public void onSuccess() {
                        // The caller's listener runs first, then the panels are chosen. Without
                        // permission, the location-empty panel appears with its request button. An
                        // empty list shows the empty panel with a retry icon. Otherwise the list
                        // is shown.
                        self.runOnUiThread(() -> {
                            listener.onSuccess();
                            if (!self.isLocationEnabled()) {
                                timeline.findViewById(R.id.fragment_home_timeline_empty).setVisibility(View.GONE);
                                timeline.findViewById(R.id.fragment_home_timeline_relative).setVisibility(View.GONE);
                                timeline.findViewById(R.id.fragment_home_timeline_location_empty).setVisibility(View.VISIBLE);
                                timeline.findViewById(R.id.fragment_home_request_permission).setOnClickListener(v -> {
                                    self.requestLocationPermission();
                                });
                            } else if (BarServices.getInstance().barsEvents.isEmpty()) {
                                timeline.findViewById(R.id.activity_timeline_imageview_icon).setOnClickListener(v -> self.refreshBars());
                                timeline.findViewById(R.id.fragment_home_timeline_empty).setVisibility(View.VISIBLE);
                                timeline.findViewById(R.id.fragment_home_timeline_relative).setVisibility(View.GONE);
                                timeline.findViewById(R.id.fragment_home_timeline_location_empty).setVisibility(View.GONE);
                            } else {
                                // A name goes into SUGGESTIONS only when the set did not already
                                // hold it. Null entries are skipped.
                                for (BarEvent b : BarServices.getInstance().barsEvents) {// add suggestions for search bar
                                    if (b != null) {
                                        if (b.isBar()) {
                                            if (SUGGESTIONSSET.add(b.getBar().optString("nombre"))) {
                                                SUGGESTIONS.add(b.getBar().optString("nombre"));

                                            }
                                        } else {
                                            if (SUGGESTIONSSET.add(b.getEvent().getName())) {
                                                SUGGESTIONS.add(b.getEvent().getName());
                                            }


                                        }
                                    }
                                }
                                timeline.findViewById(R.id.fragment_home_timeline_empty).setVisibility(View.GONE);
                                timeline.findViewById(R.id.fragment_home_timeline_relative).setVisibility(View.VISIBLE);
                                timeline.findViewById(R.id.fragment_home_timeline_location_empty).setVisibility(View.GONE);
                            }
                            // This cleanup runs whichever panel was chosen. The loading flag and
                            // spinner are cleared, the dialog is hidden if a text query opened it,
                            // and focus moves to the timeline with the keyboard hidden.
                            mBarEventTimelineAdapter.notifyDataSetChanged();
                            self.setEventsLoading(false);
                            mSwipeRefreshLayoutTime.setRefreshing(false);
                            if (!text.equals(""))
                                ProgressDialogUtil.hideProgressDialog();
                            try {
                                Home.timeline.requestFocus();
                            } catch (Exception e) {

                            }
                            KeyboardUtils.hideSoftKeyboard(self);
                        });
                    }

                    @Override
                    public void onError(Exception error) {
                        error.printStackTrace();
                        // On failure the caller is told, and the loading flag, spinner and dialog
                        // are cleared so that scrolling can retry.
                        self.runOnUiThread(() -> {
                            listener.onError(error);
                            self.setEventsLoading(false);
                            mSwipeRefreshLayoutTime.setRefreshing(false);
                            ProgressDialogUtil.hideProgressDialog();
                        });
                    }
                });
    }

    private void requestLocationPermission() {
        // The result arrives in onRequestPermissionsResult, which reloads the bars.
        LocationService.getPermision(self);
    }

    /**
     * Must run on the UI thread, so callers post it. It reloads the notification list through the
     * tab-2 fragment, which instantiateItem returns from the adapter when it already exists. It
     * then shows the pending count on the chat tab: the badge is visible above zero and invisible,
     * keeping its space, at zero.
     */
    static public void updateBadge() {

        if (Home.self != null) {
            ((DesignDemoFragment) homePager.getAdapter().instantiateItem(homePager, 2)).searchNotification(true);
            int notifications = NotificationService.getInstance().pendingNotification;
            TabLayout.Tab tabChat = tabLayout.getTabAt(2);
            if (notifications > 0) {
                if (tabChat != null && tabChat.getCustomView() != null) {
                    TextView text = (TextView) tabChat.getCustomView().findViewById(R.id.badge);
                    if (text != null)
                        text.setText("" + notifications);
                    View badgeCotainer = tabChat.getCustomView().findViewById(R.id.badgeCotainer);
                    if (badgeCotainer != null)
                        badgeCotainer.setVisibility(View.VISIBLE);
                }
            } else {
                if (tabChat != null && tabChat.getCustomView() != null) {
                    TextView text = (TextView) tabChat.getCustomView().findViewById(R.id.badge);
                    if (text != null)
                        text.setText("" + notifications);
                    View badgeCotainer = tabChat.getCustomView().findViewById(R.id.badgeCotainer);
                    if (badgeCotainer != null)
                        badgeCotainer.setVisibility(View.INVISIBLE);
                }

            }
        }


    }

    /**
     * On Resume
     */

    private void getPendingNotifications() {
        // Called from onResume.
        getPendingNotifications(false);
    }

    /**
     * @param isStarting true if we're calling this from Home's onCreate
     */
    private void getPendingNotifications(Boolean isStarting) {
        // The pending count sets the launcher badge, and then updateBadge is posted to the UI
        // thread.
        NotificationService.getInstance().getPendingNotifications(UserService.getCurrentUser(self).optString("id"), new TxListener() {
            @Override
            public void onSuccess() {
                int notifications = NotificationService.getInstance().pendingNotification;
                LauncherBadgeService.getInstance().setLauncherBadge(Home.self, notifications);
                Home.self.runOnUiThread(() -> Home.updateBadge());
            }

            @Override
            public void onError(Exception error) {

            }
        });
    }

    /**
     * Takes the city of the first bar in the list, skipping events, and passes it to
     * updateDataUser. An empty list passes empty values, so only a language change can apply. A
     * list holding only events calls nothing. Example: [event, bar A, bar B] uses bar A's "ciudad"
     * and "idciudad".
     */
    public void verifyTopicsFirebase() {
        String cityName = "";
        String cityId = "";

        // Match the Bar City
        if (BarServices.getInstance().barsEvents.size() > 0) {
            for (BarEvent b : BarServices.getInstance().barsEvents) {
                if (b.isBar()) {
                    cityName = b.getBar().optString("ciudad");
                    cityId = b.getBar().optString("idciudad");

                    this.updateDataUser(cityName, cityId);
                    break;
                }
            }
        } else {
            this.updateDataUser("", "");
        }
    }

    /**
     * Sends only the fields that changed: the city name goes to "ciudad" and the id to "id_ciudad".
     * Topics are updated after the server accepts, or at once when nothing changed. A server error
     * leaves the topics as they were.
     */
    public void updateDataUser(String cityNameToUpdate, String cityIdToUpdate) {

        // The old city and language are read before the update, so updateTopics knows which topics
        // to leave.
        String oldCityId = UserService.getCurrentUser(self).optString("id_ciudad");
        String oldLanguage = UserService.getCurrentUser(self).optString("idioma");

        String languageToUpdate = UserService.getCurrentUser(self).getLanguageDevice();
        String sex = UserService.getCurrentUser(self).optString("sexo");

        if ((!cityIdToUpdate.equals("") && !cityIdToUpdate.equals(oldCityId)) ||
                !oldLanguage.equals(languageToUpdate)) {

            JSONObject userPut = new JSONObject();

            try {
                // is a new city
                if (!cityIdToUpdate.equals("") && !cityIdToUpdate.equals(oldCityId)) {
                    userPut.put("ciudad", cityNameToUpdate);
                    userPut.put("id_ciudad", cityIdToUpdate);
                }
                // is a new language
                if (!oldLanguage.equals(languageToUpdate)) {
                    userPut.put("idioma", languageToUpdate);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            UserService.getCurrentUser(self).updateUser(userPut, new TxListener() {
                @Override
                public void onSuccess() {
                    updateTopics(cityNameToUpdate, cityIdToUpdate,
                            oldCityId, oldLanguage, languageToUpdate, sex);
                }

                @Override
                public void onError(Exception error) {

                }
            });

        } else {
            updateTopics(cityNameToUpdate, cityIdToUpdate,
                    oldCityId, oldLanguage, languageToUpdate, sex);
        }
    }

    /**
     * The first run (no "topics" flag) subscribes to four topics built from the city id, sex and
     * language. Later runs swap topics only for what changed: a new city id replaces the two city
     * topics, and a new language replaces all four. Example: moving from city 12 to 20 with
     * language "es" and sex "M" leaves "12-M-es" and "12-es" and joins "20-M-es" and "20-es".
     */
    public void updateTopics(String cityNameToUpdate, String cityIdToUpdate,
                             String oldCityId, String oldLanguage,
                             String languageToUpdate, String sex) {
        boolean isFirstTime = getSharedPreferences("topics", MODE_PRIVATE).getBoolean("topics", false);
        if (!isFirstTime) {
            this.suscribeToTopicFirebase(cityIdToUpdate + "-" + sex + "-" + languageToUpdate);
            this.suscribeToTopicFirebase(cityIdToUpdate + "-" + languageToUpdate);
            this.suscribeToTopicFirebase(sex + "-" + languageToUpdate);
            this.suscribeToTopicFirebase(languageToUpdate);

            // Save when is the first time
            SharedPreferences topics = getSharedPreferences("topics", MODE_PRIVATE);
            SharedPreferences.Editor editor = topics.edit();
            editor.putBoolean("topics", true);
            // The flag is saved once the subscribe calls are issued, not after Firebase confirms
            // them.
            editor.apply();
        } else {
            // Unsuscribe if the city from profile has changed
            if ((!cityIdToUpdate.equals("") && !cityIdToUpdate.equals(oldCityId)) ||
                    !oldLanguage.equals(languageToUpdate)) {

                this.unsuscribeToTopicFirebase(oldCityId + "-" + sex + "-" + oldLanguage);
                this.unsuscribeToTopicFirebase(oldCityId + "-" + oldLanguage);

                // An empty new city keeps the old city id in the new topic names. A new city is
                // also written into the cached user.
                if (cityIdToUpdate.equals("")) {
                    cityIdToUpdate = oldCityId;
                } else {
                    // Update user info
                    try {
                        UserService.getCurrentUser(self).put("bio", cityNameToUpdate);
                        UserService.getCurrentUser(self).put("id_ciudad", cityIdToUpdate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Suscribe to a new City
                this.suscribeToTopicFirebase(cityIdToUpdate + "-" + sex + "-" + languageToUpdate);
                this.suscribeToTopicFirebase(cityIdToUpdate + "-" + languageToUpdate);
            }

            // is a new language
            if (!oldLanguage.equals(languageToUpdate)) {
                // Update user info
                try {
                    UserService.getCurrentUser(self).put("idioma", languageToUpdate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.unsuscribeToTopicFirebase(sex + "-" + oldLanguage);
                this.unsuscribeToTopicFirebase(oldLanguage);

                this.suscribeToTopicFirebase(sex + "-" + languageToUpdate);
                this.suscribeToTopicFirebase(languageToUpdate);
            }
        }
    }

    /**
     * Subscribing and unsubscribing run asynchronously, and their results are not checked.
     */
    public void unsuscribeToTopicFirebase(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    public void suscribeToTopicFirebase(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }


    /**
     * Writes the bar JSON and, through setDAY, the current time. setDAY applies its own edit to
     * the same file first.
     */
    public static void setYOUAREAT(Context c, String barJson) {
        SharedPreferences sp = c.getSharedPreferences("LOGIN", MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(YOU_ARE_AT, barJson);
        setDAY(c);
        ed.apply();
    }

    /**
     * Static entry for code outside Home. It does nothing before the first Home exists and
     * otherwise repeats what getPendingNotifications does.
     */
    public static void addBadge() {
        if (Home.self == null)
            return;
        NotificationService.getInstance().getPendingNotifications(UserService.getCurrentUser(self).optString("id"), new TxListener() {
            @Override
            public void onSuccess() {
                int notifications = NotificationService.getInstance().pendingNotification;
                LauncherBadgeService.getInstance().setLauncherBadge(Home.self, notifications);
                if (Home.self != null)
                    Home.self.runOnUiThread(() -> Home.updateBadge());
            }

            @Override
            public void onError(Exception error) {

            }
        });
    }

    /**
     * Stores an empty value rather than removing the key; callers treat this as not checked in.
     * DAY is left as it was.
     */
    public static void resetYOUAREAT(Context c) {
        SharedPreferences sp = c.getSharedPreferences("LOGIN", MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(Home.YOU_ARE_AT, "");
        ed.apply();
    }


    /**
     * Returns the stored check-in JSON, first clearing it when it has expired. The check uses the
     * deprecated local-time Date getters: getYear is years since 1900 and getDate is the day of the
     * month. An earlier year or month always clears it. An earlier day clears it only from 9:00 on
     * (hourNow > 8). Otherwise, a value saved before 10:00 is cleared from 10:00 that day.
     * Example: saved Friday 23:00, read Saturday 07:00 keeps it; read Saturday 09:00 clears it.
     */
    public static String getYOUAREAT(Context c) {
        // With no DAY stored, the check-in is cleared. A DAY that fails to parse is logged, and
        // the stored value is returned as it is.
        if (getDAY(c).equals("")) {
            resetYOUAREAT(c);
        } else {


            try {

                Date previous = new Date(Long.parseLong(getDAY(c)));
                Date now = new Date();

                int dayPrevious = previous.getDate();
                int dayNow = now.getDate();

                int monthPrevious = previous.getMonth();
                int monthNow = now.getMonth();

                int hourPrevious = previous.getHours();
                int hourNow = now.getHours();

                int yearPrevious = previous.getYear();
                int yearNow = now.getYear();


                if (yearPrevious < yearNow) {
                    // saved in a previous year
                    resetYOUAREAT(c);
                } else if (monthPrevious < monthNow) {
                    // saved in a previous month
                    resetYOUAREAT(c);
                } else if (dayPrevious < dayNow) {
                    // saved on a previous day
                    if (hourNow > 8)
                        resetYOUAREAT(c);
                } else if (hourPrevious < 10 && hourNow >= 10) {
                    resetYOUAREAT(c);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SharedPreferences sp = c.getSharedPreferences("LOGIN", MODE_PRIVATE);

        return sp.getString(YOU_ARE_AT, "");
    }

    /**
     * Stores the current time in milliseconds as a decimal string, which getYOUAREAT parses back
     * with Long.parseLong.
     */
    public static void setDAY(Context c) {
        SharedPreferences sp = c.getSharedPreferences("LOGIN", MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(DAY, "" + new Date().getTime());
        ed.apply();


    }

    /**
     * Returns an empty string when no check-in time was ever stored.
     */
    public static String getDAY(Context c) {
        SharedPreferences sp = c.getSharedPreferences("LOGIN", MODE_PRIVATE);
        return sp.getString(DAY, "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isLocationEnabled()) {
            locationService.stopLocationUpdates();
        }

        if (this.mEventPresenter != null) {
            mEventPresenter.unsubscribe();
        }

    }


    /**
     * Compares the cached Firebase token and Facebook token with the current ones, and posts each
     * one that changed after writing it into the cached user. Both tokens are read before either
     * comparison, so an exception while reading them, such as when there is no current Facebook
     * login, skips both updates.
     */
    private void checkDeviceTokens() {

        try {
            User currentUser = UserService.getCurrentUser(self);
            String lastDeviceToken = currentUser.optString("device_token");
            String newDeviceToken = FirebaseInstanceId.getInstance().getToken();

            String lastfbDeviceToken = currentUser.optString("fbDeviceToken");
            String newfbToken = AccessToken.getCurrentAccessToken().getToken();

            if (!lastDeviceToken.equals(newDeviceToken)) {
                currentUser.put("device_token", newDeviceToken);
                updateUserDevice(currentUser);
            }

            if(!lastfbDeviceToken.equals(newfbToken)){
                currentUser.put("fbDeviceToken", newfbToken);
                updateUserFacebookToken(currentUser);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the id and the new token to "user/update_device_token". On success, the cached user,
     * which already holds the new token, is saved.
     */
    private void updateUserDevice(final User user) {

        try {
            JSONObject postUser = new JSONObject();
            try {
                postUser.put("id", user.optInt("id"));
                postUser.put("device_token", user.optString("device_token"));
            } catch (Exception e) {

            }
            HttpService.postJSON("user/update_device_token", postUser, new JsonArrayHttpCallBack() {
                @Override
                public void onSuccess(JSONArray response) {
                    UserService.setCurrentUser(self, user);
                }

                @Override
                public void onError(Exception error) {
                    error.printStackTrace();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as updateUserDevice, but for "fbDeviceToken" through "user/facebook_token".
     */
    private void updateUserFacebookToken(final User user){
        try{
            JSONObject postUser = new JSONObject();
            try {
                postUser.put("id", user.optInt("id"));
                postUser.put("fbDeviceToken", user.optString("fbDeviceToken"));
            }catch (Exception e){

            }
            HttpService.postJSON("user/facebook_token", postUser, new JsonArrayHttpCallBack() {
                @Override
                public void onSuccess(JSONArray response) {
                    UserService.setCurrentUser(self, user);
                }

                @Override
                public void onError(Exception error) {
                    error.printStackTrace();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* CheckIN*/
    public void showCheckinAlert(View alertView) {
        // The dialog text depends on the stored bar: with a reservation, the "going" texts with
        // FNAME replaced by its "nombre"; otherwise the "uncheck" texts. The dialog is not
        // cancelable, so the user must pick a button: the negative one checks out and the positive
        // one just closes. If nothing parseable is stored, no dialog appears.
        try {
            Bar bar = new Bar(new JSONObject(getYOUAREAT(Home.self)));

            String title;
            String message;
            String btnCheckOut;
            String btnBack;
            if (bar.hasReserve()) {
                title = alertView.getContext().getResources().getString(R.string.dialog_going_title);
                message = alertView.getResources().getString(R.string.dialog_going_text)
                        .replace("FNAME", bar.optString("nombre"));
                btnCheckOut = alertView.getContext().getResources().getString(R.string.dialog_going_negative);
                btnBack = alertView.getContext().getResources().getString(R.string.dialog_going_possitive);
            } else {
                title = alertView.getContext().getResources().getString(R.string.dialog_uncheck_title);
                message = alertView.getResources().getString(R.string.dialog_uncheck_text);
                btnCheckOut = alertView.getContext().getResources().getString(R.string.dialog_uncheck_possitive);
                btnBack = alertView.getContext().getResources().getString(R.string.dialog_uncheck_negative);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(alertView.getContext());
            builder.setTitle(title).setMessage(message)
                    .setCancelable(false).setNegativeButton(btnCheckOut,
                    (dialog, id) -> {
                        checkout(bar);
                    }).setPositiveButton(btnBack, (dialog, id) -> dialog.dismiss()).create().show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkout(Bar bar) {
        // Posts the bar's "id" and the user id to "estuve". On success, the stored check-in is
        // cleared, the banner is hidden and the list is reloaded. On error, the check-in stays.
        try {
            JSONObject post = new JSONObject();
            String id = "";
            try {
                id = bar.optString("id");

            } catch (Exception e) {
                e.printStackTrace();
            }

            post.put("idsitio", id);
            post.put("idusuario", UserService.getCurrentUser(self).optString("id"));

            HttpService.postJSON("estuve", post, new JsonArrayHttpCallBack() {
                @Override
                public void onSuccess(JSONArray response) {
                    Home.resetYOUAREAT(Home.self);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Home.updateYouAreAt(Home.self, 0);
                                Home.searchBar("", true, self.currentFilter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onError(Exception error) {
                    error.printStackTrace();

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Last passive fix read by existLatitudeLongitude; 0.0 until one is found.
     */
    double latitude = 0.0, longitude = 0.0;

    /**
     * Returns true after storing the passive provider's last fix. Without both permissions or
     * without a fix, it shows the GPS prompt through GPSActivate and returns false, leaving the
     * old values in place.
     */
    public boolean existLatitudeLongitude() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Location location = locManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (location != null) {
                this.latitude = location.getLatitude();
                this.longitude = location.getLongitude();
                return true;
            }
        }

        GPSActivate();
        return false;
    }

    /**
     * Loads the people for the card stack unless a load is already running. clearValues resets the
     * selected page and refetches the current user for the badge. The "looking_for", "idsitio" and
     * "idusuario" intent extras go into "other"; JSONObject.put with a null value removes the key,
     * so missing extras are left out.
     */
    public static void getPeopleHome(boolean clearValues, boolean clear) {
        if (!InsideBarService.getInstance().isLoadingPage) {
            ProgressDialogUtil.showProgressDialog(Home.self, Home.self.getResources().getString(R.string.load_data));
            try {
                if (clearValues) {
                    ShotService.selectedPage = 0;
                    UserService.getInBackground(UserService.getCurrentUser(Home.self).optString("id"), new JsonArrayHttpCallBack() {
                        @Override
                        public void onSuccess(JSONArray response) {
                            try {
                                // Get current user
                                UserService.setCurrentUser(Home.self,new User(response.getJSONObject(0)));
                                Home.self.runOnUiThread(() -> Home.self.updateBadgeDrink());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Exception error) {

                        }
                    });
                }
                ProgressDialogUtil.showProgressDialog(Home.self, Home.self.getString(R.string.load_data));
                JSONObject other = new JSONObject();
                other.put("looking_for", self.getIntent().getStringExtra("looking_for"));
                other.put("idsitio", self.getIntent().getStringExtra("idsitio"));
                other.put("idusuario", self.getIntent().getStringExtra("idusuario"));

                String location = UserService.getCurrentUser(Home.self).getLocationForFind(Home.self);
                InsideBarService.getInstance().getPeopleInsideBarService(Home.self,
                        UserService.getCurrentUser(Home.self).optString("id"),
                        UserService.getCurrentUser(self).getLookingFor(), location, other, clearValues, clear, new TxListener() {
                            @Override
                            public void onSuccess() {
                                self.runOnUiThread(() -> {
                                    ProgressDialogUtil.hideProgressDialog();
                                    // After loading, the random-people cache is merged in when
                                    // values were cleared or isClickPeopleRandom is false, and
                                    // then the stack is rebuilt.
                                    if (clearValues || !InsideBarService.getInstance().isClickPeopleRandom(Home.self)) {

                                        ArrayList<User> usersInCache = InsideBarService.getInstance().getRandomCachePeople(self);
                                        InsideBarService.getInstance().loadRandomCachePeople(usersInCache);
                                    }
                                    self.reload();
                                });
                            }

                            @Override
                            public void onError(Exception error) {
                                error.printStackTrace();
                                self.runOnUiThread(() -> {
                                    try {
                                        // On failure, the service is flagged to update its adapter
                                        // later, and the dialog closes.
                                        InsideBarService.getInstance().setUpdateAdapter(true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    ProgressDialogUtil.hideProgressDialog();
                                });
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Installs a new adapter over the same list, hiding and showing the stack around the change.
     * Before tab 1 exists, cardStackView is null and the exception is caught.
     */
    private void reload() {
        containsInterestedBar = containsBarInterestedIn();

        // Recarga peopleStack
        try {
            cardStackView.setVisibility(View.GONE);
            HomeStackAdapter adapterNew = new HomeStackAdapter(self,
                    InsideBarService.getInstance().getPeopleInsideBarService(), getApplicationContext());

            cardStackView.setAdapter(adapterNew);
            cardStackView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, R.string.twice_back, Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(() -> doubleBackToExitPressedOnce =
                    false, 2000);
        }
    }

    /**
     * Set by the first back press and cleared 2000 ms later by the posted reset.
     */
    boolean doubleBackToExitPressedOnce = false;


    /**
     * Works out once, when the listener is set, whether chat is open with this person: either the
     * first "shot" entry's "estado" is "1" or "hasCheers" is true. Users flagged
     * "is_edit_user_cache" rely on "hasCheers" alone. The click then picks one action.
     */
    public void sendShot(ImageView imageView, int selectedPage, User person) {
        try {
            boolean shotAccepted = false, hasCheers = false;
            if (!person.optString("id").equals("") &&
                    !person.optString("id").equals("-1")) {

                hasCheers = person.optBoolean("hasCheers");
                if (!person.optBoolean("is_edit_user_cache", false)) {
                    JSONArray array = person.getJSONArray("shot");
                    if (array.length() > 0) {
                        shotAccepted = array.getJSONObject(0).getString("estado").equals("1");
                    }
                }
            }
            final boolean chatEnabled = shotAccepted || hasCheers;
            imageView.setOnClickListener(view -> {
                try {

                    int shots = UserService.getCurrentUser(self).getShots();
                    // Cards with an empty or "-1" id do nothing. Without chat, before the first
                    // shot or with 1 or 2 shots left, the first-shot dialog shows shots - 1 and
                    // the shot goes to this person. Otherwise, no shots and no chat shows the
                    // no-shots dialog, an open chat opens the history, and any other case sends to
                    // the person at ShotService.selectedPage. Example: 5 shots, first shot done
                    // and no chat sends to selectedPage.
                    if (person.optString("id").equals("") ||
                            person.optString("id").equals("-1")) {
                    } else if ((ShotService.getFIRSTSHOT(self).equals("") || (shots < 3 && shots > 0)) &&
                            !chatEnabled) {

                        if (shots > 0) {
                            ProgressDialogUtil.showDialogFirstShot(self, shots - 1);
                        }
                        ShotService.sendshotComplete(self, person, true, new TxListener() {
                            @Override
                            public void onSuccess() {
                                runOnUiThread(() -> updateBadgeDrink());
                            }

                            @Override
                            public void onError(Exception error) {

                            }
                        });
                    } else {

                        if (shots < 1 && !chatEnabled) {
                            ProgressDialogUtil.showDialogNoShotsLeft(self);
                        } else if (chatEnabled) {
                            openChatHistory(UserService.getCurrentUser(self).optString("id"),
                                    person.getString("id"),
                                    person.getName(getApplicationContext()),
                                    person.getString("picture"));
                        } else {
                            ShotService.sendshotComplete(self,
                                    InsideBarService.getInstance().getPeopleInsideBarService().get(ShotService.selectedPage),
                                    true, new TxListener() {
                                        @Override
                                        public void onSuccess() {
                                            runOnUiThread(() -> updateBadgeDrink());
                                        }

                                        @Override
                                        public void onError(Exception error) {

                                        }
                                    });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the chat with this user as USER_P and the other person as USER_S, along with the name
     * and picture.
     */
    private void openChatHistory(String profile_p, String profile_s, String name, String pic) {
        Intent intent = new Intent(self, ChatHistory.class);
        intent.putExtra(ChatHistory.USER_P, profile_p);
        intent.putExtra(ChatHistory.USER_S, profile_s);
        intent.putExtra(ChatHistory.USER_NAME, name);
        intent.putExtra(ChatHistory.IMAGE, pic);
        startActivity(intent);
    }

    /**
     * True when any listed entry has an interested event or bar; an empty list gives false.
     */
    public static boolean containsBarInterestedIn() {
        if (BarServices.getInstance().barsEvents.size() > 0) {
            for (BarEvent b : BarServices.getInstance().barsEvents) {
                if ((b.getEvent() != null && b.getEvent().isInterested()) ||
                        (b.getBar() != null && b.getBar().isInterested())) {
                    return true;
                }
            }
        }
        return false;
    }


}
