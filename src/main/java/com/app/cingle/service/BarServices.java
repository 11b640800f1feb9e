/*
 * Loads paged place listings from list_places into two views of the same data: a flat row list for
 * a timeline and per-location groups for a map. When the server reports page 1, the response also
 * starts the interest-count requests and, once per instance, the cover-limit request; these finish
 * on their own callbacks. Getters and the add/remove counters give callers cached values between
 * syncs. The first-visit flag is kept in SharedPreferences and does not depend on the singleton.
 */
package com.app.cingle.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.app.cingle.activity.Home;
import com.app.cingle.domain.Bar;
import com.app.cingle.domain.BarEvent;
import com.app.cingle.domain.BarEventGroup;
import com.app.cingle.domain.entities.Event;
import com.app.cingle.enums.BarFilterType;
import com.app.cingle.enums.PlaceType;
import com.app.cingle.util.JsonHttpCallBack;
import com.app.cingle.util.TxListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton holding the place list, paging state and interest counters; its public
 * fields are overwritten from HTTP callbacks (the place lists on the main thread).
 */
public class BarServices {
    private static BarServices instance;
    /**
     * Set true before each page is parsed and false once any item is added, so it stays true for
     * an empty page or when parsing throws.
     */
    public boolean isEmpty = false;
    /**
     * Ordered rows: each bar is followed by its own events, and each standalone event is a single
     * row.
     */
    public List<BarEvent> barsEvents = new ArrayList<>();
    /**
     * One group per delivered item, each with the coordinates for its map marker.
     */
    public List<BarEventGroup> mapBarEvents = new ArrayList<>();
    public int total = 0;
    public int lastPage = 0;
    /**
     * Copied from the response and used to request the next page: currentPage 3 makes the next
     * non-reset call ask for page 4.
     */
    public int currentPage = 0;
    public boolean hasMorePages = true;
    public int numberInterestedBars = 0;
    /**
     * Replaced by an empty list at the start of each searchNumberInterestedBar call, then filled
     * when that call succeeds.
     */
    public ArrayList<String> sitesId;
    /**
     * These limits keep -1 until sites_virtual_cover answers.
     */
    public int maxWomen = -1;
    public int minWomen = -1;
    public int maxMen = -1;
    public int minMen = -1;
    public int maxGay = -1;
    /**
     * Only read through getDistance; nothing in this class changes it.
     */
    public int distance = 50;
    public static final String LOGIN = "LOGIN";
    public static final String FIRSTGOING = "FIRSTGOING";
    /**
     * Makes getDataConfigBars run only for the first page-1 response of this instance; reset()
     * gives a new instance, which loads it again.
     */
    private boolean isLoaded = false;
    /**
     * Per-type interest counts, filled by searchNumberInterestedByPlaceType and adjusted locally
     * by the add/remove methods.
     */
    int interestBarCount = 0;
    int interestDiscoCount = 0;
    int interestEventCount = 0;

    /**
     * Built lazily on the first call, and again after reset(), with default field values.
     */
    public static BarServices getInstance() {
        if (instance == null)
            instance = new BarServices();

        return instance;
    }

    /**
     * Callers still holding the old instance keep using it; only later getInstance calls see a
     * fresh one.
     */
    public static void reset() {
        BarServices.instance = null;
    }

    public void getBars(final String data, final String busqueda, BarFilterType barFilterType, String idUsuario, String area, final boolean reset, final Home activity, final TxListener txListener) {
        // Only busqueda is URI-encoded, so data must already be a query fragment such as
        // "a=1&b=2". idUsuario and area are appended as given.
        String query = "?item_order=distancia&asc_desc=asc&" + data + "&termino=" + Uri.encode(busqueda) + "&page=" + (reset ? "1" : (currentPage + 1)) + "&idusuario=" + idUsuario + "&filter=" + barFilterType.getValue();
        // area must be non-null. An empty string leaves the area parameter out.
        if(!area.isEmpty()){
            query = query + "&area=" + area;
        }
        HttpService.getJSON("list_places", query, new JsonHttpCallBack() {
            @Override
            public void onError(Exception ex) {
                // Both lists keep their previous contents on a request error.
                txListener.onError(ex);
            }

            @Override
            public void onSuccess(JSONObject jObject) {
                // The lists back the timeline's adapter, so they change on the main thread only.
                new Handler(Looper.getMainLooper()).post(() -> onPage(jObject));
            }

            private void onPage(JSONObject jObject) {
                try {
                    // The clear happens inside the response, so the old rows stay visible until
                    // the new page arrives.
                    if (reset) {
                        barsEvents.clear();
                        mapBarEvents.clear();
                    }
                    // optInt gives 0 for a missing key. getBoolean and getJSONArray throw instead,
                    // which sends control to the catch below.
                    total = jObject.optInt("total");
                    lastPage = jObject.optInt("lastPage");
                    currentPage = jObject.optInt("currentPage");
                    hasMorePages = jObject.getBoolean("hasMorePages");
                    JSONArray itemsDelivered = jObject.getJSONArray("items");

                    isEmpty = true;

                    for (int i = 0; i < itemsDelivered.length(); i++) {
                        BarEvent barEvent = new BarEvent();
                        BarEventGroup barEventGroup = new BarEventGroup();
                        // An item whose is_without_bar is "1" is a standalone event. Its group
                        // carries uniqueEvent, and the marker is placed from the event's own
                        // latitude and longitude.
                        if (itemsDelivered.getJSONObject(i).optString("is_without_bar").equals("1")) {
                            barEvent = getEvent(itemsDelivered, i);
                            barEventGroup.uniqueEvent = barEvent.getEvent();
                            barEventGroup.barsEvents.add(barEvent);
                            barEventGroup.cords = new LatLng(Double.valueOf(barEvent.getEvent().getLatitude()), Double.valueOf(barEvent.getEvent().getLongitude()));
                            barsEvents.add(barEvent);
                            mapBarEvents.add(barEventGroup);
                        } else {
                            // A bar item: the whole JSON object becomes the Bar, and the marker
                            // uses its "lat" and "long".
                            barEvent.setBar(new Bar(itemsDelivered.getJSONObject(i)));
                            barEventGroup.mainBar = barEvent.getBar();
                            barEventGroup.cords = new LatLng(barEventGroup.mainBar.getDouble("lat"), barEventGroup.mainBar.getDouble("long"));
                            barEvent.setBar(true);
                            barEventGroup.barsEvents.add(barEvent);
                            barsEvents.add(barEvent);
                            // A bar item needs an events array; if it is absent the exception
                            // stops the rest of the page, but rows already added remain.
                            JSONArray events = itemsDelivered.getJSONObject(i).getJSONArray("events");
                            for (int j = 0; j < events.length(); j++) {
                                // isAnkored becomes true only for a bar with at least one event.
                                barEventGroup.isAnkored = true;
                                barEvent = getEvent(events, j);
                                // Each event goes after its bar in both lists.
                                barsEvents.add(barEvent);
                                barEventGroup.barsEvents.add(barEvent);
                            }
                            mapBarEvents.add(barEventGroup);
                        }
                        isEmpty = false;
                    }

                    // Tested against the page number the server returned, not the reset flag. The
                    // side requests below run on their own callbacks.
                    if(currentPage == 1) {
                        // Gets the same txListener, so on a first page that listener is called by
                        // both this request and the page load.
                        searchNumberInterestedBar(data, idUsuario, "", txListener);
                        searchNumberInterestedByPlaceType(idUsuario, PlaceType.BARS);
                        searchNumberInterestedByPlaceType(idUsuario, PlaceType.DISCOS);
                        searchNumberInterestedByPlaceType(idUsuario, PlaceType.EVENTS);
                        if(!isLoaded) {
                            isLoaded = true;
                            getDataConfigBars();
                        }
                        // Runs only for an empty search term, and activity must then be non-null.
                        if (busqueda.equals("")) {
                            activity.verifyTopicsFirebase();
                        }
                    }
                } catch (Exception e) {
                    // Rows parsed before the failure stay in the lists even though isEmpty is set
                    // true.
                    isEmpty = true;
                    e.printStackTrace();
                }
                // Called after parse failures too, so callers tell success from failure by reading
                // isEmpty.
                txListener.onSuccess();
            }
        });
    }

    /**
     * Refreshes only the three per-type counters. There is no listener, and the values change
     * whenever each response arrives.
     */
    public void sincronizeInterestedPlaces(String idUsuario){
        searchNumberInterestedByPlaceType(idUsuario, PlaceType.BARS);
        searchNumberInterestedByPlaceType(idUsuario, PlaceType.DISCOS);
        searchNumberInterestedByPlaceType(idUsuario, PlaceType.EVENTS);
    }

    /**
     * The busqueda argument is not used in the request. On success numberInterestedBars is set to
     * the places count and sitesId to their site_id values.
     */
    public void searchNumberInterestedBar(String data, String idUsuario, String busqueda, final TxListener txListener) {

        sitesId = new ArrayList<>();
        HttpService.getJSON("user_sites_interested", "?" + data + "&idusuario=" + idUsuario, new JsonHttpCallBack() {
            @Override
            public void onError(Exception ex) {
                txListener.onError(ex);
            }
            @Override
            public void onSuccess(JSONObject jObject) {
                try {
                    JSONArray placesPreferred = jObject.getJSONArray("places");
                    setNumberInterestedBars(placesPreferred.length());
                    sitesId.clear();
                    for (int i = 0; i < placesPreferred.length(); i++) {
                        sitesId.add(placesPreferred.getJSONObject(i).getString("site_id"));
                    }
                } catch (Exception e) {
                    // Sets the same isEmpty flag as the place list.
                    isEmpty = true;
                    e.printStackTrace();
                }
                // The listener is told of success even when the response could not be parsed.
                txListener.onSuccess();
            }
        });
    }

    /**
     * Errors are ignored, so the matching counter keeps its previous value.
     */
    public void searchNumberInterestedByPlaceType(String idUsuario, final PlaceType placeType) {
        HttpService.getJSON("user_sites_interested", "?idusuario=" + idUsuario + "&place_type=" +  placeType.getValue() , new JsonHttpCallBack() {

            @Override
            public void onError(Exception ex) {

            }
            @Override
            public void onSuccess(JSONObject jObject) {
                try {
                    JSONArray placesPreferred = jObject.getJSONArray("places");
                    // Values 0, 1 and 2 choose the bar, disco and event counter. Any other value
                    // changes nothing.
                    switch (placeType.getValue()){
                        case 0://bar
                            setInterestBarCount(placesPreferred.length());
                            break;
                        case 1://disco
                            setInterestDiscoCount(placesPreferred.length());
                            break;
                        case 2://event
                            setInterestEventCount(placesPreferred.length());
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getDataConfigBars() {
        HttpService.getJSON("sites_virtual_cover", "", new JsonHttpCallBack() {

            @Override
            public void onError(Exception ex) {

            }

            @Override
            public void onSuccess(JSONObject jObject) {
                try {
                    // Keys are read in order, so if one is missing, the earlier limits are already
                    // updated and the later ones keep their old values.
                    maxWomen = jObject.getInt("maxWomen");
                    minWomen = jObject.getInt("minWomen");
                    maxMen = jObject.getInt("maxMen");
                    minMen = jObject.getInt("minMen");
                    maxGay = jObject.getInt("maxGay");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public int getNumberInterestedBars() {
        return numberInterestedBars;
    }

    public void setNumberInterestedBars(int numberInterestedBars) {
        this.numberInterestedBars = numberInterestedBars;
    }

    /**
     * Stores "YES" in the LOGIN preferences file; apply writes it to disk in the background.
     */
    public static void setFIRSTGOING(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOGIN, context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(FIRSTGOING, "YES");
        edit.apply();
    }

    public static String getFIRSTGOING(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOGIN, context.MODE_PRIVATE);
        return sharedPreferences.getString(FIRSTGOING, "");
    }

    /**
     * Returns true only while nothing is stored, and marks the flag on every call: the first call
     * ever returns true, later calls return false.
     */
    public static boolean isFirstGoing(Context context) {
        String first = getFIRSTGOING(context);
        boolean frstGoing = first.equals("");
        setFIRSTGOING(context);
        return frstGoing;
    }

    public int getMaxWomen() {
        return maxWomen;
    }

    public int getMinWomen() {
        return minWomen;
    }

    public int getMaxMen() {
        return maxMen;
    }

    public int getMinMen() {
        return minMen;
    }

    public int getMaxGay() {
        return maxGay;
    }

    public int getDistance() {
        return distance;
    }

    /**
     * Reads element index as a string and maps it to an Event with Gson. On a JSONException the
     * BarEvent comes back with no event set.
     */
    public BarEvent getEvent(JSONArray itemsDelivered, int index) {
        Gson gson = new Gson();
        BarEvent barEvent = new BarEvent();
        try {
            barEvent.setEvent(gson.fromJson(itemsDelivered.getString(index), Event.class));
            barEvent.setBar(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return barEvent;
    }

    public int getInterestBarCount() {
        return interestBarCount;
    }

    public void setInterestBarCount(int interestBarCount) {
        this.interestBarCount = interestBarCount;
    }

    public int getInterestDiscoCount() {
        return interestDiscoCount;
    }

    public void setInterestDiscoCount(int interestDiscoCount) {
        this.interestDiscoCount = interestDiscoCount;
    }

    public int getInterestEventCount() {
        return interestEventCount;
    }

    public void setInterestEventCount(int interestEventCount) {
        this.interestEventCount = interestEventCount;
    }

    /**
     * These add and remove methods change counts locally and have no lower bound; the next server
     * count overwrites them.
     */
    public void addInterestBarCount() {
        this.interestBarCount += 1;
    }

    public void addInterestDiscoCount() {
        this.interestDiscoCount += 1;
    }

    public void addInterestEventCount() {
        this.interestEventCount += 1;
    }

    public void removeInterestBarCount() {
        this.interestBarCount -= 1;
    }

    public void removeInterestDiscoCount() {
        this.interestDiscoCount -= 1;
    }

    public void removeInterestEventCount() {
        this.interestEventCount -= 1;
    }

}
