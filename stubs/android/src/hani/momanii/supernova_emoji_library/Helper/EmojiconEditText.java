// Stand-in for SuperNova-Emoji's EmojiconEditText, which can't be had here: a plain stand-in
// written from the app's calls. Emoji are shown with the system's emoji font.
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The text field that EmojIconActions inserts emoji into.
 */
public class EmojiconEditText extends AppCompatEditText {
    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
