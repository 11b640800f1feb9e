/*
 * Binds a RecyclerView timeline that mixes bar rows, event rows and a loading row, and runs the
 * "interested" actions those rows offer. A tap goes through local checks before any HTTP post is
 * sent through HttpService: distance, the per-type counters held by the BarServices singleton, a
 * per-user list of recent interests kept as JSON in SharedPreferences, and a crowd/cover check.
 * Server replies are posted back to the UI thread. There the Bar or Event object inside barsEvents
 * is changed in place, the row is redrawn with notifyItemChanged, and the optional
 * interestedButtonListener is told. Shared state is the barsEvents list, the BarServices counters,
 * the "date_interested" preferences (timestamps per place type and user) and the "bars_buy"
 * preferences (cover timestamps per bar).
 */
package com.app.cingle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.cingle.R;
import com.app.cingle.activity.menu.RockstarPlan;
import com.app.cingle.domain.Bar;
import com.app.cingle.domain.BarEvent;
import com.app.cingle.domain.BarInterested;
import com.app.cingle.domain.User;
import com.app.cingle.domain.entities.Event;
import com.app.cingle.enums.PlaceType;
import com.app.cingle.presenters.interfaces.Event.BarEventListener;
import com.app.cingle.service.BarServices;
import com.app.cingle.service.HttpService;
import com.app.cingle.service.UserService;
import com.app.cingle.util.CircleBarView;
import com.app.cingle.util.ImageUtils;
import com.app.cingle.util.JsonArrayHttpCallBack;
import com.app.cingle.util.JsonHttpCallBack;
import com.app.cingle.util.OnInterestedButtonItemClickListener;
import com.app.cingle.util.ProgressDialogUtil;
import com.app.cingle.util.TxListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each entry of barsEvents is one adapter position. A null entry is shown as the loader, and other
 * entries are shown as a bar or an event according to isBar.
 */
public class BarEventTimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids produced by getItemViewType and matched in onCreateViewHolder; VIEW_PROG goes
     * to null entries, which act as the "loading more" row.
     */
    private final int VIEW_EVENT = 1;
    private final int VIEW_BAR = 2;
    private final int VIEW_PROG = 0;
    /**
     * Name of the preferences file for interest timestamps. Each of the three prefixes below is
     * joined with the current user's id, so every user and every place type gets its own JSON list
     * under its own key.
     */
    private final static String date_interested = "date_interested";
    private final static String bars_date_interested = "bar_date_interested_";
    private static final String disco_date_interested = "disco_date_interested_";
    private static final String event_date_interested = "event_date_interested_";

    /**
     * Separate preferences file mapping a bar id to the time, in milliseconds, when a cover was
     * paid for with a shot; read by userHasBuyCover and written by saveInCacheBarCover.
     */
    private static final String buy_bar = "bars_buy";
    /**
     * Length of the window, in whole hours, during which a stored interest counts against the cap.
     * It is also added to the oldest entry to work out how long the user must wait.
     */
    private static final int AMOUNT_HOURS_INTERESTED = 4;

    /**
     * Singleton holding per-type interest counters, a total count and the crowd thresholds used by
     * verifyManyPeople; counter changes made here are visible to anything else using the same
     * instance.
     */
    BarServices barServices;
    BarEventListener barEventListener;
    /**
     * Kept by reference from the constructor; callbacks modify the Bar and Event objects inside it
     * and then redraw the affected rows.
     */
    List<BarEvent> barsEvents;
    Activity context;
    /**
     * User read once in the constructor; removeShotOfBuyCover writes the new shots value straight
     * into this object.
     */
    User user;
    /**
     * Switched on only by setDefaultCoords, together with the two coordinate fields below.
     */
    private boolean tooFarEnabled = false;
    private float latitude, longitude;
    /**
     * Caps on how many places of one type may be marked inside the window: 5 normally and 10 when
     * UserService.getVip is true for this context.
     */
    private static final int AMOUNT_INTERESTED_BAR = 5;
    private static final int AMOUNT_INTERESTED_BAR_VIP = 10;
    /**
     * Optional hook fired after every local interest change so the host screen can refresh; every
     * use checks it for null first.
     */
    OnInterestedButtonItemClickListener interestedButtonListener;

    /**
     * Reads the current user and the BarServices instance once. Later edits to the caller's list
     * only show after a notify call on this adapter.
     */
    public BarEventTimelineAdapter(Activity context, List<BarEvent> barsEvents, BarEventListener barEventListener) {
        this.context = context;
        this.barsEvents = barsEvents;
        this.barEventListener = barEventListener;
        user = UserService.getCurrentUser(context);
        barServices =  BarServices.getInstance();
    }

    /**
     * May be set or replaced at any time; later callbacks read the field at the moment they fire.
     */
    public void setInterestedButtonListener(OnInterestedButtonItemClickListener interestedButtonListener){
        this.interestedButtonListener = interestedButtonListener;
    }

    /**
     * Inflates one of three layouts by view type; any type other than event or bar, VIEW_PROG
     * included, gets the progress loader.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        if(viewType == VIEW_EVENT){
            View viewHome = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_event_timeline, viewGroup, false);
            holder = new EventViewHolder(viewHome);
        }else if(viewType == VIEW_BAR){
            View viewHome = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_home_timeline, viewGroup, false);
            holder = new BarViewHolder(viewHome);
        }
        else{
            View loader = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progress_item, viewGroup, false);
            holder = new ProgressViewHolder(loader);
        }
        return holder;
    }

    /**
     * A null entry marks the loader row; otherwise the entry's isBar flag chooses between the bar
     * and event layouts.
     */
    @Override
    public int getItemViewType(int position) {
        if (barsEvents.get(position) != null) {
            return barsEvents.get(position).isBar() ? VIEW_BAR : VIEW_EVENT;
        }
        return VIEW_PROG;
    }

    /**
     * Skips binding when the list is null or the position is past its end, and dispatches on the
     * holder's class rather than on the view type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(barsEvents != null && position < barsEvents.size()) {
            if(viewHolder instanceof EventViewHolder){
                insertAdapterEvent(viewHolder, barsEvents.get(position).getEvent(), position);
            }else if(viewHolder instanceof  BarViewHolder){
                insertAdapterBar((BarViewHolder)viewHolder, barsEvents.get(position).getBar(), position);
            }else{
                ProgressViewHolder p = (ProgressViewHolder) viewHolder;
                // Tints the indeterminate spinner red with SRC_IN so the drawable takes the colour
                // but keeps its shape.
                p.progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.red_color), PorterDuff.Mode.SRC_IN);
                p.progressBar.setIndeterminate(true);
            }
        }
    }

    /**
     * Stores a fallback position and turns tooFarEnabled on; nothing else in this adapter writes
     * these fields.
     */
    public void setDefaultCoords(float latitude, float longitude) {
        tooFarEnabled = true;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Fills an event row with its image, name, day and month, and sets the interest buttons. It
     * then rebuilds the attendee avatars and adds a trailing ". . ." label when not every attendee
     * is shown. Click listeners are set again on every bind because holders are recycled between
     * rows.
     */
    public void insertAdapterEvent(final RecyclerView.ViewHolder viewHolder, final Event event, final int position) {
        Uri uri = Uri.parse(ImageUtils.getMediumImage(event.getPicture()));
        final EventViewHolder holder = (EventViewHolder) viewHolder;
        holder.imageLogo.setImageURI(uri);
        holder.placeName.setText(event.getName().toUpperCase());
        holder.monthDay.setText(event.getDay());
        holder.monthName.setText(event.getMonth().toUpperCase());

        // The VIP tag is always hidden on event rows, whatever the event data says.
        holder.vip.setVisibility(View.GONE);

        // Already interested: the "interested" button is shown and the "interest" button hidden.
        // INVISIBLE keeps its space so the row layout does not shift.
        if(event.isInterested()){
            holder.interestedButton.setVisibility(View.VISIBLE);
            holder.interestButton.setVisibility(View.INVISIBLE);
            // Users whose "sexo" is "F" get the alternate label; for everyone else the text is
            // left as it is in the holder.
            if(user.optString("sexo").equals("F")){
                holder.interestedButton.setText(this.context.getResources().getString(R.string.event_interested_girl));
            }

            // The detail call reads event.isInterested() when the image is tapped, not when the
            // row is bound, so it reflects any later change to the event object.
            if(barEventListener != null) {
                holder.imageLogo.setOnClickListener(view -> {
                    barEventListener.showEventDetail(event.getId(),
                            user.optString("id"),
                            user.optString("gender_look_for"),
                            event.isInterested(),
                            event.getPlace_type());
                });
            }

            holder.interestedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks BarServices to sync interested places for this user before the removal
                    // request is sent.
                    BarServices.getInstance().sincronizeInterestedPlaces(user.optString("id"));
                    // On success the entry at the bound position is set to not interested and
                    // redrawn, which rebinds the row into the branch below. Errors are ignored
                    // here; uninterestedEvent already hides the progress dialog.
                    uninterestedEvent(user.optString("id"), event.getId(), new TxListener() {
                        @Override
                        public void onSuccess() {
                            try {
                                barsEvents.get(position).getEvent().setInterested(false);
                                notifyItemChanged(position, barsEvents.get(position).getEvent());

                                if(interestedButtonListener != null){
                                    interestedButtonListener.onInterestedClicked();
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                }
            });
        }else{
            // Not interested yet. Both listeners are only set when barEventListener exists,
            // because every outcome of the interest tap calls registerOnEvent on it.
            holder.interestedButton.setVisibility(View.INVISIBLE);
            holder.interestButton.setVisibility(View.VISIBLE);
            if(barEventListener != null) {
                holder.imageLogo.setOnClickListener(view -> {
                    barEventListener.showEventDetail(event.getId(),
                            user.optString("id"),
                            user.optString("gender_look_for"),
                            event.isInterested(),
                            event.getPlace_type());
                });

                holder.interestButton.setOnClickListener(view -> {

                    // Finds the timeline bar row whose id equals the event's site id. The loop
                    // does not break, so the last match wins. When the site is not in the list,
                    // bar stays null and barPosition stays 0.
                    Bar bar = null;
                    int barPosition = 0;

                    BarServices.getInstance().sincronizeInterestedPlaces(user.optString("id"));

                    // Events tied to a site go through that site's distance, cap and crowd rules;
                    // events without a site only get the distance check further down.
                    if (!event.getIsWithoutBar()) {

                        for (int i = 0; i < barsEvents.size(); i++) {

                            try {
                                if (barsEvents.get(i).isBar()) {
                                    if (barsEvents.get(i).getBar().getString("id").equals(event.getSiteId())) {
                                        bar = barsEvents.get(i).getBar();
                                        barPosition = i;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Example: a bar with distancia "600000" and a non-VIP user shows the
                        // too-far dialog and stops. A bar with a non-numeric distancia makes
                        // Double.valueOf throw out of the click handler.
                        if (bar != null && Double.valueOf(bar.optString("distancia")) > 500000 && !UserService.getVip(this.context)) {
                            ProgressDialogUtil.showDialogTooFarAway(this.context);
                            return;
                        }

                        // Starts true so that when the site's bar row is not found, the server
                        // call below is skipped and the event is only marked locally.
                        boolean manyPeople = true;


                        if (bar != null) {
                            manyPeople = verifyManyPeople(bar, barPosition, true, PlaceType.getPlaceType(event.getPlace_type()));
                        }

                        //validar n de selecionados por vez
                        int validate = validateBarDateIntereseted(event.getSiteId(), PlaceType.getPlaceType(event.getPlace_type()));
                        // The validate value computed above is -1 when the site may be added to
                        // the window list; any value of zero or more means the cap is full and
                        // gives the hours left to wait.
                        int amountMaxInterested = UserService.getVip(this.context) ? AMOUNT_INTERESTED_BAR_VIP : AMOUNT_INTERESTED_BAR;

                        // place_type "0", "1" and "2" read the bar, disco and event counters; any
                        // other value leaves 0, so the cap check below cannot block it.
                        int interestCount = 0;

                        switch (event.getPlace_type()) {
                            case "0":
                                interestCount = barServices.getInterestBarCount();
                                break;
                            case "1":
                                interestCount = barServices.getInterestDiscoCount();
                                break;
                            case "2":
                                interestCount = barServices.getInterestEventCount();
                                break;
                        }

                        // All four conditions must hold to register at the site. Example: a
                        // non-VIP user with 5 bar interests has interestCount 5, which is not
                        // below 5, so the else branch runs and the event is only marked locally.
                        if (validate < 0 && barServices != null && interestCount < amountMaxInterested && !manyPeople) {
                            interestedBar(user.optString("id"),
                                    event.getSiteId(),
                                    user.getSex(),
                                    bar, new TxListener() {
                                        @Override
                                        public void onSuccess() {

                                            try {

                                                // Here the type counter is raised only after the
                                                // server accepts, unlike the bar row tap, which
                                                // raises it before sending.
                                                switch (event.getPlace_type()) {
                                                    case "0":
                                                        barServices.addInterestBarCount();
                                                        break;
                                                    case "1":
                                                        barServices.addInterestDiscoCount();
                                                        break;
                                                    case "2":
                                                        barServices.addInterestEventCount();
                                                        break;
                                                }

                                                if (barServices != null) {
                                                    // numberInterestedBars is a single total across all
                                                    // place types, raised alongside the per-type
                                                    // counter.
                                                    barServices.setNumberInterestedBars(barServices.getNumberInterestedBars() + 1);
                                                }

                                                /** atualiza na timeiline da home **/
                                                for (int i = 0; i < barsEvents.size(); i++) {
                                                    // Every bar row with the site's id is marked
                                                    // interested and redrawn. The site is written to the
                                                    // window cache only when it is not already there, so
                                                    // an earlier entry keeps its original timestamp and
                                                    // window.
                                                    if (barsEvents.get(i).isBar()) {
                                                        if (barsEvents.get(i).getBar().getString("id").equals(event.getSiteId())) {
                                                            barsEvents.get(i).getBar().put("interested", true);
                                                            notifyItemChanged(i, barsEvents.get(i).getBar());

                                                            boolean reSaveInCache = true;
                                                            for (BarInterested barInterested : getBarsInterested(PlaceType.getPlaceType(event.getPlace_type()))) {
                                                                if (barInterested.getId().equals(event.getSiteId())) {
                                                                    reSaveInCache = false;
                                                                    break;
                                                                }
                                                            }

                                                            if (reSaveInCache) {
                                                                saveInCacheBarDateInterested(event.getSiteId(), false, null, PlaceType.getPlaceType(event.getPlace_type()));
                                                            }
                                                        }
                                                    }
                                                }

                                                // The event itself is marked and reported through
                                                // registerOnEvent, after the bar rows.
                                                event.setInterested(true);
                                                notifyItemChanged(position, event);
                                                barEventListener.registerOnEvent(event.getId(), event.isInterested());

                                                if (interestedButtonListener != null) {
                                                    interestedButtonListener.onInterestedClicked();
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        @Override
                                        public void onError(Exception e) {

                                        }
                                    });
                        } else {
                            // Blocked by the window, the cap or the crowd check: no request is
                            // sent for the site, but the event is still marked and reported.
                            event.setInterested(true);
                            notifyItemChanged(position, event);
                            barEventListener.registerOnEvent(event.getId(), event.isInterested());

                            if (interestedButtonListener != null) {
                                interestedButtonListener.onInterestedClicked();
                            }
                        }

                    } else {

                        // Events without a site use their own distance string with the same 500000
                        // limit, and VIP users bypass it.
                        if (Double.valueOf(event.getDistance()) > 500000 && !UserService.getVip(this.context)) {
                            ProgressDialogUtil.showDialogTooFarAway(this.context);
                            return;
                        }

                        event.setInterested(true);
                        notifyItemChanged(position, event);
                        barEventListener.registerOnEvent(event.getId(), event.isInterested());

                        if (interestedButtonListener != null) {
                            interestedButtonListener.onInterestedClicked();
                        }
                    }
                });
            }
        }

        // Avatars are rebuilt on every bind; the old children are cleared first because a recycled
        // holder still has the previous row's views.
        if(event.getPeopleDisplay().size() > 0){
            holder.peopleLayout.setVisibility(View.VISIBLE);
            if(holder.peopleLayout.getChildCount() > 0) {
                holder.peopleLayout.removeAllViews();
            }

            for (int i = 0, t = event.getPeopleDisplay().size(); i < t; i++) {
                LinearLayout llay= (LinearLayout)  LayoutInflater.from(context).inflate(R.layout.item_profile_event_assistant, null);

                SimpleDraweeView imageUserAsssist = (SimpleDraweeView) llay.findViewById(R.id.item_profile_event_user_assist_picture);
                imageUserAsssist.setImageURI(Uri.parse(event.getPeopleDisplay().get(i).getPicture()));
                holder.peopleLayout.addView(llay);
            }
        }else{
            if(holder.peopleLayout.getChildCount() > 0) {
                holder.peopleLayout.removeAllViews();
            }
        }

        // peopleCount must be a numeric string; anything else throws NumberFormatException out of
        // the bind. The label is appended after the avatars, or alone when the list is empty.
        if(Integer.parseInt(event.getPeopleCount()) > event.getPeopleDisplay().size()){
            float density = context.getResources().getDisplayMetrics().density;

            TextView sampleLabel = new TextView(context);
            // dp to px rounded to nearest: at density 2.0 the height is 26*2+0.5 = 52.5, giving 52
            // px, the width is 29*2+0.5 = 58.5, giving 58 px, and the 2 dp margin is 4.5, giving 4
            // px.
            int dimensionInPx = (int) ((26* density)+ 0.5f);
            sampleLabel.setWidth((int) ((29 * density)+ 0.5f));
            sampleLabel.setText(". . .");
            sampleLabel.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            sampleLabel.setTextColor(context.getResources().getColor(R.color.color_white_light));
            sampleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            // The LinearLayout params are built from these, copying only width and height, so the
            // label sits correctly in the LinearLayout holding the avatars.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(dimensionInPx, RecyclerView.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams linear = new LinearLayout.LayoutParams(layoutParams);
            dimensionInPx = (int) ((2 * density)+ 0.5f);
            linear.setMargins(dimensionInPx,0,0,dimensionInPx);

            sampleLabel.setLayoutParams(linear);
            sampleLabel.setTypeface(null, Typeface.BOLD);

            holder.peopleLayout.addView(sampleLabel);
        }
    }

    /**
     * Changes only the first event entry with this id, then redraws the whole list. The listener
     * fires only when a match was found.
     */
    public void setEventInterestedAndRefresh(String eventId, Boolean interested){
        for(BarEvent barEvent : barsEvents){
            if(!barEvent.isBar() && barEvent.getEvent().getId().equals(eventId)){
                barEvent.getEvent().setInterested(interested);
                notifyDataSetChanged();

                if(interestedButtonListener != null){
                    interestedButtonListener.onInterestedClicked();
                }

                break;
            }
        }
    }

    /**
     * Matches on optString("id"), so a bar without an id never matches. A failing put is ignored,
     * but the refresh and the listener still run.
     */
    public void setBarInterestedAndRefresh(String barId, Boolean interested){
        for(BarEvent barEvent : barsEvents){
            if(barEvent.isBar() && barEvent.getBar().optString("id").equals(barId)){
                try {
                    barEvent.getBar().put("interested", interested.booleanValue());
                }catch(Exception e){
                }
                notifyDataSetChanged();

                if(interestedButtonListener != null){
                    interestedButtonListener.onInterestedClicked();
                }

                break;
            }
        }
    }

    /**
     * Fills a bar row with its name, city, distance and logo, and a count picked by the user's sex
     * code, then sets the interested or not-interested buttons. Every step is inside one try whose
     * catch does nothing, so a failure such as a non-numeric count stops the bind part way through
     * and leaves the earlier views as set.
     */
    public void insertAdapterBar(final BarViewHolder holder, final Bar bar, final int position){
        try {

            holder.barName.setText(bar.getShortName());
            // reset runs before the styling below because it clears backrectangle to transparent,
            // which the red background then overwrites.
            holder.reset();
            holder.barLocalitation.setText(bar.optString("ciudad"));
            holder.geoCount.setText(bar.getDistance());
            Uri uri = Uri.parse(ImageUtils.getMediumImage(bar.optString("logo")));
            holder.imageLogo.setImageURI(uri);

            holder.barName.setTextColor(context.getResources().getColor(R.color.activity_main_textview_color_white));
            holder.geoBackground.setBackgroundResource(R.drawable.rounded_corner_red);
            holder.barName.setTextColor(context.getResources().getColor(R.color.activity_main_textview_color_white));
            holder.backrectangle.setBackgroundResource(R.drawable.rectangle_rounded_red);

            // The detail call passes the "interested" value as read when the image is tapped.
            if(barEventListener != null) {
                holder.imageLogo.setOnClickListener(view -> {
                    barEventListener.showBarDetail(bar.optString("id"),
                            user.optString("id"),
                            bar.optString("nombre"),
                            bar.optString("logo"),
                            bar.optString("distancia"),
                            Boolean.parseBoolean(bar.optString("interested")),
                            bar.optString("place_type"));
                });
            }

            // Keeps the parsed count so the interested branch can show the count circle only when
            // it is above zero.
            int number = 0;

            // Sex code 2 shows men_count, 3 gay_count, 4 lesbian_count, and any other code
            // women_count. Listing default before cases 3 and 4 does not change which case
            // matches.
            switch (user.getSex()) {
                case 2:
                    number = Integer.parseInt(bar.optString("men_count"));
                    holder.personCount.setText(bar.optString("men_count"));
                    holder.personSex.setText(context.getResources().getString(R.string.activity_preferences_string_gender_male).toUpperCase());
                    break;
                default:
                    number = Integer.parseInt(bar.optString("women_count"));
                    holder.personCount.setText(bar.optString("women_count"));
                    holder.personSex.setText(context.getResources().getString(R.string.activity_preferences_string_gender_female).toUpperCase());
                    break;
                case 3:
                    number = Integer.parseInt(bar.optString("gay_count"));
                    holder.personCount.setText(bar.optString("gay_count"));
                    holder.personSex.setText(context.getResources().getString(R.string.activity_preferences_string_gender_male).toUpperCase());
                    break;
                case 4:
                    number = Integer.parseInt(bar.optString("lesbian_count"));
                    holder.personCount.setText(bar.optString("lesbian_count"));
                    holder.personSex.setText(context.getResources().getString(R.string.activity_preferences_string_gender_female).toUpperCase());
                    break;
            }

            // optString turns a stored boolean into "true" or "false", so parseBoolean works
            // whether "interested" was stored as a boolean or as a string.
            if(Boolean.parseBoolean(bar.optString("interested"))){
                holder.frameGoingB.setVisibility(View.VISIBLE);
                if (user.optString("sexo").equals("F")) {
                    holder.frameGoingB.setText(context.getResources().getString(R.string.event_interested_girl));
                }
                holder.frameGoingBInteresed.setVisibility(View.GONE);

                // Tapping the "going" button withdraws interest; the row is redrawn only after the
                // server answers.
                holder.frameGoingB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uninterested(user.optString("id"), bar.optString("id"), new TxListener() {
                            @Override
                            public void onSuccess() {

                                // The type counter is lowered when the removal succeeds, undoing
                                // the increment made when interest was added.
                                switch (bar.optString("place_type")) {
                                    case "0":
                                        barServices.removeInterestBarCount();
                                        break;
                                    case "1":
                                        barServices.removeInterestDiscoCount();
                                        break;
                                    case "2":
                                        barServices.removeInterestEventCount();
                                        break;
                                }

                                try {
                                    if (barServices != null) {
                                        barServices.setNumberInterestedBars(barServices.getNumberInterestedBars() - 1);
                                    }
                                    // Uses the position captured at bind time, so it relies on the
                                    // row still being at that index when the reply arrives.
                                    barsEvents.get(position).getBar().put("interested", false);
                                    notifyItemChanged(position, barsEvents.get(position).getBar());

                                    if (interestedButtonListener != null) {
                                        interestedButtonListener.onInterestedClicked();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        }, PlaceType.getPlaceType(bar.optString("place_type")));
                    }
                });

                // The count circle is visible only when the shown count is above zero, and only
                // while interested.
                if (number > 0){
                    holder.frameCircle.setVisibility(View.VISIBLE);
                }else{
                    holder.frameCircle.setVisibility(View.INVISIBLE);
                }
            }else{
                // Not interested: both buttons are set to GONE, and the tap handler below is still
                // attached to frameGoingBInteresed.
                holder.frameGoingB.setVisibility(View.GONE);
                holder.frameGoingBInteresed.setVisibility(View.GONE);
                holder.frameGoingBInteresed.setVisibility(View.GONE);

                // Flow on tap: distance or VIP gate, then the time-window check, then the per-type
                // cap. After that the counter is raised and verifyManyPeople sends the request.
                holder.frameGoingBInteresed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: distancia "499999" passes for anyone; "500000" or more passes
                        // only for VIP users.
                        if(Double.valueOf(bar.optString("distancia")) < 500000 || UserService.getVip(BarEventTimelineAdapter.this.context)) {
                            int validate = validateBarDateIntereseted(bar.optString("id"), PlaceType.getPlaceType(bar.optString("place_type")));
                            if (validate < 0) {
                                int amountMaxInterested = UserService.getVip(context) ? AMOUNT_INTERESTED_BAR_VIP : AMOUNT_INTERESTED_BAR;
                                int interestCount = 0;

                                switch (bar.optString("place_type")) {
                                    case "0":
                                        interestCount = barServices.getInterestBarCount();
                                        break;
                                    case "1":
                                        interestCount = barServices.getInterestDiscoCount();
                                        break;
                                    case "2":
                                        interestCount = barServices.getInterestEventCount();
                                        break;
                                }

                                // Cap reached: with 5 bar interests and no VIP, 5 >= 5 shows the
                                // max-interested dialog and nothing is sent.
                                if (barServices != null && interestCount >= amountMaxInterested) {
                                    ProgressDialogUtil.showDialogMaxInterested(context);
                                } else {
                                    // The counter is raised here, before the request is sent.
                                    // verifyManyPeople is called with verifyOnly false, so it
                                    // always goes on to send the interest.
                                    switch (bar.optString("place_type")) {
                                        case "0":
                                            barServices.addInterestBarCount();
                                            break;
                                        case "1":
                                            barServices.addInterestDiscoCount();
                                            break;
                                        case "2":
                                            barServices.addInterestEventCount();
                                            break;
                                    }

                                    verifyManyPeople(bar, position, false, PlaceType.getPlaceType(bar.optString("place_type")));
                                }
                            } else {
                                // At this point validate holds the hours left; the dialog gets one
                                // more, so 3 becomes 4.
                                ProgressDialogUtil.showDialogManySelections(context, validate + 1);
                            }
                        }else{
                            ProgressDialogUtil.showDialogTooFarAway(context);
                        }
                    }
                });

                // Plain look for places the user has not marked: no geo background, a
                // white-cornered rectangle and no count circle.
                holder.geoBackground.setBackgroundResource(R.color.transparent);
                holder.backrectangle.setBackgroundResource(R.drawable.rectangle_corner_white);
                holder.frameCircle.setVisibility(View.INVISIBLE);
            }

            holder.barName.setTextColor(context.getResources().getColor(R.color.color_white_transparent_timeline));
            holder.barLocalitation.setTextColor(context.getResources().getColor(R.color.color_white_transparent_timeline));
            // The circle view takes the count from the text set above; if the switch threw, this
            // line is never reached.
            holder.circleBarView.noPerson = Float.parseFloat(holder.personCount.getText().toString());
        }catch (Exception e){
        }
    }

    /**
     * Returns true only when the place is beyond the BarServices radius, its count for the user's
     * sex code reaches the maximum threshold, the share test passes for codes 1 and 2, and
     * userHasBuyCover is true. With verifyOnly false it also sends the interest afterwards.
     */
    public boolean verifyManyPeople(Bar bar, int position, boolean verifyOnly, PlaceType placeType){
        // The radius is compared directly with the bar's "distancia" value, with no unit
        // conversion.
        int radius = BarServices.getInstance().getDistance();
        boolean manyPeople = false;
        try {
            int men = bar.getInt("men_count");
            int women = bar.getInt("women_count");
            int total = men + women;
            double distance = bar.optDouble("distancia");
            int gLookFor = user.getSex();
            int p = 0;
            int minPercent = 0;
            float count = 0;

            // Code 1 counts men and 2 counts women, each with a maximum and a minimum-share
            // threshold. Codes 3 and 4 count their own field and both use getMaxGay, leaving
            // minPercent at 0. Any other code keeps count and p at 0.
            switch (gLookFor) {
                case 1:
                    count = men;

                    p = BarServices.getInstance().getMaxMen();
                    minPercent = BarServices.getInstance().getMinMen();
                    break;
                case 2:
                    count = women;

                    p = BarServices.getInstance().getMaxWomen();
                    minPercent = BarServices.getInstance().getMinWomen();
                    break;
                case 3:
                    count = bar.getInt("gay_count");

                    p = BarServices.getInstance().getMaxGay();
                    break;
                case 4:
                    count = bar.getInt("lesbian_count");
                    p = BarServices.getInstance().getMaxGay();
                    break;
            }

            // Example: 30 men and 10 women with code 1 gives 30/40*100 = 75. If both counts are 0
            // the division is 0.0/0, which is NaN, so the percent >= minPercent test fails.
            double percent = ((double) count / total) * 100;

            // Only codes 1 and 2 also need the share of the total to reach minPercent.
            if (user.getSex() == 1 || user.getSex() == 2) {
                if(distance > radius && count >= p && percent >= minPercent) {
                    manyPeople = userHasBuyCover(bar);
                }
            } else {
                if(distance > radius && count >= p) {
                    manyPeople = userHasBuyCover(bar);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }


        // The request is sent whatever manyPeople came out as; the boolean is only returned to the
        // caller.
        if(!verifyOnly){
            interestBarWithAction(bar, position, placeType);
        }

        return manyPeople;
    }

    /**
     * Sends the interest for a bar row. On success it raises the total, marks and redraws the row
     * at position, tells the listener and adds the bar to the window cache if it is missing.
     * Errors are ignored; the progress dialog is hidden by interestedBar.
     */
    public void interestBarWithAction(final Bar bar, final int position, PlaceType placeType){
        interestedBar(user.optString("id"),
                bar.optString("id"),
                user.getSex(),
                bar, new TxListener() {
                    @Override
                    public void onSuccess() {

                        try {

                            if (barServices != null) {
                                barServices.setNumberInterestedBars(barServices.getNumberInterestedBars() + 1);
                            }

                            // Depends on barsEvents still holding this bar at position; otherwise
                            // the exception is caught and printed, and the cache step is skipped.
                            barsEvents.get(position).getBar().put("interested", true);
                            notifyItemChanged(position, barsEvents.get(position).getBar());

                            if (interestedButtonListener != null) {
                                interestedButtonListener.onInterestedClicked();
                            }

                            boolean reSaveInCache = true;
                            // Checks the cache for this bar id so that a second interest inside
                            // the window does not add a duplicate entry or reset its time.
                            for (BarInterested barInterested : getBarsInterested(placeType)) {
                                if (barInterested.getId().equals(bar.optString("id"))) {
                                    reSaveInCache = false;
                                    break;
                                }
                            }

                            if (reSaveInCache) {
                                saveInCacheBarDateInterested(bar.optString("id"), false, null, placeType);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
    }

    /**
     * Returns -1 when the place may be added: the list is empty, the place is already in the
     * window, or fewer than the cap are in the window. Otherwise it returns the hours until the
     * oldest entry in the window expires, which is zero or more. It also writes back the list when
     * expired entries were found.
     */
    public int validateBarDateIntereseted(String barId, PlaceType placeType){

        ArrayList<BarInterested> barsInterested = getBarsInterested(placeType);
        ArrayList<BarInterested> newListBars = new ArrayList<>();

        boolean removeOldBar = false;
        boolean exist = true;
        long timeToExceed = Long.MAX_VALUE;
        int amountSelected = 0;

        // With nothing stored, exist stays true and amountSelected stays 0, so the result is -1.
        if (barsInterested.size() > 0) {

            exist = false;

            for (BarInterested barInterested : barsInterested) {
                long time = barInterested.getDateRegister();
                // Entries whose elapsed hours, truncated, are 4 or fewer stay in the window. For
                // example, 4 h 59 min gives 4 and is kept, while 5 h 0 min gives 5 and is dropped.
                if (getAmountHoursDiff(time, false) <= AMOUNT_HOURS_INTERESTED) {

                    if (time < timeToExceed) {
                        timeToExceed = time;
                    }

                    if (barInterested.getId().equals(barId)) {
                        exist = true;
                    }

                    amountSelected++;
                    newListBars.add(barInterested);
                } else {
                    removeOldBar = true;
                }
            }
        }

        // Expired entries are dropped by overwriting the stored list with the ones still inside
        // the window.
        if(removeOldBar){
            saveInCacheBarDateInterested("", true, newListBars, placeType);
        }

        int maxBars = UserService.getVip(this.context) ? AMOUNT_INTERESTED_BAR_VIP : AMOUNT_INTERESTED_BAR;
        // Example: the oldest of 5 entries was saved 1 h ago, so the diff is now minus (saved + 4
        // h), which is -3 h, and the method returns 3. With under an hour left the truncated diff
        // is 0, so it returns 0, which callers still treat as blocked.
        if(!exist && amountSelected >= maxBars){
            int amountHoursDiff = getAmountHoursDiff(timeToExceed, true);
            return amountHoursDiff * -1;
        }

        return -1;
    }

    /**
     * Rewrites the stored list for the type, keeping only entries that are still inside the
     * window; the given bar id plays no part in the filter.
     */
    private void removeOldBars(String barId, PlaceType placeType){

        ArrayList<BarInterested> barsInterested = getBarsInterested(placeType);
        ArrayList<BarInterested> newListBars = new ArrayList<>();

        for (BarInterested barInterested : barsInterested) {
            long time = barInterested.getDateRegister();
            if (getAmountHoursDiff(time, false) <= AMOUNT_HOURS_INTERESTED) {
                newListBars.add(barInterested);
            }
        }

        if(barsInterested != newListBars) {
            saveInCacheBarDateInterested("", true, newListBars, placeType);
        }
    }

    /**
     * Whole hours from time to now, truncated toward zero by toHours. With addTime true the window
     * length is added to time first, so an entry still inside the window gives zero or a negative
     * number.
     */
    public static int getAmountHoursDiff(long time, boolean addTime){
        Calendar calendarSaved = Calendar.getInstance();
        calendarSaved.setTimeInMillis(time);

        if(addTime){
            calendarSaved.add(Calendar.HOUR, AMOUNT_HOURS_INTERESTED);
        }

        Calendar calendarNow = Calendar.getInstance();
        long diff = calendarNow.getTimeInMillis() - calendarSaved.getTimeInMillis();

        return (int) TimeUnit.MILLISECONDS.toHours(diff);
    }

    /**
     * Appends barId with the current time to the stored list of the type, or replaces the whole
     * list with overrideBars when overrideAllBars is true and overrideBars is not null. It does
     * not check for duplicates; callers check getBarsInterested first.
     */
    public void saveInCacheBarDateInterested(String barId, boolean overrideAllBars, ArrayList<BarInterested> overrideBars, PlaceType placeType){
        SharedPreferences dateInterested = context.getSharedPreferences(date_interested, Context.MODE_PRIVATE);
        SharedPreferences.Editor dateInterestedEditor = dateInterested.edit();

        Calendar calendar = Calendar.getInstance();

        ArrayList<BarInterested> barsInterested = getBarsInterested(placeType);

        if(barsInterested == null){
            barsInterested = new ArrayList<>();
        }

        // With overrideAllBars true but overrideBars null, the method falls through to appending
        // barId.
        if(overrideAllBars && overrideBars != null){
            barsInterested = overrideBars;
        }else {
            barsInterested.add(new BarInterested(barId, calendar.getTimeInMillis()));
        }

        Gson gson = new Gson();
        String jsonText = gson.toJson(barsInterested);
        // The key uses the current user's id read again here, not the user field, so it matches
        // whatever getBarsInterested reads.
        String userID = UserService.getCurrentUser(context).optString("id");

        switch (placeType) {
            case BARS:
                dateInterestedEditor.putString(bars_date_interested + userID, jsonText);
                break;
            case DISCOS:
                dateInterestedEditor.putString(disco_date_interested + userID, jsonText);
                break;
            case EVENTS:
                dateInterestedEditor.putString(event_date_interested + userID, jsonText);
                break;
        }

        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new value for the next read.
        dateInterestedEditor.apply();
    }

    /**
     * Reads the JSON list for the current user and this place type and parses it with Gson through
     * a TypeToken for ArrayList of BarInterested.
     */
    public ArrayList<BarInterested> getBarsInterested(PlaceType placeType){
        SharedPreferences dateInterested = context.getSharedPreferences(date_interested, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = "";
        Type listType = new TypeToken<ArrayList<BarInterested>>(){}.getType();
        String userID = UserService.getCurrentUser(context).optString("id");

        switch (placeType) {
            case BARS:
                json = dateInterested.getString(bars_date_interested + userID, "");
                break;
            case DISCOS:
                json = dateInterested.getString(disco_date_interested + userID, "");
                break;
            case EVENTS:
                json = dateInterested.getString(event_date_interested + userID, "");
                break;
            default:
                // Any place type other than the three shown throws, and
                // saveInCacheBarDateInterested also fails, because it calls this method first.
                throw new IllegalStateException("Unexpected value: " + placeType);
        }

        ArrayList<BarInterested> barsInterested = gson.fromJson(json, listType);

        // A null parse result becomes an empty list, so callers can iterate without a null check.
        return barsInterested == null ? new ArrayList<>() : barsInterested;
    }

    /**
     * Returns true when no cover time is stored for the bar, or when the stored time is two or
     * more whole days old. It returns false only within two days of saveInCacheBarCover.
     */
    public boolean userHasBuyCover(Bar bar){
        SharedPreferences barsBuy = context.getSharedPreferences(buy_bar, Context.MODE_PRIVATE);
        long timeSavedCover = barsBuy.getLong(bar.optString("id"), 0);
        boolean boughtCover = false;
        if(timeSavedCover > 0){
            Calendar calendarSaved = Calendar.getInstance();
            calendarSaved.setTimeInMillis(timeSavedCover);


            Calendar calendarNow = Calendar.getInstance();
            long diff = calendarNow.getTimeInMillis() - calendarSaved.getTimeInMillis();

            // Example: a cover saved 3 days ago gives toDays 3 and returns true; one saved 1 day
            // ago gives 1 and returns false.
            if (TimeUnit.MILLISECONDS.toDays(diff) >= 2) {
                boughtCover = true;
            }

        }else{
            boughtCover = true;
        }
        return boughtCover;
    }

    /**
     * Stores the current time under the bar's id, which makes userHasBuyCover return false for the
     * next two days.
     */
    public void saveInCacheBarCover(Bar bar){
        SharedPreferences barsBuy = context.getSharedPreferences(buy_bar, Context.MODE_PRIVATE);
        SharedPreferences.Editor barsBuyEditor = barsBuy.edit();
        barsBuyEditor.putLong(bar.optString("id"), Calendar.getInstance().getTimeInMillis());
        barsBuyEditor.apply();
    }

    /**
     * Shows the many-people dialog. On confirm, a user with at least one shot spends it through
     * removeShotOfBuyCover, and any other user is sent to the RockstarPlan screen.
     */
    public void showManyPeople(Bar bar, final int position){
        ProgressDialogUtil.showDialogManyPeople(this.context, new TxListener() {
            @Override
            public void onSuccess() {
                if(user.getShots() >= 1){
                    removeShotOfBuyCover(bar, position);
                }else{
                    context.startActivity(new Intent(context, RockstarPlan.class));
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * Lowers the user's shots by one and posts the new value. On success it records the cover,
     * sends the interest for the bar and updates the drink badge.
     */
    public void removeShotOfBuyCover(Bar bar, final int position){
        try {
            int shotsBefore = user.getShots();
            final int shots = shotsBefore - 1;

            // The decrement is written into the local user object before the request is sent.
            user.put("shots", shots);
            JSONObject data = new JSONObject();
            data.put("shots", shots);

            ProgressDialogUtil.showProgressDialog(context, context.getResources().getString(R.string.update_data));
            // The endpoint path ends with the current user's id, and the body carries only the new
            // shots value.
            HttpService.postJSON("user_update/" + user.optString("id"), data, new JsonHttpCallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    // These two calls run in the HTTP callback itself; only the badge update and
                    // hiding the dialog are moved to the UI thread.
                    saveInCacheBarCover(bar);
                    interestBarWithAction(bar, position, PlaceType.getPlaceType(bar.optString("place_type")));

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            barEventListener.updateBadgeDrink();
                            ProgressDialogUtil.hideProgressDialog();
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogUtil.hideProgressDialog();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list counts as empty, matching the guard in onBindViewHolder.
     */
    @Override
    public int getItemCount() {
        if(barsEvents != null) {
            return barsEvents.size();
        }
        return 0;
    }

    /**
     * Holds only the spinner of the loader row shown for null entries.
     */
    public static class ProgressViewHolder extends  RecyclerView.ViewHolder{
        public ProgressBar progressBar;
        public ProgressViewHolder(View v){
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    /**
     * Posts the site and user ids to remove the interest. Both outcomes are moved to the UI
     * thread, where the dialog is hidden and the listener is called. JSON build errors are only
     * printed, and then neither listener method runs.
     */
    public void uninterested(final String userId, final String idBar, final TxListener txListener, PlaceType placeType){
        ProgressDialogUtil.showProgressDialog(context, context.getResources().getString(R.string.update_data));

        try {
            JSONObject interested = new JSONObject();
            interested.put("idsitio", idBar);
            interested.put("idusuario", userId);

            HttpService.postJSON("place/remove_interested", interested, new JsonArrayHttpCallBack() {
                @Override
                public void onSuccess(JSONArray response) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Prunes expired window entries for the type before the caller's
                            // success code runs.
                            removeOldBars(idBar, placeType);
                            ProgressDialogUtil.hideProgressDialog();
                            txListener.onSuccess();
                        }
                    });
                }

                @Override
                public void onError(final Exception e) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogUtil.hideProgressDialog();
                            txListener.onError(e);
                        }
                    });
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as uninterested, but it uses the event endpoint with event_id and user_id, and
     * does not touch the window cache.
     */
    public void uninterestedEvent(final String userId, final String eventId, final TxListener txListener){
        ProgressDialogUtil.showProgressDialog(context, context.getResources().getString(R.string.update_data));

        try {
            JSONObject interested = new JSONObject();
            interested.put("event_id", eventId);
            interested.put("user_id", userId);

            HttpService.postJSON("events/event/delete_user", interested, new JsonArrayHttpCallBack() {
                @Override
                public void onSuccess(JSONArray response) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogUtil.hideProgressDialog();
                            txListener.onSuccess();
                        }
                    });
                }

                @Override
                public void onError(final Exception e) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogUtil.hideProgressDialog();
                            txListener.onError(e);
                        }
                    });
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Measures the straight-line distance from the user's stored coordinates to the bar's "lat"
     * and "long", then posts the interest with the user's sex code as i_am. Non-VIP users beyond
     * 500 km get the too-far dialog instead.
     */
    public void interestedBar(final String userId, final String idBar, int iamInt, Bar bar, final TxListener txListener){
        float distance = 0;

        try {
            Location locationA = new Location("point A");
            locationA.setLatitude(user.getDouble("latitude"));
            locationA.setLongitude(user.getDouble("longitude"));
            Location locationB = new Location("point B");
            float latitude = Float.valueOf(bar.get("lat").toString());
            float longitude = Float.valueOf(bar.get("long").toString());
            locationB.setLatitude(latitude);
            locationB.setLongitude(longitude);
            // distanceTo returns metres, so dividing by 1000 gives km: 620000 m becomes 620, which
            // blocks a non-VIP user. If any coordinate fails to parse, distance stays 0 and the
            // request is allowed.
            distance = locationA.distanceTo(locationB) / 1000;
        }catch (Exception e){
            e.printStackTrace();
        }

        // The sync runs on every call, before the distance gate.
        BarServices.getInstance().sincronizeInterestedPlaces(user.optString("id"));

        //solo usuarios vip o con ubicacion menos de 500KM
        if(UserService.getVip(this.context) || !(distance > 500)){
            // The progress dialog opens only on the allowed path, and every reply path below hides
            // it.
            ProgressDialogUtil.showProgressDialog(context, context.getResources().getString(R.string.update_data));

            try {
                JSONObject interested = new JSONObject();
                interested.put("idsitio", idBar);
                interested.put("idusuario", userId);
                interested.put("i_am", iamInt);

                HttpService.postJSON("place/set_interested", interested, new JsonArrayHttpCallBack() {
                    @Override
                    public void onSuccess(JSONArray response) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialogUtil.hideProgressDialog();
                                txListener.onSuccess();
                            }
                        });
                    }

                    @Override
                    public void onError(final Exception e) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialogUtil.hideProgressDialog();
                                txListener.onError(e);
                            }
                        });
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            // On this path txListener is never called, so the caller's counter and row updates do
            // not happen.
            ProgressDialogUtil.showDialogTooFarAway(this.context);
        }
    }

    /**
     * Holds the views of an event row: background image, date parts, name, avatar strip, VIP tag
     * and the two mutually exclusive interest buttons.
     */
    public static class EventViewHolder extends RecyclerView.ViewHolder {
        public final SimpleDraweeView imageLogo;
        public final CardView cardView;
        public final TextView monthName;
        public final TextView monthDay;
        public final TextView placeName;
        public final LinearLayout peopleLayout;
        public final TextView vip;
        public final Button interestedButton;
        public final Button interestButton;

        public EventViewHolder(View itemView) {
            super(itemView);
            imageLogo = (SimpleDraweeView) itemView.findViewById(R.id.item_event_imageview_background);
            cardView = (CardView) itemView.findViewById(R.id.item_event_cardviewbar);
            monthName = (TextView) itemView.findViewById(R.id.item_event_date_month);
            monthDay = (TextView) itemView.findViewById(R.id.item_event_date_number);
            placeName = (TextView) itemView.findViewById(R.id.item_event_site);
            peopleLayout = (LinearLayout) itemView.findViewById(R.id.item_event_people_layout);
            vip = (TextView) itemView.findViewById(R.id.txt_vip);
            interestedButton = (Button) itemView.findViewById(R.id.item_event_interested_button);
            interestButton = (Button) itemView.findViewById(R.id.item_event_interest_button);
        }
    }

    /**
     * Holds the views of a bar row, including the two "going" buttons and the count circle.
     * itemView is stored again in this class for use by reset.
     */
    public static class BarViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView barName;
        TextView barLocalitation;
        FrameLayout frameGoing;
        Button frameGoingB;
        Button frameGoingBInteresed;
        SimpleDraweeView imageLogo;
        RelativeLayout geoBackground;
        TextView personCount;
        TextView personSex;
        TextView geoCount;
        RelativeLayout backrectangle;
        CircleBarView circleBarView;
        TextView rockstartext;
        FrameLayout frameCircle;
        View itemView;

        BarViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            cv = (CardView) itemView.findViewById(R.id.item_timeline_cardviewbar);
            barName = (TextView) itemView.findViewById(R.id.item_timeline_bar_name);
            barLocalitation = (TextView) itemView.findViewById(R.id.item_timeline_bar_localitation);
            frameGoing = (FrameLayout) itemView.findViewById(R.id.item_timeline_frame_going);
            frameGoingB = (Button) itemView.findViewById(R.id.item_timeline_button_going);
            frameGoingBInteresed = (Button) itemView.findViewById(R.id.item_timeline_button_going_interesed);
            imageLogo = (SimpleDraweeView) itemView.findViewById(R.id.item_timeline_imageview_background);
            geoBackground = (RelativeLayout) itemView.findViewById(R.id.item_timeline_relative_geo);
            personCount = (TextView) itemView.findViewById(R.id.item_timeline_linearlayout_noperson);
            personSex = (TextView) itemView.findViewById(R.id.item_timeline_linearlayout_sexperson);
            geoCount = (TextView) itemView.findViewById(R.id.item_timeline_button_number);
            backrectangle = (RelativeLayout) itemView.findViewById(R.id.item_timeline_relative_corner);
            circleBarView = (CircleBarView) itemView.findViewById(R.id.item_timeline_circleView);
            rockstartext = (TextView) itemView.findViewById(R.id.item_timeline_button_rockstar);
            frameCircle = (FrameLayout) itemView.findViewById(R.id.item_timeline_frame_count);
        }

        /**
         * Clears the rounded background and hides the row's overlay views so a recycled holder
         * starts plain; insertAdapterBar calls it before styling.
         */
        public void reset(){
            backrectangle.setBackgroundResource(R.color.transparent);
            itemView.findViewById(R.id.item_timeline_alpha_count_top).setVisibility(View.GONE);
            itemView.findViewById(R.id.item_timeline_alpha_relative_in).setVisibility(View.GONE);
            itemView.findViewById(R.id.item_timeline_alpha_relative_count).setVisibility(View.GONE);
            itemView.findViewById(R.id.item_timeline_alpha_in).setVisibility(View.GONE);
            itemView.findViewById(R.id.item_timeline_alpha_in_in).setVisibility(View.GONE);
            itemView.findViewById(R.id.item_timeline_alpha_relative_going).setVisibility(View.GONE);
            itemView.findViewById(R.id.item_timeline_alpha_relative_geol).setVisibility(View.GONE);
            itemView.findViewById(R.id.item_timeline_alpha_total_frame).setVisibility(View.GONE);
            itemView.findViewById(R.id.item_timeline_alpha_geo_in).setVisibility(View.GONE);
        }
    }
}
