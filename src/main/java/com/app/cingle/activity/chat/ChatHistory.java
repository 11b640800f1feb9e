/*
 * Runs a chat between the current user and one other user: it shows history from ChatService's
 * shared historyChats list, sends new messages over HTTP, and polls for new ones while the screen
 * is started. onCreate reads both user ids from the intent and orders them so userp is the current
 * user, then sets up the reversed list, the send button and the emoji keyboard. onStart starts a
 * background poll loop and onResume does one load at once. Both go through getChats, whose
 * isLoading guard allows one history request in flight at a time. Scrolling up to the oldest row
 * asks for an older page, and lastPageLoaded advances only when that changes the list.
 */
package com.app.cingle.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.cingle.R;
import com.app.cingle.activity.profile.ProfileOther;
import com.app.cingle.adapter.ChatHistoryAdapter;
import com.app.cingle.service.ChatService;
import com.app.cingle.service.HttpService;
import com.app.cingle.service.NotificationService;
import com.app.cingle.service.UserService;
import com.app.cingle.util.JsonArrayHttpCallBack;
import com.app.cingle.util.ProgressDialogUtil;
import com.app.cingle.util.TxListener;
import com.app.cingle.util.TypefaceUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatHistory extends AppCompatActivity {
    /**
     * Same as this; used where an inner class or lambda needs the activity.
     */
    ChatHistory self;
    /**
     * True from onStart or onResume until onStop or finish.
     */
    public static boolean isVisibleChat;
    /**
     * Loop condition of the poll thread started in onStart; clearing it ends that loop at its next
     * check.
     */
    boolean isgetting;
    /**
     * Counts the polls onStart started; only the latest one keeps running.
     */
    private volatile int polls;
    /**
     * Read and written from both the UI thread and the poll thread, so it is volatile.
     */
    volatile boolean isLoading;
    /**
     * After onCreate, userp holds the current user's id and users the other user's; requests use
     * the path userp/users.
     */
    String userp;
    String users;
    String image;
    String userName;
    ChatHistoryAdapter chatAdapter;
    RecyclerView recyclerView;
    /**
     * Page number passed to getHistory; it grows by one only when an older-page load (first false)
     * changes the list size.
     */
    private int lastPageLoaded = 2;

    /**
     * Intent extra keys read in onCreate.
     */
    public static final String USER_P = "user_p";
    public static final String USER_S = "user_s";
    public static final String USER_NAME = "USERNAME";
    public static final String IMAGE = "image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_history);
        self = this;
        // Empties the shared ChatService list left from an earlier chat; any error is ignored.
        try {
            ChatService.getInstance().historyChats.clear();
        } catch (Exception e) {
        }
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.toolbar_chat_history, null);
        userp = getIntent().getStringExtra(USER_P);
        users = getIntent().getStringExtra(USER_S);
        image = getIntent().getStringExtra(IMAGE);
        userName = getIntent().getStringExtra(USER_NAME);
        // Orders the pair so userp is the current user: with current id 7 and extras user_p 12,
        // user_s 7, users becomes 12 and userp 7. If user_p already matches, both stay.
        if (!UserService.getCurrentUser(self).optString("id").equals(userp)) {
            users = userp;
            userp = UserService.getCurrentUser(self).optString("id");
        }
        Toolbar bar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(bar);
        ActionBar ab = getSupportActionBar();
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        ab.setTitle("");
        bar.setTitle("");
        TextView textView = (TextView) bar.findViewById(R.id.toolbar_chat_history_tittle);
        textView.setTextColor(getResources().getColor(R.color.activity_main_textview_color_white));
        textView.setText(self.userName);
        Uri uri = Uri.parse(image);
        // Tapping the name or the photo opens the other user's profile, with the current user as
        // user_from.
        textView.setOnClickListener(view -> {
            Intent i = new Intent(self, ProfileOther.class);
            i.putExtra("userID", users);
            i.putExtra("hide_button", true);
            i.putExtra("user_from", userp);
            startActivity(i);
        });
        SimpleDraweeView photo = (SimpleDraweeView) bar.findViewById(R.id.toolbar_chat_history_image);
        photo.setImageURI(uri);
        photo.setOnClickListener(view -> {
            Intent i = new Intent(self, ProfileOther.class);
            i.putExtra("userID", users);
            i.putExtra("hide_button", true);
            i.putExtra("user_from", userp);
            startActivity(i);
        });
        SimpleDraweeView imageEmpty = (SimpleDraweeView) findViewById(R.id.toolbar_chat_history_image_empty);
        imageEmpty.setImageURI(uri);
        TextView textname = (TextView) findViewById(R.id.textname);
        textname.setTextColor(getResources().getColor(R.color.activity_main_textview_color_white));
        textname.setText(self.userName);
        RelativeLayout empty = (RelativeLayout) findViewById(R.id.empty_state);
        // Hidden until the first load result decides whether the chat is empty.
        empty.setVisibility(View.GONE);
        try {
            // A fresh list is assigned before the adapter below is built over ChatService's
            // historyChats.
            ChatService.getInstance().historyChats = new ArrayList<>();
            ChatService.getInstance().historyChats.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        chatAdapter = new ChatHistoryAdapter(ChatService.getInstance().historyChats, this);
        recyclerView = (RecyclerView) findViewById(R.id.activity_chat_history_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Reverse layout puts position 0 at the bottom, so scrolling up moves toward higher
        // positions.
        linearLayoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(chatAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling up while the highest position is on screen asks for an older page,
                // e.g. 8 rows shown from position 12 of 20 gives 20 >= 20. Calls made while a load
                // is running return at once.
                if (dy < 0) {
                    if (linearLayoutManager.getChildCount() + linearLayoutManager.findFirstVisibleItemPosition() >= linearLayoutManager.getItemCount()) {
                        getChats(false);
                    }
                }
            }
        });
        findViewById(R.id.activity_chat_history_send).setOnClickListener(view -> {
            try {
                // The text is encoded before the empty check and the send; whitespace-only input
                // sends nothing.
                String message = TypefaceUtil.encodeMessage(((EmojiconEditText) findViewById(R.id.activity_chat_history_edittext_message)).getText().toString());

                if (!message.trim().equals("")) {
                    JSONObject object = new JSONObject();
                    object.put("mensaje", message);
                    ((EmojiconEditText) findViewById(R.id.activity_chat_history_edittext_message)).setText("");
                    // The box is already cleared here, and onError puts the decoded text back.
                    HttpService.postJSON("send_message/" + userp + "/" + users, object, new JsonArrayHttpCallBack() {
                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            // The message is put back, so it can be sent again.
                            ChatHistory.this.runOnUiThread(() -> ((EmojiconEditText) findViewById(R.id.activity_chat_history_edittext_message)).setText(TypefaceUtil.decodeMessage(message)));
                        }

                        @Override
                        public void onSuccess(JSONArray array) {
                            // Reloads the latest history to show the sent message; if a load is
                            // already running this returns at once and a later poll picks it up.
                            ChatHistory.this.getChats(true);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Passes the pair to NotificationService and ignores both outcomes; getChats calls this
        // again whenever a load changes the message count.
        updateNewNotification(userp, users);
        // Hooks the emoji button to the message box inside the bottom bar.
        EmojIconActions emojIcon = new EmojIconActions(this, findViewById(R.id.activity_chat_history_relative_bottom), ((EmojiconEditText) findViewById(R.id.activity_chat_history_edittext_message)), (ImageView) findViewById(R.id.emoji_btn));
        emojIcon.ShowEmojIcon();
    }

    private void updateNewNotification(String user, String target) {
        NotificationService.getInstance().newUpdateNotification(user, target, new TxListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    @Override
    public void finish() {
        // Both flags drop here and in onStop, so the poll loop stops after its current sleep or
        // request.
        isVisibleChat = false;
        isgetting = false;
        super.finish();
    }

    @Override
    protected void onStop() {
        isVisibleChat = false;
        isgetting = false;
        super.onStop();
    }

    @Override
    protected void onStart() {
        isVisibleChat = true;
        isgetting = true;
        // Runs until isgetting goes false in onStop or finish, or a later onStart starts another
        // poll. Calls from this thread go through the same isLoading guard as the UI, so polls
        // never overlap a request in flight.
        final int poll = ++polls;
        // Sleeps 2.5 seconds between calls; any exception, including an interrupt during the
        // sleep, is printed and the loop goes on.
        new Thread(() -> {
            while (isgetting && poll == polls) {
                try {
                    getChats(true);
                    Thread.sleep(2500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        super.onStart();
    }

    @Override
    protected void onResume() {
        isVisibleChat = true;
        isgetting = true;
        // The dialog is hidden by the next history callback, including that of a request already
        // in flight when getChats returns early.
        ProgressDialogUtil.showProgressDialog(self, self.getResources().getString(R.string.load_data));
        getChats(true);
        super.onResume();

    }

    /**
     * The lock makes the check and set of isLoading atomic between the UI and poll threads.
     * isLoading then stays true until onSuccess or onError clears it, and callers arriving
     * meanwhile return without queuing. first and lastPageLoaded go to getHistory unchanged.
     */
    final synchronized void getChats(boolean first) {
        if (!this.isLoading) {
            this.isLoading = true;
        } else {
            return;
        }

        // Size before the request, compared in onSuccess to tell whether the load changed the
        // list.
        final int chatSize = ChatService.getInstance().historyChats.size();
        ChatService.getInstance().getHistory(userp + "/" + users, first, lastPageLoaded, this, new TxListener() {
            @Override
            public void onSuccess() {
                // Cleared before the UI update is posted, so the next poll can start a request
                // while this one is still drawing.
                ChatHistory.this.isLoading = false;
                ChatHistory.this.runOnUiThread(() -> {
                    try {
                        ProgressDialogUtil.hideProgressDialog();
                        chatAdapter.notifyDataSetChanged();
                        // Shows the empty-state view when the shared list is null or empty and
                        // hides it otherwise.
                        if (ChatService.getInstance().historyChats == null || ChatService.getInstance().historyChats.isEmpty())
                            ChatHistory.this.findViewById(R.id.empty_state).setVisibility(View.VISIBLE);
                        else
                            ChatHistory.this.findViewById(R.id.empty_state).setVisibility(View.GONE);
                        // An older-page load that grows the list from 20 to 40 raises
                        // lastPageLoaded from 2 to 3; a load that adds nothing leaves it, so the
                        // same page is asked again.
                        if (!first && chatSize != ChatService.getInstance().historyChats.size())
                            lastPageLoaded++;
                        if (chatSize != ChatService.getInstance().historyChats.size())
                            updateNewNotification(userp, users);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                // Clears the guard so later polls retry; only the empty state is updated, not the
                // list.
                ChatHistory.this.isLoading = false;
                ChatHistory.this.runOnUiThread(() -> {
                    try {
                        ProgressDialogUtil.hideProgressDialog();
                        if (ChatService.getInstance().historyChats == null || ChatService.getInstance().historyChats.isEmpty()) {
                            ChatHistory.this.findViewById(R.id.empty_state).setVisibility(View.VISIBLE);
                        } else {
                            ChatHistory.this.findViewById(R.id.empty_state).setVisibility(View.GONE);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chat_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_clear_user: {
                // Clears this pair's history, then redraws the adapter over the shared list.
                ChatService.getInstance().clearHistory(userp + "/" + users, new TxListener() {
                    @Override
                    public void onSuccess() {
                        try {
                            self.runOnUiThread(() -> {
                                chatAdapter.notifyDataSetChanged();
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                    }
                });
                return true;
            }
            case R.id.action_block_user: {
                // Blocks with the value 1 and closes the chat on success; failures are only
                // printed.
                ChatService.getInstance().blockUser(self, userp + "/" + users, 1, new TxListener() {
                    @Override
                    public void onSuccess() {
                        try {
                            ChatHistory.this.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                    }
                });
                return true;
            }
            // Same extras as the name and photo taps.
            case R.id.action_profile: {
                Intent i = new Intent(self, ProfileOther.class);
                i.putExtra("hide_button", true);
                i.putExtra("user_from", userp);
                i.putExtra("userID", users);
                startActivity(i);
                return true;
            }

            case android.R.id.home: {
                // finish also clears the poll and visibility flags.
                onBackPressed();
                self.finish();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
