/*
 * Enum singleton factory: create returns INSTANCE, and each get call builds a new NewThread.
 */
package com.app.cingle;

import dagger.internal.Factory;

public enum NewThread_Factory implements Factory<NewThread> {
    INSTANCE;

    @Override
    public NewThread get() {
        return new NewThread();
    }

    public static Factory<NewThread> create() {
        return INSTANCE;
    }
}
