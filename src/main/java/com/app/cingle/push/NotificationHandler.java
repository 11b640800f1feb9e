/*
 * Builds and posts a system notification from a push payload. sendNotification parses the JSON and
 * lets FCMDataParser.parseAdditionalData process the "origin" and "with" keys when they are
 * present. It then wraps the JSON in a CingleNotification, whose open value picks the target
 * screen: chat history, cheers or shot view. Each chosen case fills an intent with the sender's
 * data, hands it to createPushNotification, and raises both the in-app badge and the launcher
 * badge. An open value it does not recognise posts nothing and touches no badge.
 */
package com.app.cingle.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.app.cingle.R;
import com.app.cingle.activity.Home;
import com.app.cingle.activity.chat.ChatHistory;
import com.app.cingle.activity.insidebar.Cheers;
import com.app.cingle.activity.insidebar.ShotSend;
import com.app.cingle.domain.CingleNotification;
import com.app.cingle.service.LauncherBadgeService;
import com.app.cingle.service.UserService;
import com.app.cingle.util.FCMDataParser;
import com.app.cingle.util.TypefaceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NotificationHandler {
    public static final int FOREGROUND_PUSH = 1;
    public static final int BACKGROUND_PUSH = 2;

    /**
     * Per-type multipliers that createPushNotification combines with the sender ID to form the
     * notification and pending-intent id.
     */
    public static final int CHAT_VALUE = 329;
    public static final int CHEERS_VALUE = 473;
    public static final int SHOT_VALUE = 377;

    private Context mContext;

    public NotificationHandler(Context context) {
        mContext = context;
    }

    /**
     * payload is the push data as JSON text. Any exception, such as bad JSON, a null open value
     * or a non-numeric sender ID, is caught below, and then no notification is shown.
     */
    public void sendNotification(String title, String message, String payload, int pushType) {
        try {
            JSONObject json = new JSONObject(payload);
            List<String> additionalArgs = new ArrayList<>();
            // Only keys actually present are listed, so parseAdditionalData receives zero, one or
            // two names.
            if (json.has("origin")) {
                additionalArgs.add("origin");
            }
            if (json.has("with")) {
                additionalArgs.add("with");
            }
            FCMDataParser.parseAdditionalData(additionalArgs, json);

            // Built after parseAdditionalData, so any change that call makes to json is seen here.
            CingleNotification cingleNotification = new CingleNotification(json);
            String senderID = cingleNotification.getSenderID();
            String senderName = cingleNotification.getSenderName();
            String imgUrl = cingleNotification.getSenderImage();
            String notificationId = cingleNotification.getPushId();
            String pushToOpen = cingleNotification.getOpen();
            Intent resultIntent;
            // Matching is exact and case-sensitive; any other value falls to default and nothing
            // is posted.
            switch (pushToOpen) {
                case "messageDetails":
                    // While the chat screen is visible, or when CingleNotification rejects the
                    // chat for this context, no notification is posted and no badge is updated.
                    if (ChatHistory.isVisibleChat || !cingleNotification.isValidChat(mContext)) {
                        break;
                    }
                    resultIntent = new Intent(mContext, ChatHistory.class);
                    // user_p carries the signed-in user's id and user_s the sender's; optString
                    // does not throw when id is missing.
                    resultIntent.putExtra("user_p", UserService.getCurrentUser(mContext).optString
                            ("id"));
                    resultIntent.putExtra("user_s", senderID);
                    resultIntent.putExtra("USERNAME", senderName);
                    resultIntent.putExtra("image", imgUrl);
                    // Closes activities above an existing chat screen in the task so this intent
                    // reaches it.
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The notification is posted before the badges, and the launcher badge call
                    // has its own try, so a badge failure is only logged.
                    createPushNotification(resultIntent, title, message, senderID, CHAT_VALUE);
                    Home.addBadge();
                    try {
                        // The chat case passes an extra true to addBadge, while the cheers and
                        // shot cases use the two-argument form.
                        LauncherBadgeService.getInstance().addBadge(mContext, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "cheers":
                    resultIntent = new Intent(mContext, Cheers.class);
                    resultIntent.putExtra("SENDER_ID", senderID);
                    resultIntent.putExtra("SENDER_NAME", senderName);
                    resultIntent.putExtra("SENDER_URL", imgUrl);
                    resultIntent.putExtra("NOTIFICATION_ID", notificationId);
                    // NEW_TASK lets the activity start from a context outside an activity task;
                    // unlike the chat case, no CLEAR_TOP is set.
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    createPushNotification(resultIntent, title, message, senderID, CHEERS_VALUE);
                    Home.addBadge();
                    try {
                        LauncherBadgeService.getInstance().addBadge(mContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "shotView":
                    resultIntent = new Intent(mContext, ShotSend.class);
                    resultIntent.putExtra("SENDER_ID", senderID);
                    resultIntent.putExtra("SENDER_NAME", senderName);
                    resultIntent.putExtra("SENDER_URL", imgUrl);
                    resultIntent.putExtra("NOTIFICATION_ID", notificationId);
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Here the in-app badge is raised before posting, so if createPushNotification
                    // throws, the badge has still been added.
                    Home.addBadge();
                    createPushNotification(resultIntent, title, message, senderID, SHOT_VALUE);
                    try {
                        LauncherBadgeService.getInstance().addBadge(mContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one notification whose notification id and pending-intent request code are the same
     * value, derived from the sender and type.
     */
    private void createPushNotification(Intent intent, String title, String message, String senderID, int type) {
        // Example: sender "5" with CHAT_VALUE gives 5 * 329 = 1645. The same sender and type
        // reuse the id and replace the earlier notification; other senders keep their own.
        int id = Integer.parseInt(senderID) * type;
        // FLAG_UPDATE_CURRENT with a matching request code replaces the extras of the existing
        // pending intent, so a tap opens the newest push's sender data.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, id,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Decoded after the intent is built, so only the displayed text changes; the intent itself
        // carries no message.
        message = TypefaceUtil.decodeMessage(message);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.
                TYPE_NOTIFICATION);
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.setBigContentTitle(title);
        bigStyle.bigText(message);
        // Auto-cancel removes the notification on tap. The pattern waits one second and then
        // alternates one-second vibrations and pauses, and the red light blinks three seconds on
        // and three seconds off.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(mContext)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setStyle(bigStyle)
                .setLights(Color.RED, 3000, 3000)
                .setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notification.setSmallIcon(R.drawable.notication_icon);
        } else {
            notification.setSmallIcon(R.drawable.notication_icon);
        }
        NotificationManager notificationMgr = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifying with an id that is already shown replaces that notification instead of adding
        // a second one.
        notificationMgr.notify(id, notification.build());
    }
}
