package com.app.cingle.presenters.interfaces;

/**
 * Interface to be extended by all Presenters
 */

public interface BasePresenter<T> {

    /** Bind presenter with view using this method
     *@param view that extends {@link BaseView View}
     */
    void setView(T view);

    /**
     * Start hook; it may be empty when loading happens on demand.
     */
    void subscribe();

    void unsubscribe();
}
