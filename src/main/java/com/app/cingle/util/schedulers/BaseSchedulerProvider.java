package com.app.cingle.util.schedulers;

/**
 * What prod/Injection hands out as the app's scheduler provider.
 */
public interface BaseSchedulerProvider {
}
