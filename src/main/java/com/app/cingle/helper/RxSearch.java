package com.app.cingle.helper;

import android.support.annotation.NonNull;
import android.support.v7.widget.SearchView;

import rx.Emitter;
import rx.Observable;

/**
 * Wraps a SearchView's query listener in an Observable: every text change and every submit emits
 * the current query. The caller decides how to throttle it (debounce etc.). Unsubscribing removes
 * the listener.
 */
public class RxSearch {

    private RxSearch() {
    }

    public static Observable<String> fromSearchView(@NonNull final SearchView searchView) {
        return Observable.create(emitter -> {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    emitter.onNext(query);
                    // Hides the keyboard after a submit.
                    searchView.clearFocus();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    emitter.onNext(newText);
                    return true;
                }
            });
            emitter.setCancellation(() -> searchView.setOnQueryTextListener(null));
        }, Emitter.BackpressureMode.LATEST);
    }
}
