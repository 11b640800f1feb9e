package com.app.cingle.util.animations;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator of the people grid in the event and bar detail screens.
 */
public class EventDetailItemAnimator extends DefaultItemAnimator {
}
