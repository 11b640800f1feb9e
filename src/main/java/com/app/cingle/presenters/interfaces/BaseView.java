package com.app.cingle.presenters.interfaces;

/**
 * Interface to be extended by all Views
 */

public interface BaseView {

    /**
     * A loading spinner that prevents the users interaction and visualization
     */
    void showSpinner();

    /**
     * Presenters call this on completion and on error, so a load that fails still clears the
     * spinner.
     */
    void hideSpinner();

    /**
     * A functional error modal that show the message based on throwable (Use case Throwables)
     * @param error it should be a {@link com.app.cingle.data.exception.UseCaseError error}
     */
    void showErrorModal(Throwable error);

}
