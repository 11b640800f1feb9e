/*
 * Shows one place (a bar, disco or event) with its name and image, lets the current user add or
 * remove interest in it, and lists, page by page, the people interested in it. onCreate reads the
 * intent extras, builds the views and the grid, then calls loadPeople for the first page; the
 * scroll listener calls loadMorePersons, which moves currentPage on and calls loadPeople again to
 * append Person items. Interest clicks go through onClick, which checks distance, the cached
 * 4-hour window and the per-type count before posting through interestedBar or uninterestedBar.
 * That window is stored per user and per place type as a JSON list in SharedPreferences, read by
 * getBarsInterested and written by saveInCacheBarDateInterested.
 */
package com.app.cingle.activity.event;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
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
import com.app.cingle.domain.entities.Person;
import com.app.cingle.enums.PlaceType;
import com.app.cingle.presenters.interfaces.Event.BarEventListener;
import com.app.cingle.service.BarServices;
import com.app.cingle.service.HttpService;
import com.app.cingle.service.LocationService;
import com.app.cingle.service.UserService;
import com.app.cingle.util.ImageUtils;
import com.app.cingle.util.JsonArrayHttpCallBack;
import com.app.cingle.util.JsonHttpCallBack;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class BarDetail extends BaseActivity implements View.OnClickListener, OnProfileButtonItemClickListener {

    /**
     * The scroll listener loads further pages only once the list holds at least this many people,
     * so a short first page never triggers paging.
     */
    public static final int PAGE_SIZE = 10;
    /**
     * Intent extra keys read in setUpExtras; whoever starts this activity must put its values
     * under these names.
     */
    public static final String BAR_ID = "com.app.cingle.bar.detail.id";
    public static final String BAR_NAME = "com.app.cingle.bar.detail.name";
    public static final String BAR_URL = "com.app.cingle.bar.detail.url";
    public static final String BAR_DISTANCE = "com.app.cingle.bar.detail.distance";
    public static final String USER_ID = "com.app.cingle.bar.detail.user";
    public static final String INTERESTED = "com.app.cingle.bar.detail.interested";
    public static final String PLACE_TYPE = "com.app.cingle.bar.detail.place.type";
    /**
     * Name of the SharedPreferences file holding the interest window; the three prefixes below get
     * the current user's id appended, giving one stored list per user and place type.
     */
    private static final String date_interested = "date_interested";
    private static final String bars_date_interested = "bar_date_interested_";
    private static final String disco_date_interested = "disco_date_interested_";
    private static final String event_date_interested = "event_date_interested_";
    private static final String buy_bar = "bars_buy";
    /**
     * Hours a marked interest counts toward the limit, used both to drop old cache entries and to
     * compute the wait shown to the user.
     */
    private static final int AMOUNT_HOURS_INTERESTED = 4;
    /**
     * Most places of one type a non-VIP user may be interested in at once; the VIP limit below
     * replaces it when UserService.getVip is true.
     */
    private static final int AMOUNT_INTERESTED_BAR = 5;
    private static final int AMOUNT_INTERESTED_BAR_VIP = 10;
    /**
     * Set at the start of onCreate and used as the Context for dialogs and user lookups, including
     * inside showSpinner.
     */
    private static BarDetail self;
    /**
     * Taken from Home.self in onCreate and told through registerOnBar whenever interest is added
     * or removed.
     */
    private BarEventListener barEventListener;
    private View layoutInterested;
    private View layoutUninterested;
    private List<Person> mPeopleDataSet;
    private EventDetailAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private EventAutoFitGridLayout mLayoutManager;
    private String genderLookFor;
    private String barId;
    private String barName;
    private String barImageURL;
    private String distance;
    private String placeType;
    private String userId;
    private boolean interested;
    /**
     * Copied from each successful page response; together with isLoading it gates the scroll
     * listener.
     */
    private boolean hasMorePages;
    /**
     * True from loadMorePersons until loadPeople's callback returns, so scrolling starts at most
     * one page request at a time.
     */
    private boolean isLoading = false;
    /**
     * Page last asked for; loadPeople overwrites it with the server's currentPage on success and
     * steps it back when a further page fails.
     */
    private int currentPage = 1;

    public ProgressBar mProgressBar;

    private TextView tvInterested;

    Button shouldInterestButton;
    Button shouldRemoveInterestButton;

    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = mLayoutManager.getChildCount();
            int totalItemCount = mLayoutManager.getItemCount();
            int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

            // Loads the next page when the last item is on screen: with 10 items, 6 visible and
            // the first visible at position 4, 6 + 4 >= 10 passes.
            if (!isLoading && hasMorePages) {
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                    // A negative first position means no item is laid out yet, so nothing is
                    // requested.
                    if (pastVisibleItems >= 0) {
                        if (totalItemCount >= PAGE_SIZE) {
                            loadMorePersons();
                        }
                    }
                }
            }
        }

    };

    /**
     * Order matters here: self is set before showSpinner uses it, and setUpExtras runs before
     * anything that reads interested, barName, barImageURL, barId or userId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_detail);
        self = BarDetail.this;
        // Home.self has to be set already, or the interest callbacks in onClick have no listener
        // to notify.
        barEventListener = Home.self;
        showSpinner();
        mProgressBar = (ProgressBar) findViewById(R.id.user_event_progress);
        genderLookFor = UserService.getCurrentUser(self).optString(User.getGender_look_for());
        tvInterested = (TextView) findViewById(R.id.you_are_at);
        // Only the value "M" selects the men's text; any other value, including empty, selects the
        // women's text.
        if (genderLookFor.equals("M")) {
            tvInterested.setText(getString(R.string.interested_mens));
        } else {
            tvInterested.setText(getString(R.string.interested_womens));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        setUpExtras();

        shouldInterestButton = (Button) findViewById(R.id.item_event_not_interested_button);
        shouldRemoveInterestButton = (Button) findViewById(R.id.item_event_interest_button);
        shouldInterestButton.setOnClickListener(this);
        shouldRemoveInterestButton.setOnClickListener(this);
        // Buttons and layouts are both set from the INTERESTED extra here, then change on their
        // own timing in onClick.
        initInterestButton(interested);

        TextView tvBarName = (TextView) findViewById(R.id.tv_bar_name);
        tvBarName.setText(barName);
        layoutInterested = findViewById(R.id.layout_interested);
        layoutUninterested = findViewById(R.id.layout_uninterested);
        configureInterestedViews(interested);
        Uri interestedImageUri = Uri.parse(ImageUtils.getMediumImage(barImageURL));
        SimpleDraweeView interestedImageDraweeView = (SimpleDraweeView) findViewById(R.id.image_event);
        interestedImageDraweeView.setImageURI(interestedImageUri);
        setUpRecyclerView();

        // Location is refreshed before latitude and longitude are read back as strings for the
        // first page query.
        UserService.getCurrentUser(self).getLocationForFind(self);
        String lat = UserService.getCurrentUser(self).optString("latitude");
        String lon = UserService.getCurrentUser(self).optString("longitude");

        // reset is true, so whatever the list holds is replaced by page 1.
        loadPeople(true, currentPage, userId, barId, lat, lon);
        // The same sync call runs again after interest is removed successfully in onClick.
        BarServices.getInstance().sincronizeInterestedPlaces(userId);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Exactly one of the two buttons is visible; when interested, the button bound to
     * item_event_interest_button shows, and clicking it removes interest in onClick, while the
     * other adds it.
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
     * Shows exactly one of the two status layouts; onClick calls this before the server answers
     * and again to revert on failure.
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
     * loadPeople adds to mPeopleDataSet and then calls notifyDataSetChanged, and onProfileClick
     * reads mPeopleDataSet by adapter position, so this list is the one the grid is built from.
     */
    public void setUpRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.user_event_list);

        mPeopleDataSet = new ArrayList<>();
        mAdapter = new EventDetailAdapter(mPeopleDataSet, this);
        mAdapter.setProfileButtonListener(this);

        // The layout manager is given the adapter; the scroll listener reads its child count, item
        // count and first visible position.
        mLayoutManager = new EventAutoFitGridLayout(this, mAdapter);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new EventDetailItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(recyclerViewOnScrollListener);
    }

    /**
     * Missing string extras come back as null and INTERESTED defaults to false; the add-interest
     * click needs distance to be a number string for Double.valueOf.
     */
    public void setUpExtras() {
        Intent intent = getIntent();
        this.barId = intent.getStringExtra(BarDetail.BAR_ID);
        this.barName = intent.getStringExtra(BarDetail.BAR_NAME);
        this.userId = intent.getStringExtra(BarDetail.USER_ID);
        this.barImageURL = intent.getStringExtra(BarDetail.BAR_URL);
        this.distance = intent.getStringExtra(BarDetail.BAR_DISTANCE);
        this.interested = intent.getBooleanExtra(BarDetail.INTERESTED, false);
        this.placeType = intent.getStringExtra(BarDetail.PLACE_TYPE);
    }

    /**
     * For page 2, lat "10.5" and lon "-66.9" this sends a GET to
     * user_place_interest/<barsId>/<userId> with "?lon=-66.9&lat=10.5&page=2".
     */
    private void loadPeople(final boolean reset, final int page, String userId, String barsId, String laty, String lonx) {
        String params = "?lon=" + lonx + "&lat=" + laty + "&page=" + page;
        HttpService.getJSON("user_place_interest/" + barsId + "/" + userId, params, new JsonHttpCallBack() {
            @Override
            public void onSuccess(final JSONObject response) {
                try {
                    runOnUiThread(BarDetail.this::hideLoadingView);
                    isLoading = false;
                    // A reset clears the list first, so the first page replaces earlier results
                    // instead of adding to them.
                    if (reset) {
                        mPeopleDataSet.clear();
                    }
                    // The server's page number replaces the local one; optInt gives 0 if the field
                    // is absent, while getBoolean and getJSONArray throw, which lands in the catch
                    // below.
                    currentPage = response.optInt("currentPage");
                    hasMorePages = response.getBoolean("hasMorePages");

                    JSONArray items = response.getJSONArray("items");
                    Gson gson = new Gson();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        // Each item's JSON text is mapped onto Person by Gson and appended in
                        // server order.
                        Person person = gson.fromJson(item.toString(), Person.class);
                        mPeopleDataSet.add(person);
                    }

                    // The adapter refresh is posted to the UI thread, while hideSpinner is called
                    // directly from the callback.
                    runOnUiThread(BarDetail.this::updateAdapter);
                    hideSpinner();
                } catch (Exception exception) {
                    hideSpinner();
                    exception.printStackTrace();
                }
            }

            @Override
            public void onError(Exception error) {
                runOnUiThread(BarDetail.this::hideLoadingView);
                // A failed further page is asked for again on the next scroll.
                if (!reset) {
                    currentPage--;
                }
                // Clearing the flag lets the next scroll try again.
                isLoading = false;
                hideSpinner();
            }

        });
    }

    private void hideLoadingView() {
        mProgressBar.setVisibility(View.GONE);
    }

    private void updateAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the bottom progress bar and marks loading before the request, so repeated scroll
     * events cannot start a second one.
     */
    private void loadMorePersons() {
        mProgressBar.setVisibility(View.VISIBLE);
        isLoading = true;
        // Moved on before the request; loadPeople's onError steps it back if this page fails.
        currentPage++;
        UserService.getCurrentUser(self).getLocationForFind(self);
        String lat = UserService.getCurrentUser(self).optString("latitude");
        String lon = UserService.getCurrentUser(self).optString("longitude");

        loadPeople(false, currentPage, userId, barId, lat, lon);
    }

    /**
     * Both branches update the UI optimistically and call back through TxListener, whose methods
     * interestedBar and uninterestedBar invoke on the UI thread.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_event_interest_button:

                // The layouts switch before the request returns, and back on a failure; the buttons
                // switch only in onSuccess, so the two can differ until the server answers.
                configureInterestedViews(false);
                uninterestedBar(userId, barId, new TxListener() {
                    @Override
                    public void onSuccess() {
                        // On a confirmed removal the place list is synced, Home is told, and the
                        // add button replaces the remove button.
                        BarServices.getInstance().sincronizeInterestedPlaces(userId);
                        barEventListener.registerOnBar(barId, false);
                        shouldInterestButton.setVisibility(View.VISIBLE);
                        shouldRemoveInterestButton.setVisibility(View.GONE);

                    }

                    @Override
                    public void onError(Exception e) {
                        configureInterestedViews(true);
                        showErrorModal(e);
                    }
                });
                break;
            case R.id.item_event_not_interested_button:
                // The distance extra is compared as a number against 500000; a non-VIP user above
                // it, for example 620000, sees the too-far dialog and nothing is sent.
                boolean distanceApproved = Double.valueOf(distance) < 500000;
                boolean userIsVip = UserService.getVip(LocationService.context);
                if (!distanceApproved && !userIsVip) {
                    ProgressDialogUtil.showDialogTooFarAway(this);
                    break;
                }


                // Returns -1 when interest may be added; otherwise a wait in hours, shown below as
                // event + 1.
                int event = validateBarDateIntereseted(barId, PlaceType.getPlaceType(placeType));
                if (event < 0) {
                    int maxInterested = AMOUNT_INTERESTED_BAR;
                    if (UserService.getVip(LocationService.context)) {
                        maxInterested = AMOUNT_INTERESTED_BAR_VIP;
                    }
                    int interestBarAmount = 0;
                    // A place type of "0" is checked against the bar count, and any other value
                    // against the disco count.
                    if (placeType.equals("0")) {
                        interestBarAmount = BarServices.getInstance().getInterestBarCount();
                    } else {
                        interestBarAmount = BarServices.getInstance().getInterestDiscoCount();
                    }

                    // A non-VIP user already at 5, or a VIP at 10, gets the max-interested dialog
                    // instead of a request.
                    if (BarServices.getInstance() != null && interestBarAmount >= maxInterested) {
                        ProgressDialogUtil.showDialogMaxInterested(this);
                    } else {
                        configureInterestedViews(true);
                        // The user's sex is sent with the request as i_am.
                        interestedBar(userId, barId, UserService.getCurrentUser(LocationService.context).getSex(), new TxListener() {
                            @Override
                            public void onSuccess() {
                                // The place counts toward the 4-hour window, once.
                                boolean cached = false;
                                // Any match sets cached through |=, so a place already in the
                                // window is not stored twice.
                                for (BarInterested b : getBarsInterested(PlaceType.getPlaceType(placeType))) {
                                    cached |= b.getId().equals(barId);
                                }
                                if (!cached) {
                                    // fromInterested is false, so a new entry stamped with the
                                    // current time is appended for this place.
                                    saveInCacheBarDateInterested(barId, false, null, PlaceType.getPlaceType(placeType));
                                }
                                barEventListener.registerOnBar(barId, true);
                                shouldRemoveInterestButton.setVisibility(View.VISIBLE);
                                shouldInterestButton.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception e) {
                                configureInterestedViews(false);
                                showErrorModal(e);
                            }
                        });
                    }

                } else {
                    // For example, a returned wait of 2 hours is shown as 3.
                    ProgressDialogUtil.showDialogManySelections(this, event + 1);
                }
                break;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        super.onBackPressed();
        return true;
    }

    /**
     * Posts the dialog to the UI thread so it can be called from any thread; any exception is only
     * printed.
     */
    public void showSpinner() {
        try {
            runOnUiThread(() -> {
                try {
                    ProgressDialogUtil.showProgressDialog(self, self.getResources().getString(R.string.load_data));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called straight from loadPeople's callbacks, not posted to the UI thread.
     */
    public void hideSpinner() {
        try {
            ProgressDialogUtil.hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the exception and always shows the same message, whatever the error.
     */
    public void showErrorModal(Throwable e) {
        e.printStackTrace();
        DialogUtils.showMessageDialog(this, "ERROR", "Network error, please try again later");
    }

    /**
     * Shows a progress dialog, then posts idsitio, idusuario and i_am; both outcomes hide the
     * dialog and call the listener on LocationService.context's UI thread, and the response array
     * is not read.
     */
    public void interestedBar(String userId, String idBar, int sex, TxListener txListener) {
        ProgressDialogUtil.showProgressDialog(self, LocationService.context.getResources().getString(R.string.update_data));
        try {
            JSONObject param = new JSONObject();
            param.put("idsitio", idBar);
            param.put("idusuario", userId);
            param.put("i_am", sex);
            HttpService.postJSON("place/set_interested", param, new JsonArrayHttpCallBack() {
                @Override
                public void onSuccess(final JSONArray response) {

                    LocationService.context.runOnUiThread(() -> {
                        ProgressDialogUtil.hideProgressDialog();
                        txListener.onSuccess();
                    });
                }

                @Override
                public void onError(Exception error) {

                    LocationService.context.runOnUiThread(() -> {
                        ProgressDialogUtil.hideProgressDialog();
                        txListener.onError(error);
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like interestedBar but posts only idsitio and idusuario to place/remove_interested.
     */
    public void uninterestedBar(String userId, String idBar, TxListener txListener) {
        ProgressDialogUtil.showProgressDialog(self, self.getResources().getString(R.string.update_data));
        try {
            JSONObject param = new JSONObject();
            param.put("idsitio", idBar);
            param.put("idusuario", userId);

            HttpService.postJSON("place/remove_interested", param, new JsonArrayHttpCallBack() {
                @Override
                public void onSuccess(final JSONArray response) {

                    LocationService.context.runOnUiThread(() -> {
                        ProgressDialogUtil.hideProgressDialog();
                        txListener.onSuccess();

                    });

                }

                @Override
                public void onError(Exception error) {

                    LocationService.context.runOnUiThread(() -> {
                        ProgressDialogUtil.hideProgressDialog();
                        txListener.onError(error);
                    });

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    // -1 si puede marcar interés; de lo contrario, las horas que faltan para que venza el interés más antiguo
    public int validateBarDateIntereseted(String barId, PlaceType placeType) {
        // Reads this user's cached list for the place type, rewrites it without expired entries,
        // and decides whether a new interest fits the limit.
        ArrayList<BarInterested> interestedBars = getBarsInterested(placeType);
        ArrayList<BarInterested> newInterestedBars = new ArrayList<>();
        int count = 0;
        boolean alreadyInterested = false;
        boolean willHaveToBeSaved = false;
        long latestInterestedTime = Long.MAX_VALUE;
        if (interestedBars.size() > 0) {
            for (BarInterested interested : interestedBars) {
                long registerDate = interested.getDateRegister();
                // Age is truncated to whole hours, so an entry 4 hours 59 minutes old still counts
                // and one 5 hours old is dropped.
                int amountHours = getAmountHoursDiff(registerDate, false);
                if (amountHours <= AMOUNT_HOURS_INTERESTED) {
                    // Tracks the oldest entry still counted; the wait is measured from it.
                    if (registerDate < latestInterestedTime) {
                        latestInterestedTime = registerDate;
                    }
                    if (interested.getId().equals(barId)) {
                        alreadyInterested = true;
                    }
                    count++;
                    newInterestedBars.add(interested);
                } else {
                    // Any dropped entry means the stored list must be rewritten with only the kept
                    // ones.
                    willHaveToBeSaved = true;
                }
            }
        } else {
            // An empty cache is treated as already interested, so the result is -1.
            alreadyInterested = true;
        }
        if (willHaveToBeSaved) {
            // With fromInterested true and a non-null list, the kept entries replace the stored
            // list; barId is ignored.
            saveInCacheBarDateInterested("", true, newInterestedBars, placeType);
        }

        int maxInterested = AMOUNT_INTERESTED_BAR;
        if (UserService.getVip(LocationService.context)) {
            maxInterested = AMOUNT_INTERESTED_BAR_VIP;
        }

        // The oldest entry's expiry is its date plus 4 hours: registered 1.5 hours ago, it expires
        // 2.5 hours ahead, getAmountHoursDiff gives -2, and this returns 2; an expiry already
        // passed gives 0.
        if (!alreadyInterested && count >= maxInterested) {
            return getAmountHoursDiff(latestInterestedTime, true) * -1;
        } else {
            return -1;
        }
    }

    /**
     * Whole hours from time, plus 4 hours when needSum is set, up to now, truncated toward zero:
     * 90 minutes ago gives 1 without the sum and -2 with it, negative meaning the moment is still
     * ahead.
     */
    public static int getAmountHoursDiff(long time, boolean needSum) {
        Calendar newTime = Calendar.getInstance();
        newTime.setTimeInMillis(time);
        if (needSum) {
            newTime.add(Calendar.HOUR, AMOUNT_HOURS_INTERESTED);
        }
        Calendar currentTime = Calendar.getInstance();
        long difference = (currentTime.getTimeInMillis() - newTime.getTimeInMillis());
        return (int) TimeUnit.MILLISECONDS.toHours(difference);
    }

    /**
     * Appends an entry for barId stamped with the current time, unless fromInterested is set and a
     * list is given, in which case that list replaces the stored one.
     */
    public void saveInCacheBarDateInterested(String barId, boolean fromInterested, ArrayList<BarInterested> newBarsInterested, PlaceType placeType) {
        SharedPreferences bars_date_interested_prefs = LocationService.context.getSharedPreferences(date_interested, MODE_PRIVATE);
        SharedPreferences.Editor editor = bars_date_interested_prefs.edit();
        Gson gson = new Gson();
        Calendar calendar = Calendar.getInstance();

        ArrayList<BarInterested> interestedBars = getBarsInterested(placeType);
        if (interestedBars == null) {
            interestedBars = new ArrayList<>();
        }

        ArrayList<BarInterested> finalInterestedBars = interestedBars;
        if (!fromInterested || newBarsInterested == null) {
            finalInterestedBars.add(new BarInterested(barId, calendar.getTimeInMillis()));
        } else {
            finalInterestedBars = newBarsInterested;
        }
        String json = gson.toJson(finalInterestedBars);
        // The key is built from the current user's id, so each account keeps separate lists.
        String userId = UserService.getCurrentUser(LocationService.context).optString("id");
        // Place types other than the three listed write nothing, whereas getBarsInterested throws
        // for them.
        switch (placeType) {
            case BARS:
                editor.putString(bars_date_interested + userId, json);
                break;
            case DISCOS:
                editor.putString(disco_date_interested + userId, json);
                break;
            case EVENTS:
                editor.putString(event_date_interested + userId, json);
                break;
            default:
                break;
        }

        // apply updates the in-memory preferences at once, so a following getBarsInterested
        // already sees the new list while the disk write finishes later.
        editor.apply();

    }

    /**
     * A missing key yields an empty string, and a null result from Gson becomes an empty list, so
     * callers always receive a list they can add to.
     */
    public ArrayList<BarInterested> getBarsInterested(PlaceType placeType) {
        SharedPreferences bars_date_interested_prefs = LocationService.context.getSharedPreferences(date_interested, MODE_PRIVATE);
        Gson gson = new Gson();
        String json = "";
        Type type = new TypeToken<ArrayList<BarInterested>>() {
        }.getType();
        String userId = UserService.getCurrentUser(LocationService.context).optString("id");
        switch (placeType) {
            case BARS:
                json = bars_date_interested_prefs.getString(bars_date_interested + userId, "");
                break;
            case DISCOS:
                json = bars_date_interested_prefs.getString(disco_date_interested + userId, "");
                break;
            case EVENTS:
                json = bars_date_interested_prefs.getString(event_date_interested + userId, "");
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + placeType);
        }
        ArrayList<BarInterested> interestedBars = gson.fromJson(json, type);
        if (interestedBars == null) {
            interestedBars = new ArrayList<>();
        }
        return interestedBars;
    }

    /**
     * Opens the other profile with request code 1 and passes the tapped position, which
     * onActivityResult uses to update that person.
     */
    @Override
    public void onProfileClick(View v, int pos, String id) {
        String userLookingForINow = UserService.getCurrentUser(LocationService.context).optString("gender_look_for");
        String myGender = UserService.getCurrentUser(LocationService.context).optString("sexo");
        Intent i = new Intent(self, ProfileOther.class);
        i.putExtra("userID", id);
        i.putExtra("user_from", UserService.getCurrentUser(self).optString("id"));
        String otherUserGenre = mPeopleDataSet.get(pos).getGender();
        // True only when the current user looks for the other person's gender and the other person
        // looks for the current user's sexo value.
        boolean areLooking = (userLookingForINow.equals(otherUserGenre) && mPeopleDataSet.get(pos).getLookingFor().equals(myGender));
        if (areLooking) {
            i.putExtra("is_looking_for", true);
        } else {
            i.putExtra("is_looking_for", false);
        }
        i.putExtra("from_event", true);
        i.putExtra("profile_position", pos);
        i.putExtra("hide_button", true);
        startActivityForResult(i, 1);
    }

    /**
     * Only a RESULT_OK with cheers_state true and a valid position changes an item; a false state
     * leaves the existing value as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {
                int pos = data.getIntExtra("profile_position", -1);
                boolean newCheersState = data.getBooleanExtra("cheers_state", false);
                if (pos >= 0 && newCheersState) {
                    mPeopleDataSet.get(pos).setHasCheers(newCheersState);
                    mAdapter.notifyDataSetChanged();
                }

            }

        }
    }

}
