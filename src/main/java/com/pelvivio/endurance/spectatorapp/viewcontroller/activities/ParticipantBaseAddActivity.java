/*
 * Base screen for picking participants from a list; subclasses supply the RecyclerView adapter
 * through createAdapter. onCreate reads the intent extras: a searchable flag, a favorite type that
 * defaults to contacts, and an optional title. For the Facebook-friends type it starts a login
 * screen when there is no access token, and a login that does not end with RESULT_OK closes this
 * screen. Non-searchable screens set the adapter at once; searchable ones wait until
 * onCreateOptionsMenu has wired the SearchView, so that userInputs, which adapters can subscribe
 * to, has a view to read from.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import pelvirel.iconify.fonts.ActivityCloudIcons;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.common.ProgressActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.rx.RxSearchView;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.EmptyRecyclerView;
import com.facebook.AccessToken;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.Observable;
import rx.functions.Func1;

public abstract class ParticipantBaseAddActivity extends ProgressActivity {
    public static final String FAVORITE_TITLE = "favorite_title";
    public static final String FAVORITE_TYPE = "favorite_type";

    /**
     * Values for the FAVORITE_TYPE extra; FAVORITE_TYPE_CONTACTS is used when the extra is
     * missing.
     */
    public static final int FAVORITE_TYPE_PARTICIPANTS = 100;
    public static final int FAVORITE_TYPE_CONTACTS = 101;
    public static final int FAVORITE_TYPE_FACEBOOK_FRIENDS = 102;

    public static final String FAVORITE_RESULT = "favorite_result";
    public static final String FAVORITE_CAN_SEARCH = "favorite_can_search";


    protected int mFavoriteType;

    private SearchView mSearchView;
    private EmptyRecyclerView mRecyclerView;
    private AlertDialog mErrorDialog;

    /**
     * Read from FAVORITE_CAN_SEARCH; it decides whether initData runs in onCreate or in
     * onCreateOptionsMenu, and which empty-list text is shown.
     */
    private boolean mIsSearchable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initIntent();
        initUI();

        if (!mIsSearchable) { // searchable screens load their data once the options menu is created
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initIntent() {

        Intent intent = getIntent();
        // Without an intent every field keeps its Java default: the screen is not searchable and
        // mFavoriteType stays 0, which matches none of the type constants.
        if (intent == null) {
            return;
        }

        mIsSearchable = intent.getBooleanExtra(FAVORITE_CAN_SEARCH, false);

        // determine the data
        mFavoriteType = intent.getIntExtra(FAVORITE_TYPE, FAVORITE_TYPE_CONTACTS);

        String title = intent.getStringExtra(FAVORITE_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        // facebook friends need a logged in facebook account
        if (mFavoriteType ==  FAVORITE_TYPE_FACEBOOK_FRIENDS) {
            loginFacebook();
        }
    }

    private void loginFacebook() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Login is started only when no current token exists; its result is handled in
        // onActivityResult.
        if (token == null) {
            Intent intent = new Intent(this, FacebookConnectionActivity.class);
            intent.putExtra("FromMatchParticipants", true);
            startActivityForResult(intent, FriendFinderAddActivity.REQUEST_FACEBOOK_LOGIN);
        }
    }


    private void initUI() {

        setContentView(R.layout.activity_participant_add_base);
        mRecyclerView = (EmptyRecyclerView)findViewById(R.id.favorite_results);
        // getEmptyView reads mIsSearchable, so initIntent has to run before initUI.
        mRecyclerView.setEmptyView(getEmptyView());
        // Built once here and shown by showErrorMessage; the positive button has no listener, so
        // it only closes the dialog.
        mErrorDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.people_finder_add_failed)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    private View getEmptyView() {

        View root = findViewById(R.id.empty_view);

        TextView description = (TextView)root.findViewById(R.id.empty_description);
        if (mIsSearchable) {
            description.setText(R.string.favorite_search_empty_description);
        }
        else {
            description.setText(R.string.participant_not_found);
        }

        return root;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.participant_search_menu, menu);

        if (mIsSearchable) {

            MenuItem itemSearch = menu.findItem(R.id.search);
            // initSearch runs before initData so mSearchView is already set when the adapter is
            // created and calls userInputs.
            initSearch(itemSearch);

            initData();
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Initializes the search view and availability for the activity
     */
    private void initSearch( MenuItem item) {
        // Without the search item mSearchView stays null and userInputs returns an empty stream.
        if (item == null) {
            return;
        }

        item.setIcon(IconUtils.buildMenuIcon(this, ActivityCloudIcons.ac_icon_search));
        item.setVisible(true);

        mSearchView = (SearchView)item.getActionView();
        if (mSearchView == null) {
            return;
        }

        // If the SearchManager is missing, mSearchView is kept but gets no searchable info and is
        // not expanded.
        SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (manager == null) {
            return;
        }

        mSearchView.setSearchableInfo(manager.getSearchableInfo(getComponentName()));
        // Expanding the action view opens the search field straight away instead of showing only
        // the icon.
        item.expandActionView();
    }

    private void initData() {
        if (mRecyclerView == null) {
            return;
        }

        RecyclerView.Adapter adapter = createAdapter();
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Called from initData after initUI, and on searchable screens also after initSearch.
     */
    protected abstract RecyclerView.Adapter createAdapter();

    public void showErrorMessage() {
        if (mErrorDialog == null) {
            return;
        }

        mErrorDialog.show();
    }

    protected Observable<CharSequence> userInputs() {

        // Empty when no search view exists, for example on non-searchable screens or before the
        // options menu is created.
        if (mSearchView == null) {
            return Observable.empty();
        }

        // Only submitted queries count, and the stream stops at DESTROY. For example, submitting "
        // Anna " emits "Anna", submitting "Anna" again right after is dropped by
        // distinctUntilChanged, and "   " trims to empty and is filtered out.
        return RxSearchView.queryTextSubmits(mSearchView)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .map(new Func1<CharSequence, CharSequence>() {
                    @Override
                    public CharSequence call(CharSequence charSequence) {
                        return charSequence.toString().trim();
                    }
                })
                .filter(new Func1<CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence charSequence) {
                        return !TextUtils.isEmpty(charSequence);
                    }
                })
                .distinctUntilChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // handle Facebook login action
        if ((requestCode == FriendFinderAddActivity.REQUEST_FACEBOOK_LOGIN) && (resultCode != Activity.RESULT_OK)) {
            finish();
        }
    }
}
