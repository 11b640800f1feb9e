/*
 * Shows one event's detail screen: a header with the event and its place, a paged grid of people
 * supplied by the injected presenter, and a toggle that marks or unmarks interest in the place.
 * onCreate reads the intent extras, builds the Dagger component and injects the presenter, then
 * registers itself as the presenter's view and asks for the event. The presenter answers through
 * populateAdapter, setInitialData and the notify methods. Marking interest is limited per place
 * type by two things: a SharedPreferences cache of recent interest times, keyed by the current
 * user's id, and a count kept by BarServices. The HTTP calls report back on the UI thread through
 * a TxListener.
 */
package com.app.cingle.activity.event;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.cingle.R;
import com.app.cingle.activity.BaseActivity;
import com.app.cingle.activity.Home;
import com.app.cingle.activity.profile.ProfileOther;
import com.app.cingle.adapter.EventDetailAdapter;
import com.app.cingle.customviews.EventAutoFitGridLayout;
import com.app.cingle.domain.BarInterested;
import com.app.cingle.domain.User;
import com.app.cingle.domain.entities.EventInfo;
import com.app.cingle.domain.entities.Person;
import com.app.cingle.enums.PlaceType;
import com.app.cingle.internal.di.components.DaggerEventComponent;
import com.app.cingle.internal.di.components.EventComponent;
import com.app.cingle.internal.di.modules.EventModule;
import com.app.cingle.presenters.interfaces.Event.BarEventListener;
import com.app.cingle.presenters.interfaces.Event.EventDetailContract;
import com.app.cingle.service.BarServices;
import com.app.cingle.service.HttpService;
import com.app.cingle.service.LocationService;
import com.app.cingle.service.UserService;
import com.app.cingle.util.JsonArrayHttpCallBack;
import com.app.cingle.util.OnProfileButtonItemClickListener;
import com.app.cingle.util.ProgressDialogUtil;
import com.app.cingle.util.TxListener;
import com.app.cingle.util.animations.EventDetailItemAnimator;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import droidbox.util.DialogUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventDetail extends BaseActivity implements EventDetailContract.View, View.OnClickListener, OnProfileButtonItemClickListener {

    /**
     * Static handle to the most recently created instance. It is set in onCreate before any code
     * uses it as a Context, including showSpinner, UserService lookups, dialogs and the profile
     * Intent.
     */
    private static EventDetail self;
    /**
     * Filled by eventComponent.inject in onCreate. It must be set before setView, getEventDetail
     * and the scroll listener touch it.
     */
    @Inject
    public EventDetailContract.Presenter mEventDetailPresenter;
    public ProgressBar mProgressBar;
    TextView tvBarName;
    /**
     * Only one of the pair is visible at a time. shouldRemoveInterestButton is the view with id
     * item_event_interest_button, and shouldInterestButton is the view with id
     * item_event_not_interested_button.
     */
    Button shouldInterestButton, shouldRemoveInterestButton;
    private String userId;
    private EventComponent eventComponent;
    private RecyclerView mRecyclerView;
    private EventDetailAdapter mAdapter;
    private EventAutoFitGridLayout mLayoutManager;
    /**
     * Becomes true in loadMorePersons and false again in notifyEventAdapter, so further scrolling
     * cannot start a second page request while one is pending.
     */
    private boolean isLoading = false;
    private String genderLookFor;
    private String barId;
    private boolean interested;
    private String barName;
    private String lookingFor;
    /**
     * Kept as the raw extra string, because onClick parses it with Double.valueOf.
     */
    private String distance;
    /**
     * Converted with PlaceType.getPlaceType to choose the cache key, and compared as a string in
     * onClick to choose which BarServices count applies.
     */
    private String placeType;
    /**
     * Taken from Home.self in onCreate; registerOnBar is called on it after each successful
     * interest change.
     */
    private BarEventListener barEventListener;
    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // The child count is the number of views currently laid out, and pastVisibleItems is
            // the adapter position of the first one.
            int visibleItemCount = mLayoutManager.getChildCount();
            int totalItemCount = mLayoutManager.getItemCount();
            int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

            if (!isLoading) {
                // For example, with 10 items loaded, the first visible at position 4 and 6
                // visible, 4 + 6 >= 10 and 10 >= PAGE_SIZE, so the next page loads if the
                // presenter's page is below its last page.
                if (mEventDetailPresenter.hasMorePages() && (visibleItemCount + pastVisibleItems) >= totalItemCount && 
                    pastVisibleItems >= 0 && totalItemCount >= PAGE_SIZE && mEventDetailPresenter.getPage() < mEventDetailPresenter.getLastPage()) {
                    loadMorePersons();
                }
            }
        }
    };
    private View layoutInterested;
    private View layoutUninterested;
    private TextView tvInterested;
    private String imagenURL;
    private String eventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);

        // The component must exist before inject, and the presenter must be injected before
        // setView and getEventDetail further down.
        initializeInjector();
        eventComponent.inject(this);
        // Set before showSpinner and UserService.getCurrentUser(self), both of which use it.
        self = this;

        barEventListener = Home.self;

        showSpinner();
        mProgressBar = findViewById(R.id.user_event_progress);
        User user = UserService.getCurrentUser(self);
        genderLookFor = user.optString(User.getGender_look_for());
        tvInterested = findViewById(R.id.you_are_at);
        // "M" selects the men's label; any other value, including empty, selects the women's
        // label.
        if (genderLookFor.equals("M")) {
            tvInterested.setText(getString(R.string.interested_mens));
        } else {
            tvInterested.setText(getString(R.string.interested_womens));
        }

        Toolbar myToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolBar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Must run before initInterestButton, configureInterestedViews and getEventDetail, which
        // read interested, userId, lookingFor and eventId.
        setUpExtras();

        shouldInterestButton = findViewById(R.id.item_event_not_interested_button);
        shouldRemoveInterestButton = findViewById(R.id.item_event_interest_button);

        shouldInterestButton.setOnClickListener(this);
        shouldRemoveInterestButton.setOnClickListener(this);

        initInterestButton(interested);

        // Found before the presenter is asked for data, because setInitialData writes the site
        // name into it.
        tvBarName = findViewById(R.id.tv_bar_name);
        layoutInterested = findViewById(R.id.layout_interested);
        layoutUninterested = findViewById(R.id.layout_uninterested);

        configureInterestedViews(interested);

        UserService.getCurrentUser(self).getLocationForFind(self);
        String latitude = UserService.getCurrentUser(self).optString("latitude");
        String longitude = UserService.getCurrentUser(self).optString("longitude");

        mEventDetailPresenter.setView(this);
        // The result arrives through populateAdapter and setInitialData; the loading dialog opened
        // by showSpinner stays until setInitialData calls hideSpinner.
        mEventDetailPresenter.getEventDetail(userId, lookingFor, eventId, latitude, longitude);

        mProgressBar.setVisibility(View.GONE);

        // Asks BarServices to resynchronise interested places for this user, the same call made
        // after a successful removal in onClick.
        BarServices
                .getInstance()
                .sincronizeInterestedPlaces(userId);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows exactly one of the two buttons: the remove button when interested, the add button
     * otherwise.
     */
    public void initInterestButton(boolean interested) {
        if (interested) {
            shouldRemoveInterestButton.setVisibility(View.VISIBLE);
            shouldInterestButton.setVisibility(View.GONE);
        } else {
            shouldRemoveInterestButton.setVisibility(View.GONE);
            shouldInterestButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches between the interested and uninterested layouts. onClick calls it right away and
     * calls it again with the opposite value when a request fails.
     */
    public void configureInterestedViews(boolean interested) {
        if (interested) {
            layoutInterested.setVisibility(View.VISIBLE);
            layoutUninterested.setVisibility(View.GONE);
        } else {
            layoutUninterested.setVisibility(View.VISIBLE);
            layoutInterested.setVisibility(View.GONE);
        }
    }

    /**
     * Reads every extra under the key constants at the bottom of the class. An empty distance
     * becomes "0" so the Double.valueOf call in onClick can parse it, and interested defaults to
     * false when absent.
     */
    public void setUpExtras() {
        eventId = getIntent().getStringExtra(EVENT_ID);
        userId = getIntent().getStringExtra(USER_ID);
        lookingFor = getIntent().getStringExtra(LOOKING_FOR);
        barName = getIntent().getStringExtra(EVENT_NAME);
        imagenURL = getIntent().getStringExtra(EVENT_URL);
        distance = getIntent().getStringExtra(EVENT_DISTANCE);
        if (distance != null && distance.isEmpty()) {
            distance = "0";
        }
        interested = getIntent().getBooleanExtra(INTERESTED, false);
        placeType = getIntent().getStringExtra(PLACE_TYPE);
        barId = getIntent().getStringExtra(SITE_ID);
    }

    /**
     * Combines the application component, this activity's module and a new EventModule. The built
     * component is then used once, for inject.
     */
    private void initializeInjector() {
        eventComponent = DaggerEventComponent.builder()
                .applicationComponent(getApplicationComponent())
                .activityModule(getActivityModule())
                .eventModule(new EventModule())
                .build();
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        super.onBackPressed();
        return true;
    }

    @Override
    public void populateAdapter(List<Person> people) {
        mRecyclerView = findViewById(R.id.user_event_list);
        mAdapter = new EventDetailAdapter(people, this);
        mAdapter.setProfileButtonListener(this);
        mLayoutManager = new EventAutoFitGridLayout(this, mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new EventDetailItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(recyclerViewOnScrollListener);
    }

    @Override
    public void setInitialData(com.app.cingle.domain.entities.EventDetail detail) {

        try {
            EventInfo event = detail.getEvent();

            Uri imgUri = Uri.parse(event.getPicture());
            SimpleDraweeView imgCoverEvent = findViewById(R.id.image_event);
            imgCoverEvent.setImageURI(imgUri);

            Uri uriImgSite = null;
            String siteName = null;

            // Events without a site carry their own place picture and name; otherwise both come
            // from the linked site.
            if (event.getIsWithoutBar()) {
                String url_photo_bar = event.getPictureBar();
                // Inserts "_small" before the last dot, for example ".../club.jpg" becomes
                // ".../club_small.jpg".
                String url_bar_photo = url_photo_bar.substring(0, url_photo_bar.lastIndexOf(".")) +
                        "_small" + url_photo_bar.substring(url_photo_bar.lastIndexOf("."));
                uriImgSite = Uri.parse(url_bar_photo);
                siteName = event.getBarName();
            } else {
                String url_photo_bar = event.getSite().getUrlPhoto();
                String url_bar_photo = url_photo_bar.substring(0, url_photo_bar.lastIndexOf(".")) +
                        "_small" + url_photo_bar.substring(url_photo_bar.lastIndexOf("."));
                uriImgSite = Uri.parse(url_bar_photo);
                // Upper-cases only the first character, for example "la terraza" becomes "La
                // terraza".
                siteName = Character.toUpperCase(event.getSite().getName().charAt(0)) +
                        event.getSite().getName().substring(1);
            }

            tvBarName.setText(siteName);

            SimpleDraweeView imgSite = findViewById(R.id.item_event_site_picture);
            imgSite.setImageURI(uriImgSite);

            TextView txtEventName = findViewById(R.id.event_name);
            txtEventName.setText(event.getName());

            TextView txtSiteEventName = findViewById(R.id.event_site_name);
            txtSiteEventName.setText(siteName);

            TextView txtSiteAddress = findViewById(R.id.event_site_address);
            txtSiteAddress.setText(event.getAddress());

            TextView txtDateMonth = findViewById(R.id.item_event_detail_date_month);
            txtDateMonth.setText(event.getMonth().toUpperCase());

            TextView txtDateNumber = findViewById(R.id.item_event_detail_date_number);
            txtDateNumber.setText(event.getDay());

            hideSpinner();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyEventAdapter() {
        mAdapter.notifyDataSetChanged();
        setPeopleLoading(false);
    }

    @Override
    public void notifyItemChanged(int position) {
        // Passing a payload lets the adapter rebind just the like button of that row instead of
        // the whole item.
        mAdapter.notifyItemChanged(position, "action_like_button_button");
    }

    @Override
    public void showSpinner() {
        // The dialog is posted to the UI thread so the presenter may call this method from any
        // thread; hideSpinner, by contrast, runs on the caller's thread.
        try {
            runOnUiThread(() -> {
                try {
                    ProgressDialogUtil.showProgressDialog(self, self.getResources().getString(R.string.load_data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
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
    public void showErrorModal(Throwable error) {
        error.printStackTrace();
        DialogUtils.showMessageDialog(this, "ERROR", "Network error, please try again later");
    }
    
    /**
     * Returns -1 when the user may add another interest for this place type; otherwise returns the
     * whole hours left before the oldest recent interest expires. Along the way, any cache entries
     * older than the window are dropped from storage.
     */
    public int validateBarDateIntereseted(String barId, PlaceType placeType) {
        int maxAmountInterested = 5;
        boolean hasOldInterest = false;
        boolean alreadyInterestedBar = false;
        ArrayList<BarInterested> barInterestedArrayList = getBarsInterested(placeType);
        ArrayList<BarInterested> newBarInterestedArrayList = new ArrayList<>();
        int contBarInterested = 0;
        long dateRegisterToMax = Long.MAX_VALUE;
        // With an empty cache, alreadyInterestedBar is set, so the result is always -1.
        if (barInterestedArrayList.size() > 0) {
            for (BarInterested barInterested : barInterestedArrayList) {
                long dateRegister = barInterested.getDateRegister();
                int amountHoursDiff = getAmountHoursDiff(dateRegister, false);
                // Hours are truncated, so an entry made 4 h 59 min ago gives 4 and still counts,
                // while one made 5 h ago is dropped.
                if (amountHoursDiff <= AMOUNT_HOURS_INTERESTED) {
                    // Keeps the oldest timestamp among the entries still counted; the wait time is
                    // measured from it.
                    if (dateRegister < dateRegisterToMax) {
                        dateRegisterToMax = dateRegister;
                    }
                    if (barInterested.getId().equals(barId)) {
                        alreadyInterestedBar = true;
                    }
                    contBarInterested++;
                    newBarInterestedArrayList.add(barInterested);
                } else {
                    hasOldInterest = true;
                }
            }
        } else {
            alreadyInterestedBar = true;
        }

        // Rewrites the stored list with only the entries still counted; the empty id is ignored
        // when fromList is true.
        if (hasOldInterest) {
            saveInCacheBarDateInterested("", true, newBarInterestedArrayList, placeType);
        }

        // The limit is 10 for VIP users and 5 otherwise.
        maxAmountInterested = UserService.getVip(LocationService.context) ? AMOUNT_INTERESTED_BAR_VIP : AMOUNT_INTERESTED_BAR;

        int result = -1;
        // Re-selecting a place already counted never blocks. Otherwise, with the limit reached and
        // the oldest entry made 1 h ago, expiry lies 3 h ahead, getAmountHoursDiff gives -3, and
        // the result is 3.
        if (!alreadyInterestedBar && contBarInterested >= maxAmountInterested) {
            int amountHoursDiff = getAmountHoursDiff(dateRegisterToMax, true);
            result = (-1) * amountHoursDiff;
        }
        return result;
    }

    /**
     * Returns the whole hours from dateRegister, optionally shifted forward by the 4-hour window,
     * up to now. Past moments give positive values, future moments negative ones, and toHours
     * truncates toward zero.
     */
    public static int getAmountHoursDiff(long dateRegister, boolean isMax) {
        int result = 0;
        Calendar dateInterested = Calendar.getInstance();
        dateInterested.setTimeInMillis(dateRegister);
        if (isMax) {
            dateInterested.add(Calendar.HOUR, AMOUNT_HOURS_INTERESTED);
        }

        long diffFromNowTimeMillis = Calendar.getInstance().getTimeInMillis() - dateInterested.getTimeInMillis();

        result = (int) TimeUnit.MILLISECONDS.toHours(diffFromNowTimeMillis);

        return result;
    }

    public ArrayList<BarInterested> getBarsInterested(PlaceType placeType) {
        // The preferences file is opened through LocationService.context, and the current user's
        // id comes from the same context.
        SharedPreferences settings = LocationService.context.getSharedPreferences(date_interested, 0);
        Gson gson = new Gson();

        Type listType = new TypeToken<ArrayList<BarInterested>>() {
        }.getType();

        String idUser = UserService.getCurrentUser(LocationService.context).optString("id");

        ArrayList<BarInterested> result = null;
        String json = null;
        // Each place type has its own key prefix, followed by the user id, so users and types
        // never share a list. Any other place type throws.
        switch (placeType) {
            case BARS:
                json = settings.getString(bars_date_interested + idUser, "");
                break;
            case DISCOS:
                json = settings.getString(disco_date_interested + idUser, "");
                break;
            case EVENTS:
                json = settings.getString(event_date_interested + idUser, "");
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + placeType);
        }
        result = gson.fromJson(json, listType);
        // A missing or unparsable-to-null value becomes an empty list, so callers can iterate it
        // without a null check.
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Either appends an entry with the given id and the current time to the stored list, or, when
     * fromList is true and a list is given, replaces the stored list with that list. The result is
     * then written back under the key for placeType.
     */
    public void saveInCacheBarDateInterested(String id, boolean fromList, ArrayList<BarInterested> newBarInterestedArrayList, PlaceType placeType) {
        SharedPreferences settings = LocationService.context.getSharedPreferences(date_interested, 0);
        SharedPreferences.Editor editor = settings.edit();

        Calendar newDateInterested = Calendar.getInstance();
        ArrayList<BarInterested> barInterestedArrayList = null;
        barInterestedArrayList = getBarsInterested(placeType);

        if (barInterestedArrayList == null) {
            barInterestedArrayList = new ArrayList<BarInterested>();
        }
        // Passing fromList = false, or a null list, means "record a new interest now".
        if (!fromList || newBarInterestedArrayList == null) {
            barInterestedArrayList.add(new BarInterested(id, newDateInterested.getTimeInMillis()));
        } else {
            barInterestedArrayList = newBarInterestedArrayList;
        }

        Gson gson = new Gson();
        String json = gson.toJson(barInterestedArrayList);

        String idUser = UserService.getCurrentUser(LocationService.context).optString("id");

        switch (placeType) {
            case BARS:
                editor.putString(bars_date_interested + idUser, json);
                break;
            case DISCOS:
                editor.putString(disco_date_interested + idUser, json);
                break;
            case EVENTS:
                editor.putString(event_date_interested + idUser, json);
                break;
            // For any other place type nothing is stored, although apply still runs.
            default:
                break;
        }

        editor.apply();
    }

    private void loadMorePersons() {
        // The progress bar is shown and then hidden again within this method, as soon as the
        // request has been issued.
        mProgressBar.setVisibility(View.VISIBLE);
        isLoading = true;
        // The presenter adds its loading placeholder before the request; notifyEventAdapter later
        // clears isLoading.
        mEventDetailPresenter.addLoadingPeople();
        setPeopleLoading(true);

        UserService.getCurrentUser(self).getLocationForFind(self);
        String latitude = UserService.getCurrentUser(self).optString("latitude");
        String longitude = UserService.getCurrentUser(self).optString("longitude");
        mEventDetailPresenter.loadMorePeople(userId, lookingFor, eventId, latitude, longitude);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // This id belongs to shouldRemoveInterestButton, so this case withdraws interest in
            // the place.
            case R.id.item_event_interest_button:
                // The layout switches at once, and back on a failure; the buttons switch only when
                // the request succeeds.
                configureInterestedViews(false);
                uninterestedBar(userId, barId, new TxListener() {
                    @Override
                    public void onSuccess() {
                        BarServices
                                .getInstance()
                                .sincronizeInterestedPlaces(userId);
                        barEventListener.registerOnBar(barId, false);
                        shouldInterestButton.setVisibility(View.VISIBLE);
                        shouldRemoveInterestButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception error) {
                        configureInterestedViews(true);
                        showErrorModal(error);
                    }

                });
                break;
            // This id belongs to shouldInterestButton, so this case adds interest after distance,
            // time-window and count checks.
            case R.id.item_event_not_interested_button:

                // A distance below 500000 is required, unless the user is VIP.
                if (Double.valueOf(distance) < 500000 || UserService.getVip(LocationService.context)) {

                    int result = validateBarDateIntereseted(barId, PlaceType.getPlaceType(placeType));
                    // Only -1 passes the time-window check; 0 or a positive wait shows the
                    // many-selections dialog instead.
                    if (result < 0) {
                        int maxAmountInterested = UserService.getVip(LocationService.context) ? AMOUNT_INTERESTED_BAR_VIP : AMOUNT_INTERESTED_BAR;
                        // placeType "0" is compared with the bar count, "2" with the event count,
                        // any other value with the disco count.
                        int amountBarInterested = placeType.equals("0") ? BarServices.getInstance().getInterestBarCount()
                                : placeType.equals("2") ? BarServices.getInstance().getInterestEventCount() : BarServices.getInstance().getInterestDiscoCount();
                        // Even after the cache check passes, the server-side count kept by
                        // BarServices can still hit the limit and show the max-interested dialog.
                        if (BarServices.getInstance() != null && amountBarInterested >= maxAmountInterested) {
                            ProgressDialogUtil.showDialogMaxInterested(this);
                        } else {
                            configureInterestedViews(true);
                            interestedBar(userId, barId, UserService.getCurrentUser(LocationService.context).getSex(), new TxListener() {
                                @Override
                                public void onSuccess() {
                                    // The place counts toward the 4-hour window, once.
                                    boolean cached = false;
                                    for (BarInterested b : getBarsInterested(PlaceType.getPlaceType(placeType))) {
                                        cached |= b.getId().equals(barId);
                                    }
                                    if (!cached) {
                                        saveInCacheBarDateInterested(barId, false, null, PlaceType.getPlaceType(placeType));
                                    }
                                    barEventListener.registerOnBar(barId, true);
                                    shouldRemoveInterestButton.setVisibility(View.VISIBLE);
                                    shouldInterestButton.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Exception error) {
                                    configureInterestedViews(false);
                                    showErrorModal(error);
                                }
                            });
                        }
                    } else {
                        // The wait is shown plus one, for example a result of 2 shows 3, and a
                        // result of 0, with under an hour left, shows 1.
                        ProgressDialogUtil.showDialogManySelections(this, result + 1);
                    }

                    break;
                } else {
                    // Too far away and not VIP.
                    ProgressDialogUtil.showDialogTooFarAway(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows an update dialog, then posts the site id, user id and sex to place/set_interested. The
     * dialog is closed and the listener called on the UI thread of LocationService.context, with
     * onSuccess or onError.
     */
    public void interestedBar(String idUser, String idSite, int sex, TxListener txListener) {

        ProgressDialogUtil.showProgressDialog(self, LocationService.context.getResources().getString(R.string.update_data));
        try {
            JSONObject json = new JSONObject();
            json.put("idsitio", idSite);
            json.put("idusuario", idUser);
            json.put("i_am", sex);

            HttpService.postJSON("place/set_interested", json, new JsonArrayHttpCallBack() {
                @Override
                public void onError(Exception error) {
                    LocationService.context.runOnUiThread(() -> {
                        ProgressDialogUtil.hideProgressDialog();
                        txListener.onError(error);
                    });
                }

                @Override
                public void onSuccess(JSONArray response) {
                    LocationService.context.runOnUiThread(() -> {
                        ProgressDialogUtil.hideProgressDialog();
                        txListener.onSuccess();
                    });
                }

            });
        } catch (Exception e) {
            // If building the JSON fails, the exception is only printed and the listener is never
            // called.
            e.printStackTrace();
        }
    }

    /**
     * Same flow as interestedBar, without the sex field, posting to place/remove_interested.
     */
    public void uninterestedBar(String idUser, String idSite, TxListener txListener) {

        ProgressDialogUtil.showProgressDialog(self, self.getResources().getString(R.string.update_data));
        try {
            JSONObject json = new JSONObject();
            json.put("idsitio", idSite);
            json.put("idusuario", idUser);

            HttpService.postJSON("place/remove_interested", json, new JsonArrayHttpCallBack() {
                @Override
                public void onError(Exception error) {
                    LocationService.context.runOnUiThread(() -> {
                        ProgressDialogUtil.hideProgressDialog();
                        txListener.onError(error);
                    });

                }

                @Override
                public void onSuccess(JSONArray response) {
                    LocationService.context.runOnUiThread(() -> {
                        ProgressDialogUtil.hideProgressDialog();
                        txListener.onSuccess();
                    });
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProfileClick(View profileButton, int position, String iduser) {
        String myGenderLf = UserService.getCurrentUser(LocationService.context).optString("gender_look_for");
        String mySexo = UserService.getCurrentUser(LocationService.context).optString("sexo");

        Intent i = new Intent(self, ProfileOther.class);
        i.putExtra("userID", iduser);

        String user_from_id = UserService.getCurrentUser(self).optString("id");
        i.putExtra("user_from", user_from_id);

        // A mutual match: for example, a user looking for "M" whose sexo is "F" taps someone whose
        // gender is "M" and who looks for "F".
        if (myGenderLf.equals(mEventDetailPresenter.getCurrentPeople().get(position).getGender()) && mEventDetailPresenter.getCurrentPeople().get(position).getLookingFor().equals(mySexo)) {
            i.putExtra("is_looking_for", true);
        } else {
            i.putExtra("is_looking_for", false);
        }

        i.putExtra("from_event", true);
        i.putExtra("profile_position", position);
        i.putExtra("hide_button", true);
        startActivityForResult(i, 1);
    }

    /**
     * Written by loadMorePersons and notifyEventAdapter; the scroll listener reads the flag.
     */
    public void setPeopleLoading(boolean peopleLoading) {
        this.isLoading = peopleLoading;
    }

    /**
     * Posts the event id and user id to events/event/delete_user. Unlike the place methods, the
     * dialog here is opened on LocationService.context rather than on this activity.
     */
    public void uninterestedEvent(String idUser, String idEvent, TxListener txListener) {

        ProgressDialogUtil.showProgressDialog(LocationService.context, LocationService.context.getResources().getString(R.string.update_data));
        try {
            JSONObject json = new JSONObject();
            json.put("event_id", idEvent);
            json.put("user_id", idUser);

            HttpService.postJSON("events/event/delete_user", json, new JsonArrayHttpCallBack() {
                @Override
                public void onError(Exception error) {
                    LocationService.context.runOnUiThread(() -> {
                        ProgressDialogUtil.hideProgressDialog();
                        txListener.onError(error);
                    });

                }

                @Override
                public void onSuccess(JSONArray response) {
                    LocationService.context.runOnUiThread(() -> {
                        ProgressDialogUtil.hideProgressDialog();
                        txListener.onSuccess();
                    });
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            int position = data.getIntExtra("profile_position", -1);
            boolean newLikeState = data.getBooleanExtra("like_state", false);
            boolean newCheersState = data.getBooleanExtra("cheers_state", false);
            String idProfileUser = data.getStringExtra("userID");

            // A missing position defaults to -1 and is ignored.
            if (position >= 0) {
                // A true cheers state takes precedence; only otherwise is the like state, true or
                // false, applied.
                if (newCheersState) {
                    mEventDetailPresenter.changeCheersState(position, newCheersState);
                } else {
                    mEventDetailPresenter.changeListLikeState(position, newLikeState);
                }
            }
        }
    }

    /**
     * Key prefixes in the date_interested preferences file, each followed by the user id.
     */
    private static final String event_date_interested = "event_date_interested_";
    private static final String bars_date_interested = "bar_date_interested_";
    private static final String disco_date_interested = "disco_date_interested_";
    private static final String date_interested = "date_interested";
    /**
     * Interest limits per place type within the window, for regular and VIP users.
     */
    private static final int AMOUNT_INTERESTED_BAR = 5;
    private static final int AMOUNT_INTERESTED_BAR_VIP = 10;
    /**
     * Length of the interest window in hours. It is used both to prune the cache and to compute
     * the wait.
     */
    private static final int AMOUNT_HOURS_INTERESTED = 4;

    /**
     * Intent extra keys read in setUpExtras; callers must put values under these names.
     */
    public static final String EVENT_ID = "com.app.cingle.event.detail.id";
    public static final String USER_ID = "com.app.cingle.event.detail.user";
    public static final String LOOKING_FOR = "com.app.cingle.event.detail.looking";
    public static final String EVENT_NAME = "com.app.cingle.event.detail.name";
    public static final String EVENT_URL = "com.app.cingle.event.detail.url";
    public static final String EVENT_DISTANCE = "com.app.cingle.event.detail.distance";
    public static final String USER_HAS_LIKE = "com.app.cingle.event.detail.like";
    public static final String INTERESTED = "com.app.cingle.event.detail.interested";
    public static final String PLACE_TYPE = "com.app.cingle.event.detail.place.type";
    public static final String SITE_ID = "com.app.cingle.event.detail.site";
    /**
     * Minimum number of loaded items before the scroll listener requests further pages.
     */
    public static final int PAGE_SIZE = 10;
}
