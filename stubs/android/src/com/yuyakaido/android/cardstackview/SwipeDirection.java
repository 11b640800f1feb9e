// Stand-in for card-stack-view's SwipeDirection, which can't be had here: a plain stand-in written
// from the app's calls.
package com.yuyakaido.android.cardstackview;

/**
 * The ways a card can leave the stack.
 */
public enum SwipeDirection {
    Left,
    Right
}
