package com.app.cingle;

import android.app.Application;

import com.app.cingle.internal.di.components.ApplicationComponent;
import com.app.cingle.internal.di.components.DaggerApplicationComponent;
import com.app.cingle.internal.di.modules.ApplicationModule;
import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The application: builds the application-wide injection component and starts Fresco, which the
 * screens' SimpleDraweeViews need before they inflate.
 */
public class Cingle extends Application {
    private ApplicationComponent applicationComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        this.applicationComponent = DaggerApplicationComponent.builder()
                .applicationModule(new ApplicationModule(this))
                .build();
    }

    public ApplicationComponent getApplicationComponent() {
        return this.applicationComponent;
    }
}
