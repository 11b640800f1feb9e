/*
 * Contract that pairs a caught exception with a message describing the error.
 */
package com.app.cingle.domain.exception;

public interface ErrorBundle {
    Exception getException();

    String getErrorMessage();
}
