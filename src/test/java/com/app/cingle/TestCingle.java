package com.app.cingle;

import com.facebook.soloader.SoLoader;

/**
 * The application under Robolectric: the backend replacement is started and the app pointed at it
 * before anything reads the server setting, the app's static state is
 * emptied as in a new process; SoLoader finds no native library folder there, so it is
 * put in test mode before Fresco starts.
 */
public class TestCingle extends Cingle {
    @Override
    public void onCreate() {
        TestSupport.server();
        TestSupport.freshProcess();
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
