/*
 * Single no-argument callback for a click on an interested button.
 */
package com.app.cingle.util;

public interface OnInterestedButtonItemClickListener {
        void onInterestedClicked();
}
