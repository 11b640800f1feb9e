/*
 * Fills the notification list from a list of CingleNotification and handles taps on its rows.
 * onBindViewHolder calls bind to set the texts, picture and read styling, then attaches a listener
 * that runs open. open marks the notification seen locally and rebinds the row at once, sends the
 * seen flag to the server without waiting for the answer, and starts the screen that matches the
 * notification's action type. Chat notifications read their title, message and seen state from
 * different fields than the other types.
 */
package com.app.cingle.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.cingle.R;
import com.app.cingle.activity.chat.ChatHistory;
import com.app.cingle.activity.insidebar.Cheers;
import com.app.cingle.activity.insidebar.ShotSend;
import com.app.cingle.activity.profile.ProfileOther;
import com.app.cingle.domain.CingleNotification;
import com.app.cingle.service.HttpService;
import com.app.cingle.service.UserService;
import com.app.cingle.util.ImageUtils;
import com.app.cingle.util.JsonArrayHttpCallBack;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of the notification list (Home's third tab, WhoLikeMe). A tap marks the notification seen
 * and opens what it is about: the chat, the received shot, the cheers or the profile of whoever
 * liked the user.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    /**
     * Read by position on each bind; it may be null, which getItemCount reports as an empty list.
     */
    private final List<CingleNotification> notifications;
    /**
     * Context for strings, colors, the current user and for starting the target screens.
     */
    private final Activity activity;

    public NotificationAdapter(List<CingleNotification> notifications, Activity activity) {
        this.notifications = notifications;
        this.activity = activity;
    }

    /**
     * Marks the notification seen on the server. The answer is not needed.
     */
    public static void updateNotication(String id) {
        // A null or empty id sends no request, so such a row is marked seen only locally by open.
        if (id == null || id.equals("")) {
            return;
        }
        try {
            JSONObject seen = new JSONObject();
            // The request body is an object holding the watched key set to "1".
            seen.put(CingleNotification.watched, "1");
            // The id is appended to the path, e.g. id "42" posts to update_notification/42.
            HttpService.postJSON("update_notification/" + id, seen, new JsonArrayHttpCallBack() {
                @Override
                public void onSuccess(JSONArray response) {

                }

                @Override
                public void onError(Exception error) {
                    // A failed request is only printed; the row already shows as seen and stays
                    // that way.
                    error.printStackTrace();
                }
            });
        } catch (Exception e) {
            // Catches an exception thrown while building the JSON body or starting the request.
            e.printStackTrace();
        }
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        CingleNotification notification = notifications.get(position);
        bind(holder, notification);
        // The listener captures this holder and notification, and a later bind of the same holder
        // replaces it.
        holder.itemView.setOnClickListener(v -> open(holder, notification));
    }

    @Override
    public int getItemCount() {
        return notifications == null ? 0 : notifications.size();
    }

    private void bind(NotificationViewHolder holder, CingleNotification notification) {
        // Chat notifications take the sender's name as the title and the short message as the
        // text; the other types use their own title and message.
        boolean chat = notification.getTypeActon().equals(CingleNotification.CHAT);

        String title = chat ? notification.getNotificationSenderName(activity) : notification.getTitle(activity);
        String message = chat ? notification.getSmallMessage() : notification.getMessage(activity);
        // With no message text the sender's name is shown instead, so a chat with an empty short
        // message shows the name twice.
        if (message.equals("")) {
            message = notification.getNotificationSenderName(activity);
        }
        holder.title.setText(title);
        holder.message.setText(message);
        holder.time.setText(notification.getHourAgo(activity));

        String image = notification.getNotificationImage();
        // An empty image clears the view, so a recycled row never keeps the previous row's
        // picture; otherwise the small variant of the image is loaded.
        holder.image.setImageURI(image.equals("") ? null : Uri.parse(ImageUtils.getSmallImage(image)));

        // Each of the three settings below is set in both states, so a recycled row never keeps an
        // old row's styling.
        boolean seen = chat ? notification.isMessageWatched() : notification.isWatched();
        holder.title.setTypeface(null, seen ? Typeface.NORMAL : Typeface.BOLD);
        // INVISIBLE rather than GONE keeps the marker's space, so the row layout does not shift
        // when it is read.
        holder.unread.setVisibility(seen ? View.INVISIBLE : View.VISIBLE);
        holder.itemView.setBackgroundColor(ContextCompat.getColor(activity,
                seen ? R.color.home_background : R.color.home_unread_background));
    }

    private void open(NotificationViewHolder holder, CingleNotification notification) {
        // The row is updated before the request, so it changes style without waiting for the
        // server.
        notification.setIsWatched(true);
        bind(holder, notification);
        updateNotication(notification.getId());

        // optString gives an empty string when the stored user has no id.
        String me = UserService.getCurrentUser(activity).optString("id");
        String senderId = notification.getNotificationSenderID();
        String senderName = notification.getNotificationSenderName(activity);
        String senderImage = notification.getNotificationImage();

        Intent intent;
        // A type that matches none of these cases returns early, so the tap only marks the row
        // seen.
        switch (notification.getTypeActon()) {
            case CingleNotification.CHAT:
                intent = new Intent(activity, ChatHistory.class);
                intent.putExtra(ChatHistory.USER_P, me);
                intent.putExtra(ChatHistory.USER_S, senderId);
                intent.putExtra(ChatHistory.USER_NAME, senderName);
                intent.putExtra(ChatHistory.IMAGE, senderImage);
                break;
            // Shot and cheers screens also get the notification id, unlike the chat screen.
            case CingleNotification.SHOT:
                intent = new Intent(activity, ShotSend.class);
                intent.putExtra(ShotSend.SENDER_ID, senderId);
                intent.putExtra(ShotSend.SENDER_NAME, senderName);
                intent.putExtra(ShotSend.SENDER_URL, senderImage);
                intent.putExtra(ShotSend.NOTIFICATION_ID, notification.getId());
                break;
            case CingleNotification.CHEERS:
                intent = new Intent(activity, Cheers.class);
                intent.putExtra(Cheers.SENDER_ID, senderId);
                intent.putExtra(Cheers.SENDER_NAME, senderName);
                intent.putExtra(Cheers.SENDER_URL, senderImage);
                intent.putExtra(Cheers.NOTIFICATION_ID, notification.getId());
                break;
            // A like opens the sender's profile with the current user passed as USER_FROM.
            case CingleNotification.LIKE:
                intent = new Intent(activity, ProfileOther.class);
                intent.putExtra(ProfileOther.USER_ID, senderId);
                intent.putExtra(ProfileOther.HIDE_BUTTON, true);
                intent.putExtra(ProfileOther.USER_FROM, me);
                // Who liked the user looks for them: the profile loads its like and shot state, and
                // a like back is sent to the server.
                intent.putExtra(ProfileOther.IS_LOOKING_FOR, true);
                intent.putExtra(ProfileOther.FROM_NOTICATION_LIKE, true);
                break;
            default:
                return;
        }
        activity.startActivity(intent);
    }

    /**
     * Holds the five row views, looked up once per inflated row and reused on every bind.
     */
    static class NotificationViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView image;
        final TextView title;
        final TextView message;
        final TextView time;
        final View unread;

        NotificationViewHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.item_notification_image);
            title = (TextView) itemView.findViewById(R.id.item_notification_title);
            message = (TextView) itemView.findViewById(R.id.item_notification_message);
            time = (TextView) itemView.findViewById(R.id.item_notification_time);
            unread = itemView.findViewById(R.id.item_notification_unread);
        }
    }
}
