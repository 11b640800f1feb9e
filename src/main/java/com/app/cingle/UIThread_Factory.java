package com.app.cingle;

import dagger.internal.Factory;

/**
 * A single enum constant serves every request, but get() always builds a new UIThread.
 */
public enum UIThread_Factory implements Factory<UIThread> {
    INSTANCE;

    @Override
    public UIThread get() {
        return new UIThread();
    }

    public static Factory<UIThread> create() {
        return INSTANCE;
    }
}
