package com.app.cingle.domain.schedulers;

import rx.Scheduler;

/**
 * Mark a class as being able to provide a {@link ObserveOn}.
 */
public interface ObserveOn {
  /**
   * Get the {@link Scheduler}.
   */
  Scheduler getScheduler();
}
