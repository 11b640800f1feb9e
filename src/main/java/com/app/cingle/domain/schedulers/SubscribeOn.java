package com.app.cingle.domain.schedulers;

import rx.Scheduler;

/**
 * Mark a class as being able to provide a {@link SubscribeOn}.
 */
public interface SubscribeOn {
  /**
   * Get the {@link Scheduler}.
   */
  Scheduler getScheduler();
}
