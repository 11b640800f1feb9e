/*
 * Callback pair reporting whether a confirmed action succeeded or failed.
 */
package com.app.cingle.util;

public interface TxListener {
  void onSuccess( );

  void onError( Exception exception );
}
