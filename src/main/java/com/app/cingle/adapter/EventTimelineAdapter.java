/*
 * Shows a timeline of events in a RecyclerView, and null entries in the list are drawn as loading
 * rows. The list is supplied through setEvents, and getItemCount treats a missing list as empty.
 * getItemViewType picks the progress layout for a null entry and the event layout otherwise. Event
 * rows show the picture, name, day, month and a VIP badge, plus an avatar strip of attendees. When
 * the total count of people is larger than the avatars shown, a "+N" bubble and dots are added.
 * Tapping the picture notifies the interested-button listener when one is set.
 */
package com.app.cingle.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.cingle.R;
import com.app.cingle.domain.entities.Event;
import com.app.cingle.util.OnInterestedButtonItemClickListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class EventTimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<Event> events;
    /**
     * View type for a real event entry.
     */
    private final int VIEW_ITEM = 1;
    /**
     * View type for a null entry, drawn as a loading spinner.
     */
    private final int VIEW_PROG = 0;
    OnInterestedButtonItemClickListener interestedButtonListener;

    public EventTimelineAdapter(Context context) {
        this.context = context;
    }

    public void setInterestedButtonListener(OnInterestedButtonItemClickListener listener){
        this.interestedButtonListener = listener;
    }

    /**
     * Stores the caller's list reference and does not notify the RecyclerView; the caller must
     * trigger a refresh.
     */
    public void setEvents(List<Event> events){
        this.events = events;
    }

    /**
     * Returns the held list reference, so changes made through it reach the adapter's data
     * directly.
     */
    public List<Event> getEvents(){
        return events;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh;
        if(viewType == VIEW_ITEM){
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_event_timeline, viewGroup, false);
            vh = new EventViewHolder(v);
        }else{
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progress_item, viewGroup, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry selects the progress row; this throws if events is null while a position is
        // requested.
        return events.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Nothing is bound when no list has been set.
        if(events != null) {
            if (viewHolder instanceof EventViewHolder) {
                insertAdapterEvent(viewHolder, events.get(position), position);
            } else {
                ((ProgressViewHolder) viewHolder).progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.red_color), PorterDuff.Mode.SRC_IN);
                ((ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
            }
        }
    }

    /**
     * Casts the holder to EventViewHolder, so it must only be called with a holder of that type.
     */
    public void insertAdapterEvent(RecyclerView.ViewHolder viewHolder, Event event, int position){

        Uri uri = Uri.parse(event.getPicture());
        ((EventViewHolder)viewHolder).imageLogo.setImageURI(uri);
        ((EventViewHolder)viewHolder).placeName.setText(event.getName().toUpperCase());
        ((EventViewHolder)viewHolder).monthDay.setText(event.getDay());
        ((EventViewHolder)viewHolder).monthName.setText(event.getMonth().toUpperCase());
        ((EventViewHolder)viewHolder).vip.setVisibility(event.isPrivate() != null && event.isPrivate().equals("1")? View.VISIBLE : View.GONE);

        // The listener receives no position or event, only the fact that a picture was tapped.
        if(interestedButtonListener != null) {
            ((EventViewHolder)viewHolder).imageLogo.setOnClickListener(v -> {
                interestedButtonListener.onInterestedClicked();
            });
        }

        // Stays 0 when there are no display people, so the whole count goes to the "+N" bubble.
        int shownPeople=0;

        if (event.getPeopleDisplay().size()>0){
            ((EventViewHolder)viewHolder).peopleLayout.setVisibility(View.VISIBLE);

            // Holders are recycled, so avatars, bubble and dots from the previous bind are cleared
            // before new ones are added.
            if (((EventViewHolder)viewHolder).peopleLayout.getChildCount() > 0)
                ((EventViewHolder)viewHolder).peopleLayout.removeAllViews();

            // Up to 4 display people are all shown; above that, one fewer is shown, e.g. 5 gives 4
            // and 7 gives 6.
            shownPeople = event.getPeopleDisplay().size() <= 4 ?
                    event.getPeopleDisplay().size() : event.getPeopleDisplay().size() - 1;
            for (int i = 0; i < shownPeople; i++){
                LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_profile_event_assistant, null);
                ((SimpleDraweeView)ll.findViewById(R.id.item_profile_event_user_assist_picture)).setImageURI(Uri.parse(event.getPeopleDisplay().get(i).getPicture()));
                ((EventViewHolder)viewHolder).peopleLayout.addView(ll);
            }
        } else {
            // Also clears views left from a previous bind when this event has no display people.
            if (((EventViewHolder)viewHolder).peopleLayout.getChildCount() > 0)
                ((EventViewHolder)viewHolder).peopleLayout.removeAllViews();
        }

        // getPeopleCount must be a numeric string; otherwise parseInt throws
        // NumberFormatException, which is not caught here. The count bubble and dots are added
        // only when the total exceeds the avatars shown.
        if (Integer.parseInt(event.getPeopleCount()) > shownPeople) {

            // Round count bubble added after the avatars.
            TextView moreTextView = new TextView(context);
            final float scale = context.getResources().getDisplayMetrics().density;
            // Converts 29dp to pixels with rounding, e.g. density 2.0 gives (int)(58 + 0.5) = 58.
            int pixels = (int) (29 * scale + 0.5f);
            moreTextView.setHeight(pixels);
            moreTextView.setWidth(pixels);
            moreTextView.setGravity(Gravity.CENTER);
            moreTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            moreTextView.setBackground(context.getResources().getDrawable(R.drawable.rounded_textview));
            moreTextView.setTextColor(context.getResources().getColor(R.color.color_white_light));
            moreTextView.setTypeface(null, Typeface.BOLD);
            // People not shown as avatars, e.g. a count of 12 with 4 shown gives "8", which is
            // formatted into additional_people.
            String moreInformation = Integer.toString(Integer.parseInt(event.getPeopleCount()) - shownPeople);
            moreTextView.setText(String.format(context.getString(R.string.additional_people), moreInformation));
            ((EventViewHolder)viewHolder).peopleLayout.addView(moreTextView);

            TextView moreTextViewDots = new TextView(context);
            moreTextViewDots.setWidth(pixels);
            moreTextViewDots.setText(". . .");
            moreTextViewDots.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            moreTextViewDots.setTextColor(context.getResources().getColor(R.color.color_white_light));
            moreTextViewDots.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // The dots are 26dp wide and as tall as the strip; the params are wrapped as
            // LinearLayout params because peopleLayout is a LinearLayout, then get 2dp left and
            // bottom margins.
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams((int) (26 * scale + 0.5f) , RecyclerView.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(lp);
            lp2.setMargins((int) (2 * scale + 0.5f), 0, 0, (int) (2 * scale + 0.5f));
            moreTextViewDots.setLayoutParams(lp2);
            moreTextViewDots.setTypeface(null, Typeface.BOLD);
            ((EventViewHolder)viewHolder).peopleLayout.addView(moreTextViewDots);
        }

    }

    @Override
    public int getItemCount() {
        // Zero until setEvents supplies a list.
        if(events!=null)
            return events.size();
        else return 0;
    }

    /**
     * Caches the views of one event card so that insertAdapterEvent can fill them.
     */
    public static class EventViewHolder extends RecyclerView.ViewHolder {
        public final SimpleDraweeView imageLogo;
        public final CardView cardView;
        public final TextView monthName;
        public final TextView monthDay;
        public final TextView placeName;
        public final LinearLayout peopleLayout;
        public final TextView vip;

        public EventViewHolder(View itemView) {
            super(itemView);
            imageLogo = (SimpleDraweeView)itemView.findViewById(R.id.item_event_imageview_background);
            cardView = (CardView) itemView.findViewById(R.id.item_event_cardviewbar);
            monthName = (TextView) itemView.findViewById(R.id.item_event_date_month);
            monthDay = (TextView) itemView.findViewById(R.id.item_event_date_number);
            placeName = (TextView) itemView.findViewById(R.id.item_event_site);
            peopleLayout = (LinearLayout) itemView.findViewById(R.id.item_event_people_layout);
            vip = (TextView) itemView.findViewById(R.id.txt_vip);
        }
    }

    /**
     * Holder for a loading row; its spinner is tinted and set indeterminate on each bind.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

}
