/*
 * Callback for a profile click, passing the view, list position and person string.
 */
package com.app.cingle.util;

import android.view.View;

public interface OnProfileButtonItemClickListener {
    void onProfileClick(View view, int position, String person);
}
