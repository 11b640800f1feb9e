/*
 * Lists the people for an event as picture cards, followed by one invite row that always comes
 * last. getItemCount adds one to the people count, and getItemViewType gives the last position the
 * invite type. Card clicks are forwarded to the profile listener with the position and the
 * person's id. The invite row shows an empty-list notice when there are no people. Its button
 * shares an invite text that holds the current user's code and a download link through the system
 * chooser. Exceptions during binding are caught and printed.
 */
package com.app.cingle.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.app.cingle.R;
import com.app.cingle.domain.entities.Person;
import com.app.cingle.service.UserService;
import com.app.cingle.util.OnProfileButtonItemClickListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class EventDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String ACTION_LIKE_BUTTON_CLICKED = "action_like_button_button";
    /**
     * View type for the trailing invite row.
     */
    private final int VIEW_INVITE = 0;
    /**
     * View type for each person card.
     */
    private final int VIEW_PERSON = 1;
    private List<Person> people;
    private Context context;
    private OnProfileButtonItemClickListener profileButtonListener;

    public EventDetailAdapter(List<Person> people, Context context) {
        this.people = people;
        this.context = context;
    }

    /**
     * Read during onBindViewHolder, so it only affects rows bound after it is set.
     */
    public void setProfileButtonListener(OnProfileButtonItemClickListener profileButtonListener) {
        this.profileButtonListener = profileButtonListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 people the count is 4, so position 3 is the invite row and positions 0
        // to 2 are people; with no people, position 0 is the invite row.
        return isLastItem(position) ? VIEW_INVITE : VIEW_PERSON;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder pvh;
        View v;
        if(viewType == VIEW_INVITE){
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_event_no_people_interested, viewGroup, false);
            pvh =  new InviteFriendsViewHolder(v);
        }else{
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_event_detail, viewGroup, false);
            pvh =  new EventDetailViewHolder(v);
        }
        return pvh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            if (viewHolder instanceof EventDetailViewHolder){
                // Shows the person's medium-size picture from getPicturefull, or none without one.
                Uri uri = people.get(position).getPicturefull() != null
                        ? Uri.parse(people.get(position).getPicturefull().getFoto_medium()) : null;
                ((EventDetailViewHolder)viewHolder).userImage.setImageURI(uri);
                // With no listener, this bind attaches no click handler to the card.
                if (profileButtonListener != null) {
                    ((EventDetailViewHolder)viewHolder).cvPerson.setOnClickListener(view -> profileButtonListener.onProfileClick(
                            view,
                            position,
                            people.get(position).getId()
                    ));
                }
            }else if (viewHolder instanceof InviteFriendsViewHolder){

                // The notice appears only when the list is empty, that is when the invite row is
                // the only row.
                if (people.isEmpty()){
                    ((InviteFriendsViewHolder)viewHolder).peopleEmpty.setVisibility(View.VISIBLE);
                }else{
                    ((InviteFriendsViewHolder)viewHolder).peopleEmpty.setVisibility(View.GONE);
                }

                ((InviteFriendsViewHolder)viewHolder).inviteButton.setOnClickListener(view -> {
                    // The user code is read at click time, not at bind time; the bind-time
                    // try/catch does not cover exceptions thrown inside this click lambda.
                    String code = UserService.getCurrentUser(context).optString("codigo_usuario");
                    String inviteText = context.getResources().getString(R.string.string_invite_email);
                    // String.replace swaps every occurrence of the literal "(code)" placeholder,
                    // then every "FLINK" token is replaced with the download link.
                    inviteText = inviteText.replace("(code)", code);
                    inviteText = inviteText.replace("FLINK", "http://www.download.example/Download");
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, inviteText);
                    sendIntent.setType("text/plain");
                    // The chooser lets the user pick the app that receives the plain-text
                    // ACTION_SEND intent.
                    context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.tittle_invite_friends)));
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the invite item, so the count is never below 1.
        return people.size()+1;
    }

    private boolean isLastItem(int position) {
        // Relies on getItemCount, so the last position is always people.size().
        return position == getItemCount()-1;
    }

    /**
     * Holder for a person card: the picture view and the clickable card.
     */
    public static class EventDetailViewHolder extends RecyclerView.ViewHolder {
        public final SimpleDraweeView userImage;
        public final CardView cvPerson;

        public EventDetailViewHolder(View itemView) {
            super(itemView);
            userImage = (SimpleDraweeView) itemView.findViewById(R.id.item_event_user_picture);
            cvPerson = (CardView) itemView.findViewById(R.id.cv_person);
        }
    }

    /**
     * Holder for the invite row: the share button and the empty-list notice.
     */
    public static class InviteFriendsViewHolder extends RecyclerView.ViewHolder {
        public Button inviteButton;
        public TextView peopleEmpty;

        public InviteFriendsViewHolder(View itemView) {
            super(itemView);
            inviteButton = (Button) itemView.findViewById(R.id.btn_invite_friends);
            peopleEmpty = (TextView) itemView.findViewById(R.id.tv_no_people_interested);
        }
    }



}
