// Stand-in for SuperNova-Emoji's EmojIconActions, which can't be had here: a plain stand-in
// written from the app's calls.
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

/**
 * Ties an emoji button to a text field: once ShowEmojIcon has been called, a tap on the button
 * opens a small panel of emoji next to it (hiding the keyboard) and the next tap closes it. A tap
 * on an emoji inserts it at the text field's cursor (replacing any selection), or at the end
 * when the field has no cursor.
 */
public class EmojIconActions {
    private static final int[] EMOJI = {
            0x1F600, 0x1F602, 0x1F60D, 0x1F609, 0x1F60E, 0x1F618,
            0x1F622, 0x1F621, 0x1F44D, 0x1F64F, 0x1F389, 0x2764,
            0x1F37A, 0x1F378, 0x1F377, 0x1F483, 0x1F525, 0x1F60A
    };
    private static final int COLUMNS = 6;

    private final Context context;
    private final View rootView;
    private final EmojiconEditText editText;
    private final ImageView emojiButton;
    private PopupWindow popup;

    public EmojIconActions(Context context, View rootView, EmojiconEditText editText, ImageView emojiButton) {
        this.context = context;
        this.rootView = rootView;
        this.editText = editText;
        this.emojiButton = emojiButton;
    }

    public void ShowEmojIcon() {
        emojiButton.setOnClickListener(v -> {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            } else {
                showPanel();
            }
        });
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (popup != null) {
                    popup.dismiss();
                }
            }
        });
    }

    private void showPanel() {
        if (popup == null) {
            popup = new PopupWindow(buildPanel(), ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
        popup.showAsDropDown(emojiButton);
    }

    private View buildPanel() {
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(COLUMNS);
        int padding = Math.round(6 * context.getResources().getDisplayMetrics().density);
        grid.setPadding(padding, padding, padding, padding);
        for (int codePoint : EMOJI) {
            final String emoji = new String(Character.toChars(codePoint));
            TextView cell = new TextView(context);
            cell.setText(emoji);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(padding, padding, padding, padding);
            cell.setContentDescription(emoji);
            cell.setOnClickListener(v -> insert(emoji));
            grid.addView(cell);
        }
        return grid;
    }

    private void insert(String emoji) {
        Editable text = editText.getText();
        if (text == null) {
            editText.setText(emoji);
            return;
        }
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0 || end < 0) {
            start = end = text.length();
        }
        text.replace(Math.min(start, end), Math.max(start, end), emoji);
    }
}
