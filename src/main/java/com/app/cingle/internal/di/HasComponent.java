package com.app.cingle.internal.di;

/**
 * Interface representing a contract for clients that contains a component for dependency injection.
 */
public interface HasComponent<C> {

  /**
   * Lets callers reach the injection component without knowing the concrete host type.
   */
  C getComponent();
}
