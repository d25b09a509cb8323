package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import arch.component.logger.MobileLog;

import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.common.RxModelAdapter;
import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Add screen whose list is fed by an Observable: search results for the submitted queries, or the
 * participants matched in the phone contacts or among the Facebook friends (FAVORITE_TYPE). Each
 * row is built by the subclass. When the favourites changed while the screen was open, it closes
 * with RESULT_OK and FAVORITE_RESULT set to true.
 */
public abstract class RxParticipantAddActivity<T> extends ParticipantBaseAddActivity {

    private static final String TAG = "RxParticipantAddActivity";

    private Set<String> mFavoriteIdsAtStart;
    private final PublishSubject<Void> mFacebookLoginEnded = PublishSubject.create();

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // Copied into a set before super.onCreate, so the snapshot holds the favourites as they
        // were on entry. Later changes in the manager do not touch it, and finish compares without
        // regard to order.
        mFavoriteIdsAtStart = new HashSet<>(ParticipantManager.getFavorParticipantIds());
        super.onCreate(savedInstanceState);
    }

    protected abstract T buildItemData(ParticipantEntity entity);

    protected abstract int getItemLayout();

    protected RxModelAdapter createAdapter(Observable<List<T>> observable, int layoutId) {
        return new RxModelAdapter<>(observable, layoutId);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Each list the source emits becomes a new list of rows.
        return createAdapter(dataSource().map(this::buildItems), getItemLayout());
    }

    private Observable<List<ParticipantEntity>> dataSource() {
        switch (mFavoriteType) {
            case FAVORITE_TYPE_PARTICIPANTS:
                // A failed search shows the empty list instead of ending the query stream.
                return userInputs().switchMap(keywords -> addProgress(
                        ParticipantManager.searchParticipants(this, keywords.toString()))
                        .onErrorReturn(throwable -> {
                            MobileLog.e(TAG, "search participants", throwable);
                            return new ArrayList<>();
                        }));
            case FAVORITE_TYPE_FACEBOOK_FRIENDS:
                // Without a Facebook token the screen opened the Facebook login: match once it ended.
                Observable<Void> loggedIn = AccessToken.getCurrentAccessToken() == null
                        ? mFacebookLoginEnded.first() : Observable.just(null);
                return loggedIn.flatMap(ended -> addProgress(ParticipantManager.matchParticipantsInFacebook(this)));
            case FAVORITE_TYPE_CONTACTS:
            // Any other type matches the phone contacts.
            default:
                return addProgress(ParticipantManager.matchParticipantsInContacts(this));
        }
    }

    private List<T> buildItems(List<ParticipantEntity> entities) {
        List<T> items = new ArrayList<>();
        // A null result shows an empty list.
        if (entities == null) {
            return items;
        }
        for (ParticipantEntity entity : entities) {
            items.add(buildItemData(entity));
        }
        return items;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful Facebook login starts the match. Otherwise the friends list keeps
        // waiting.
        if (requestCode == FriendFinderAddActivity.REQUEST_FACEBOOK_LOGIN && resultCode == Activity.RESULT_OK) {
            mFacebookLoginEnded.onNext(null);
        }
    }

    @Override
    public void finish() {
        // Null only when finish runs before onCreate. Unchanged favourites leave the result as it
        // was.
        if (mFavoriteIdsAtStart != null
                && !mFavoriteIdsAtStart.equals(new HashSet<>(ParticipantManager.getFavorParticipantIds()))) {
            setResult(Activity.RESULT_OK, new Intent().putExtra(FAVORITE_RESULT, true));
        }
        super.finish();
    }
}
