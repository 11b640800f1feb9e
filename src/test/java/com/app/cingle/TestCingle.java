package com.app.cingle;

import com.facebook.soloader.SoLoader;

/**
 * The application under Robolectric: SoLoader finds no native library folder there, so it is put
 * in test mode before Fresco starts.
 */
public class TestCingle extends Cingle {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
