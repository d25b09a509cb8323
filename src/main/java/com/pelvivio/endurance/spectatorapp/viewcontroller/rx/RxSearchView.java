/*
 * Turns search-view query submissions into an RxJava Observable of the submitted text. Each
 * subscription must be made on the main thread; it installs a query-text listener on the view and
 * removes it when the subscriber unsubscribes. The view holds a single listener, so a new
 * subscription replaces an earlier one's listener, and unsubscribing either of them clears it.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.rx;

import androidx.appcompat.widget.SearchView;

import com.jakewharton.rxbinding.internal.Preconditions;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

public class RxSearchView {

  public static Observable<CharSequence> queryTextSubmits(SearchView view) {
    Preconditions.checkNotNull(view, "view == null");
    return Observable.create(new SearchViewQueryTextSubmitsOnSubscribe(view));
  }

  final static class SearchViewQueryTextSubmitsOnSubscribe implements Observable.OnSubscribe<CharSequence> {

    final SearchView view;

    SearchViewQueryTextSubmitsOnSubscribe(SearchView view) {
      this.view = view;
    }

    @Override
    public void call(final Subscriber<? super CharSequence> subscriber) {
      MainThreadSubscription.verifyMainThread();

      SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
          // Text changes are ignored; only submits are emitted.
          return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
          // Returning true marks the submit as handled here; once unsubscribed it returns false,
          // so the view falls back to its own submit handling.
          if (!subscriber.isUnsubscribed()) {
            subscriber.onNext(query);
            return true;
          }
          return false;
        }
      };

      subscriber.add(new MainThreadSubscription() {
        @Override
        protected void onUnsubscribe() {
          view.setOnQueryTextListener(null);
        }
      });

      view.setOnQueryTextListener(listener);
    }
  }
}
