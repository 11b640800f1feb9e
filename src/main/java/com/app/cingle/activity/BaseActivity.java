/*
 * Base for activities that need dependency injection. onCreate injects the activity through the
 * application's component. getApplicationComponent assumes the Application object is a Cingle, and
 * getActivityModule builds a new ActivityModule each call.
 */
package com.app.cingle.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.app.cingle.Cingle;
import com.app.cingle.internal.di.components.ApplicationComponent;
import com.app.cingle.internal.di.modules.ActivityModule;

public abstract class BaseActivity extends AppCompatActivity {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Injection runs after super.onCreate, so subclasses can use injected fields once their own
    // onCreate has called super.
    getApplicationComponent().inject(this);
  }

  protected ApplicationComponent getApplicationComponent() {
    return ((Cingle) getApplication()).getApplicationComponent();
  }

  protected ActivityModule getActivityModule() {
    return new ActivityModule(this);
  }
}
