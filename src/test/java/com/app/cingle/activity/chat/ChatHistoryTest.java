/*
 * Drives the chat screen end to end against the test store. Setup seeds a 25-message conversation,
 * delivers a chat push, builds ChatHistory from the push's saved content intent, and waits until
 * the first page of 20 is listed. The tests then check paging, read marks, polling for new
 * messages, sending with an emoji, the refusal once blocked, copying, and the menu actions. Server
 * state is read straight from the store, while bubble and bubbleView read the rendered
 * RecyclerView rows. Wherever the screen works off the main thread the tests use waitUntil, and
 * the After method destroys the activity so its poll stops between tests.
 */
package com.app.cingle.activity.chat;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.cingle.AppTestRunner;
import com.app.cingle.R;
import com.app.cingle.TestSupport;
import com.app.cingle.activity.profile.ProfileOther;
import com.app.cingle.service.UserService;
import com.app.cingle.util.TypefaceUtil;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job C4: the conversation, opened from the push of the other person's message. */
@RunWith(AppTestRunner.class)
public class ChatHistoryTest {
    /**
     * Shared fake backend; the tests read its messages, notifications and blocks to see what the
     * screen sent.
     */
    private final Store store = TestSupport.store();
    private String me;
    private String lola;
    private ActivityController<ChatHistory> screen;
    private ChatHistory chat;

    /** Lola and the signed-in person have 25 messages (page 1 holds the newest 20); Lola's are odd. */
    @Before
    public void conversation() {
        // The signed-in user's id, read from the current-user record once TestSupport.home has set
        // up that user.
        me = UserService.getCurrentUser(TestSupport.home("M")).optString("id");
        JsonObject fields = new JsonObject();
        fields.addProperty("nombre", "Lola");
        // The store assigns the new user's id; the fields only set the name.
        lola = store.addUser(fields);
        for (int i = 1; i <= 25; i++) {
            // Odd i is sent by the other user to me and even i by me to them, so m1, m3, ..., m25
            // are the other user's 13 messages and m25 is the newest.
            TestSupport.sendMessage(i % 2 == 1 ? lola : me, i % 2 == 1 ? me : lola, "m" + i);
        }
        // Builds a push from the newest CHAT notification for me and keeps the Notification it
        // shows, so the screen opens with the same intent a tap would fire.
        android.app.Notification shown = TestSupport.deliverPush(
                TestSupport.pushFor(me, store.notifications(me, "CHAT").get(0).id));
        screen = Robolectric.buildActivity(ChatHistory.class, shadowOf(shown.contentIntent).getSavedIntent()).setup();
        chat = screen.get();
        // Page 1 holds 20 of the 25 messages, m25 down to m6, until an older page is asked for.
        TestSupport.waitUntil("page 1", () -> list().getAdapter().getItemCount() == 20);
    }

    /** The poll thread runs until the screen stops. */
    @After
    public void stop() {
        // Destroying the activity is what ends its polling; without it the poll could keep
        // touching the store during later tests.
        screen.pause().stop().destroy();
    }

    @Test
    public void showsTheNewestPageMarksItReadPicksUpMessagesAndSendsWithEmoji() {
        assertEquals("Lola", ((TextView) chat.findViewById(R.id.toolbar_chat_history_tittle)).getText().toString());
        // Position 0 is the newest message and position 19 the oldest on page 1: 25 - 19 = 6, so
        // m6.
        assertEquals("m25", bubble(0));
        assertEquals("m6", bubble(19));
        // Only the other user's messages on page 1 get read marks: m25 and m7 are the newest and
        // oldest odd ones in m6..m25, while m5 is on the unloaded page 2 and must stay unread.
        TestSupport.waitUntil("page 1 marked read", () -> seen("m25") && seen("m7"));
        assertFalse(seen("m5"));
        // Opening the chat also sets the chat notification's visto to "1".
        TestSupport.waitUntil("the chat notification seen", () -> "1".equals(store.notifications(me, "CHAT").get(0).visto));

        // The message is stored in TypefaceUtil's encoded form, as the app sends it, so the screen
        // must decode it to show the accents and emoji.
        TestSupport.sendMessage(lola, me, TypefaceUtil.encodeMessage("¿Qué tal? 🍺"));
        // Nothing reloads the list here: the count reaches 21 only through the screen's own poll.
        TestSupport.waitUntil("the poll to show Lola's message", () -> list().getAdapter().getItemCount() == 21);
        assertEquals("¿Qué tal? 🍺", bubble(0));

        EditText input = chat.findViewById(R.id.activity_chat_history_edittext_message);
        input.setText("Hola, café ");
        // Puts the cursor at the end so the emoji lands after the trailing space.
        input.setSelection(input.length());
        chat.findViewById(R.id.emoji_btn).performClick();
        // The emoji button opens a PopupWindow; clicking its first child inserts the first emoji.
        PopupWindow emoji = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((android.view.ViewGroup) emoji.getContentView()).getChildAt(0).performClick();
        assertEquals("Hola, café 😀", input.getText().toString());
        chat.findViewById(R.id.activity_chat_history_send).performClick();
        // last() is the newest stored message, so this waits until one from me has been appended.
        TestSupport.waitUntil("my message on the server", () -> last().from.equals(me));
        // The stored form must be pure ASCII, yet decode back to the exact accented text and
        // emoji.
        assertTrue(last().mensaje.matches("\\p{ASCII}*"));
        assertEquals("Hola, café 😀", TypefaceUtil.decodeMessage(last().mensaje));
        TestSupport.waitUntil("my message shown", () -> "Hola, café 😀".equals(bubble(0)));
        assertEquals("", input.getText().toString());

        // Once Lola has blocked me the server refuses a message: it goes back into the input.
        TestSupport.call("POST", "bloquear/" + lola + "/" + me, "{}");
        // After the other user blocks me the server refuses the send, and the screen puts the text
        // back into the input instead of dropping it.
        input.setText("¿Sigues ahí?");
        chat.findViewById(R.id.activity_chat_history_send).performClick();
        TestSupport.waitUntil("the refused message back in the input", () -> "¿Sigues ahí?".equals(input.getText().toString()));
    }

    @Test
    public void olderPagesLoadOnScrollAndEachReadMarkIsSentOnce() {
        // A scroll while a poll is loading is dropped, as the screen does: scroll again until it loads.
        TestSupport.waitUntil("page 2", () -> {
            // Each try nudges down, then flings to the top, because a scroll that arrives while a
            // poll is loading is ignored; it retries until page 2 adds the last 5 messages (20 + 5
            // = 25).
            list().scrollBy(0, 50);
            list().scrollBy(0, -100000);
            return list().getAdapter().getItemCount() == 25;
        });
        assertEquals("m1", bubble(24));
        // The page 2 messages from the other user get read marks too.
        TestSupport.waitUntil("page 2 marked read", () -> seen("m1"));

        // Resets every message from the other user to me to unread on the server, so a later poll
        // that sent read marks again would turn them back to "1".
        for (Store.Message m : store.messages()) {
            if (m.to.equals(me) && m.from.equals(lola)) {
                m.visto = "0";
            }
        }
        TestSupport.settle();
        // Keeps the main looper running for about three seconds so that several polls pass before
        // the check.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            TestSupport.settle();
        }
        // Neither the newest (m25) nor the oldest (m1) may be marked again: the screen sends each
        // read mark only once.
        assertFalse("a read mark sent again by a later poll", seen("m25") || seen("m1"));
    }

    @Test
    public void longPressCopiesAndTheMenuOpensTheProfileClearsAndBlocks() {
        // A long press on the newest bubble copies its text to the clipboard and shows the
        // text_copied toast.
        bubbleView(0).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("m25", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(chat.getString(R.string.text_copied), ShadowToast.getTextOfLatestToast());

        // The profile item starts ProfileOther with the other user's id as userID and my id as
        // user_from.
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.action_profile));
        Intent profile = shadowOf(chat).getNextStartedActivity();
        assertEquals(ProfileOther.class.getName(), profile.getComponent().getClassName());
        assertEquals(lola, profile.getStringExtra("userID"));
        assertEquals(me, profile.getStringExtra("user_from"));

        // Clearing empties the list and also the server history: page 1 of the history endpoint
        // returns an empty JSON array.
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.action_clear_user));
        TestSupport.waitUntil("the list cleared", () -> list().getAdapter().getItemCount() == 0);
        assertEquals("[]", TestSupport.call("GET", "chat_history/" + me + "/" + lola + "?page=1", null));
        // The empty-state panel appears only after a later poll, not right after the clear.
        TestSupport.waitUntil("the empty panel after the next poll",
                () -> chat.findViewById(R.id.empty_state).getVisibility() == View.VISIBLE);

        chat.onOptionsItemSelected(new RoboMenuItem(R.id.action_block_user));
        // The block item asks for confirmation; pressing the negative button blocks, and the
        // screen then finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.waitUntil("the screen closed", chat::isFinishing);
        assertTrue(store.blocked(me, lola));

        JsonObject early = new JsonObject();
        early.addProperty("id", "2"); // one of the first accounts
        // Adds a user with the explicit id "2", and the assertion checks that the store kept that
        // id.
        assertEquals("2", store.addUser(early));
        // A second screen opens from a copy of the first intent with USER_S replaced by "2", to
        // check that blocking this id also works.
        ActivityController<ChatHistory> other = Robolectric.buildActivity(ChatHistory.class,
                new Intent(chat.getIntent()).putExtra(ChatHistory.USER_S, "2")).setup();
        other.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_block_user));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        try {
            TestSupport.waitUntil("the second screen closed", other.get()::isFinishing);
            assertTrue(store.blocked(me, "2"));
        } finally {
            other.pause().stop().destroy();
        }
    }

    private RecyclerView list() {
        return chat.findViewById(R.id.activity_chat_history_recycler);
    }

    /** The text of the bubble shown at a position (position 0 is the newest, at the bottom). */
    private TextView bubbleView(int position) {
        // Scrolling and settling first lays the row out, because findViewHolderForAdapterPosition
        // only finds attached rows.
        list().scrollToPosition(position);
        TestSupport.settle();
        View row = list().findViewHolderForAdapterPosition(position).itemView;
        // A row holds two bubble layouts; the text comes from the gray right bubble when it is
        // visible, otherwise from the red bubble.
        int id = row.findViewById(R.id.item_chat_row_message_bubble_gray_right_main).getVisibility() == View.VISIBLE
                ? R.id.item_chat_row_message_textview_bubble_right_gray_message : R.id.item_chat_row_bubble_red_textview_message;
        return row.findViewById(id);
    }

    private String bubble(int position) {
        return bubbleView(position).getText().toString();
    }

    /** Whether Lola's message with this text is marked read on the server. */
    private boolean seen(String text) {
        // Returns the visto of the first message from the other user with exactly this text, "1"
        // meaning read; an unknown text throws, so a typo fails the test instead of reading as
        // unread.
        for (Store.Message m : store.messages()) {
            if (m.from.equals(lola) && m.mensaje.equals(text)) {
                return "1".equals(m.visto);
            }
        }
        throw new AssertionError(text);
    }

    private Store.Message last() {
        List<Store.Message> all = store.messages();
        // Relies on the store listing messages in the order they were stored; setup makes sure the
        // list is never empty here.
        return all.get(all.size() - 1);
    }
}
