/*
 * Static helpers that build and show the app's dialogs: one shared progress dialog, plus
 * custom-layout dialogs for likes, shots, interest limits, crowded events, selections, distance,
 * bar events and user reporting. Most follow one pattern: create a Dialog, drop its title bar, set
 * the layout, fill HTML-formatted strings, make the window background transparent, wire buttons
 * that dismiss and sometimes call a callback or start an activity, then show. Several branch on
 * UserService.getVip, showing a bitmap-shaded VIP link and one button background to non-VIP users
 * and hiding the link for VIP users. The progress dialog's state lives in the static pd field
 * shared by its show and hide methods.
 */
package com.app.cingle.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.app.cingle.R;
import com.app.cingle.activity.Home;
import com.app.cingle.activity.menu.RockstarPlan;
import com.app.cingle.activity.menu.VipActivity;
import com.app.cingle.adapter.BarEventTimelineAdapter;
import com.app.cingle.helper.UserBlockListener;
import com.app.cingle.presenters.interfaces.Event.SetLikeStateCallback;
import com.app.cingle.service.LocationService;
import com.app.cingle.service.UserService;

import droidbox.util.DialogUtils;

public class ProgressDialogUtil {
    /**
     * The single progress dialog currently tracked; null until the first showProgressDialog call,
     * and replaced on each later call.
     */
    public static ProgressDialog pd;
    /**
     * Dismisses pd only when it exists and is showing, so it can be called repeatedly; any
     * exception is printed and swallowed, so callers never fail here.
     */
    public static void hideProgressDialog() {
        try {

            if (pd != null && pd.isShowing())
                pd.dismiss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showProgressDialog(Context context, String msg) {
        try {
            // dismiss previous progress dialog
            hideProgressDialog();
            pd = DialogUtils.buildProgress(context, msg);
            pd.show();
        } catch (Exception e) {
            // Exceptions are swallowed, so pd may be left holding a dialog that was built but
            // never shown.
            e.printStackTrace();
        }

    }

    public static void showDialogFirst(Context context, final SetLikeStateCallback setLikeStateCallback) {

        // The flag is written before the dialog is built, so it is stored even if showing fails or
        // the user never presses the button.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("com.app.cingle.event.detail.like", true);
        editor.apply();

        final Dialog dialog = new Dialog(context);
        // requestFeature must run before setContentView; Android throws if a window feature is
        // requested after content is set. The other dialogs keep the same order.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_like);

        TextView textFist = (TextView)dialog.findViewById(R.id.dialog_like_fist_text);
        textFist.setText(Html.fromHtml(context.getString(R.string.dialog_like_first)));

        TextView textThird = (TextView)dialog.findViewById(R.id.dialog_like_third_text);
        textThird.setText(Html.fromHtml(context.getString(R.string.dialog_like_third)));

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button buttonDone = (Button) dialog.findViewById(R.id.like_dialog_button);
        buttonDone.setOnClickListener(v -> {
            // The callback runs only from this button, before dismissing; closing the dialog
            // another way, such as with back, does not call it.
            setLikeStateCallback.onLikeStateChanged();
            dialog.dismiss();
        });

        dialog.show();

    }

    public static void showDialogFirstShot(Context context, int totalNumberOfShots) {

        final Dialog dialog = new Dialog(context);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_shot);

        // Shot count minus one, clamped to zero below: 3 shots gives 2 and keeps the second line
        // visible, while 1 or 0 shots gives 0 and hides it.
        int shotToShow = UserService.getCurrentUser(context).getShots() -1;

        TextView textFist = (TextView)dialog.findViewById(R.id.shot_first_text);
        TextView textSecond = (TextView)dialog.findViewById(R.id.shot_second_text);

        textSecond.setText(Html.fromHtml(context.getString(R.string.dialog_shot_send_second_text)));

        if (shotToShow<0)
            shotToShow = 0;
        textFist.setText(Html.fromHtml(context.getString(R.string.dialog_shot_send_first_text)));

        if (shotToShow<=0){
            textSecond.setVisibility(View.GONE);
        }

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button buttonDone = (Button) dialog.findViewById(R.id.shot_dialog_button);
        buttonDone.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * The caller supplies the Dialog, and strings and the current user come from the static
     * LocationService.context. With zero or fewer shots nothing is set up or shown, so the caller
     * gets no dialog.
     */
    public static void showDialogSendShot(Dialog dialog, int numRepeat, View.OnClickListener listener) {
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        int shotToShow = UserService.getCurrentUser(LocationService.context).getShots();

        if (shotToShow >0) {

            dialog.setContentView(R.layout.dialog_shot_send);

            TextView textFist = (TextView) dialog.findViewById(R.id.shot_send_first_text);
            // The shot count is passed as a string format argument, so 3 shots fills the
            // placeholder with "3".
            textFist.setText(Html.fromHtml(LocationService.context.getString(R.string.dialog_shot_send_first_text, "" + shotToShow)));

            TextView textSecond = (TextView) dialog.findViewById(R.id.shot_send_second_text);
            textSecond.setText(Html.fromHtml(LocationService.context.getString(R.string.dialog_shot_send_second_text)));

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Button buttondoNthing = (Button) dialog.findViewById(R.id.shot_dialog_button_cancel);
            buttondoNthing.setOnClickListener(v -> dialog.dismiss());
            dialog.show();


            // The caller's listener is attached unchanged and this method does not dismiss on
            // confirm, so the listener must dismiss the dialog itself if it should close.
            Button buttonDone = (Button) dialog.findViewById(R.id.shot_dialog_button);
            buttonDone.setOnClickListener(listener);

            dialog.show();
        }

    }

    /**
     * The main button opens RockstarPlan and the VIP link opens VipActivity; each dismisses the
     * dialog before starting its activity.
     */
    public static void showDialogNoShotsLeft(final Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_no_shot);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final Button buttonDone = (Button) dialog.findViewById(R.id.shot_dialog_button);

        final TextView textVip =  (TextView)dialog.findViewById(R.id.shot_try_vip);
        if( !UserService.getVip(context)) {
            // The tiled bitmap is set as a shader on the text paint, so the glyphs are filled with
            // the image, repeated in both directions, instead of a flat colour.
            Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.vip_shader);
            BitmapShader shader = new BitmapShader(b, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            textVip.getPaint().setShader(shader);
            buttonDone.setBackgroundResource(R.drawable.like_dialog_button);

        }else{
            // VIP users do not see the upgrade link, and the button gets the corners background.
            textVip.setVisibility(View.GONE);
            buttonDone.setBackgroundResource(R.drawable.like_dialog_button_corners);

        }
        buttonDone.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(context, RockstarPlan.class);
            context.startActivity(intent);

        });

        textVip.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(context, VipActivity.class);
            context.startActivity(intent);
        });

        dialog.show();
    }

    public static void showDialogMaxInterested(Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_max_interested);

        TextView textFist = (TextView)dialog.findViewById(R.id.dialog_max_interested_fist_text);
        // VIP users get a different first line, since the limit text differs for them; the second
        // line is the same for both.
        if(UserService.getVip(context)) {
            textFist.setText(Html.fromHtml(context.getString(R.string.dialog_max_interested_first_vip)));

        } else {
            textFist.setText(Html.fromHtml(context.getString(R.string.dialog_max_interested_first)));
        }
        TextView textdialog_max_interested_second_text = (TextView)dialog.findViewById(R.id.dialog_max_interested_second_text);
        textdialog_max_interested_second_text.setText(Html.fromHtml(context.getString(R.string.dialog_max_interested_second)));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button buttonDone = (Button) dialog.findViewById(R.id.like_dialog_button);
        buttonDone.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Two-button confirmation: cancel reports onError with a bare Exception and done reports
     * onSuccess, each before dismissing. Closing the dialog another way calls neither method.
     */
    public static void showDialogManyPeople( Context context, final TxListener listener ) {

        final Dialog dialog = new Dialog(context);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_many_people);

        TextView textFist = (TextView)dialog.findViewById(R.id.id_dialog_many_people_first_text);
        textFist.setText(Html.fromHtml(context.getString(R.string.dialog_many_people_first_text)));

        TextView textdialog_many_people_second_text = (TextView)dialog.findViewById(R.id.id_dialog_many_people_second_text);
        textdialog_many_people_second_text.setText(Html.fromHtml(context.getString(R.string.dialog_many_people_second_text)));

        String thirdText = context.getString(R.string.dialog_many_people_third_text);
        TextView textdialog_many_people_third_text = (TextView)dialog.findViewById(R.id.id_dialog_many_people_third_text);

        // Builds an asterisk followed by the third text and colours only the text black. For a
        // text "Hello", sta is 1 and nd is 6, so the span covers "Hello" and the asterisk keeps
        // the TextView's own colour.
        SpannableStringBuilder bld = new SpannableStringBuilder();
        bld.append("*");
        int sta = bld.length();
        bld.append(thirdText);
        int nd = bld.length();
        bld.setSpan(new ForegroundColorSpan(Color.BLACK), sta, nd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textdialog_many_people_third_text.setText(bld);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button buttonCancel = (Button) dialog.findViewById(R.id.shot_dialog_button_cancel);
        buttonCancel.setOnClickListener(v -> {
            listener.onError( new Exception() );
            dialog.dismiss();
        });
        Button buttonDone = (Button) dialog.findViewById(R.id.shot_dialog_button);
        buttonDone.setOnClickListener(v -> {
            listener.onSuccess();
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Unlike the others, keeps the title bar and default background. It shows the caller's adapter
     * in a vertical list inside the dialog.
     */
    public static void showMapBarDetailView(Activity act, BarEventTimelineAdapter adapter) {

        Dialog dialog = new Dialog(act);
        dialog.setContentView(R.layout.map_barevent_detail);

        RecyclerView rv = (RecyclerView) dialog.findViewById(R.id.map_detail_recyclerview);
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(act));

        dialog.show();
    }

    /**
     * The offers count is inserted into the second line. The VIP link and button styling follow
     * the same VIP branch as showDialogNoShotsLeft.
     */
    public static void showDialogManySelections(Context context, int offers) {

        final Dialog dialog = new Dialog(context);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_many_selections);

        TextView textFist = (TextView) dialog.findViewById(R.id.dialog_many_selections_first_text);
        TextView textVip = (TextView) dialog.findViewById(R.id.shot_try_vip);


        textFist.setText(Html.fromHtml(context.getString(R.string.dialog_many_selections_first)));

        TextView textSecond = (TextView) dialog.findViewById(R.id.dialog_many_selections_second_text);
        textSecond.setText(Html.fromHtml(context.getString(R.string.dialog_many_selections_second, "" + offers)));


        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Read once when the dialog is built, not when the button is clicked; two dialogs open at
        // the same time would both see the old value.
        final Boolean lastSelections = getLastSelections(context);

        final Button buttonDone = (Button) dialog.findViewById(R.id.like_dialog_button);
        buttonDone.setOnClickListener(v -> {
            dialog.dismiss();
            // The tab switch happens only inside Home and only while the stored flag is false.
            // Setting it right after means Home switches to tab 1 from this dialog once, until the
            // preferences are cleared.
            if (context instanceof Home) {
                if(!lastSelections) {
                    Home.changueTab(1);
                    setLastSelections(context);
                }
            }
        });


        textVip.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(context, VipActivity.class);
            context.startActivity(intent);
        });


        if( !UserService.getVip(context)) {
            Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.vip_shader);
            BitmapShader shader = new BitmapShader(b, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            textVip.getPaint().setShader(shader);
            buttonDone.setBackgroundResource(R.drawable.like_dialog_button);
        }else{
            textVip.setVisibility(View.GONE);
            buttonDone.setBackgroundResource(R.drawable.like_dialog_button_corners);
        }


            dialog.show();
    }

    /**
     * Same structure as showDialogManySelections, except the done button only dismisses.
     */
    public static void showDialogTooFarAway(Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_too_far_away);

        TextView textFirstLine = (TextView) dialog.findViewById(R.id.dialog_too_far_first_line);
        TextView textVip = (TextView) dialog.findViewById(R.id.shot_try_vip);

        textFirstLine.setText(Html.fromHtml(context.getString(R.string.dialog_toofar_first)));

        TextView textSecondLine = (TextView) dialog.findViewById(R.id.dialog_too_far_second_line);
        textSecondLine.setText(Html.fromHtml(context.getString(R.string.dialog_toofar_second)));

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final Button buttonDone = (Button) dialog.findViewById(R.id.like_dialog_button);
        buttonDone.setOnClickListener(v -> dialog.dismiss());

        textVip.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(context, VipActivity.class);
            context.startActivity(intent);
        });

        if( !UserService.getVip(context)) {
            Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.vip_shader);
            BitmapShader shader = new BitmapShader(b, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            textVip.getPaint().setShader(shader);
            buttonDone.setBackgroundResource(R.drawable.like_dialog_button);
        }else{
            textVip.setVisibility(View.GONE);
            buttonDone.setBackgroundResource(R.drawable.like_dialog_button_corners);
        }

        dialog.show();
    }



    // ########### Static methods for SP ###########

    private static Boolean getLastSelections(final Context context){
        // Uses its own preferences file, separate from the default preferences used by
        // showDialogFirst. A missing value reads as false.
        return context.getSharedPreferences("LAST_SELECTIONS", Context.MODE_PRIVATE).getBoolean("LAST_SELECTIONS", false);
    }

    private static void setLastSelections(final Context context){
        // The value is only ever set to true here, and apply writes it in the background without
        // blocking the click handler.
        SharedPreferences.Editor editor = context.getSharedPreferences("LAST_SELECTIONS", Context.MODE_PRIVATE).edit();
        editor.putBoolean("LAST_SELECTIONS", true);
        editor.apply();
    }

    /**
     * Builds an AlertDialog around a custom view. Block and report call the listener and then
     * dismiss, while cancel only dismisses.
     */
    public static void showOptionsReportUser(Activity context, final UserBlockListener blockListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = context.getLayoutInflater();
        // Inflated with a null parent because the builder attaches the view itself; the layout
        // root's own layout parameters are therefore not applied.
        View dialogView = inflater.inflate(R.layout.dialog_options_report_user, null);
        builder.setView(dialogView);

        final AlertDialog optionsReport = builder.create();

        TextView buttonBlock = (TextView) dialogView.findViewById(R.id.profile_block_user);
        TextView buttonReport = (TextView) dialogView.findViewById(R.id.profile_report_user);
        TextView buttonCancel = (TextView) dialogView.findViewById(R.id.cancel);

        buttonBlock.setOnClickListener(v -> {
            blockListener.clickBlock();
            optionsReport.dismiss();
        });

        buttonReport.setOnClickListener(v -> {
            blockListener.clickReport();
            optionsReport.dismiss();
        });

        buttonCancel.setOnClickListener(v -> optionsReport.dismiss());

        optionsReport.show();
    }
}
