/*
 * Callback for a like click, passing the view, list position, event strings, checked state and
 * invitation message.
 */
package com.app.cingle.util;

import android.view.View;

public interface OnLikeButtonItemClickListener {
    void onLikeClick(View view, int position, String event, boolean isChecked, boolean isDetailEvent, String eventName, String invitationMessage);
}
