/*
 * Shows the list of events under a collapsible header with a logo and a search bar, and opens an
 * event when a row is picked or search returns one. The list is fed by dataSource, which fetches
 * again from EventRepository on each START and cuts the fetch off at STOP. An empty result hides
 * the search bar and sets the empty view's text. One scroll-progress stream from createAnimator,
 * running from 0 to 1, drives header height, mask alpha, logo scale and search bar fade together.
 * Opening an event either loads its link in a browser or starts EventSplashActivity for a result,
 * after which this activity finishes.
 */
package com.pelvivio.endurance.spectatorapp.model.singleapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import pelvirel.iconify.fonts.ActiveIcons;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.applicationConfig.ApplicationConfigManager;
import com.pelvivio.endurance.spectatorapp.model.data.Event;
import com.pelvivio.endurance.spectatorapp.model.data.source.EventRepository;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.DeviceManager;
import com.pelvivio.endurance.spectatorapp.model.event.EventService;
import com.pelvivio.endurance.spectatorapp.model.event.MultiEventManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.AppConfigEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.EventFavorRequest;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.pelvivio.endurance.spectatorapp.utils.PicassoUtils;
import com.pelvivio.endurance.spectatorapp.utils.ResourceUtils;
import com.pelvivio.endurance.spectatorapp.view.event.EventSearchActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.BrowserActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.HomeActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.common.ProgressActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.common.RxModelAdapter;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.EmptyRecyclerView;
import com.jakewharton.rxbinding.support.v4.widget.RxNestedScrollView;
import com.jakewharton.rxbinding.view.ViewScrollChangeEvent;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Event list view.
 */
public class EventListActivity
    extends ProgressActivity
{

    private static final String TAG = "EventListActivity";

    /**
     * Request codes that onActivityResult uses to tell a finished splash screen from a finished
     * search.
     */
    private static final int REQUEST_SPLASH = 1000;
    private static final int REQUEST_SEARCH = 1001;

    // express to show this splash screen to go into app
    public static final String FROM_APP_SPLASH = "from_app_splash";

    /**
     * Smallest logo scale, reached when the header is fully collapsed (progress 1).
     */
    private static final float MIN_SCALE_LOGO = 0.5f;

    private View mHeader;
    private View mMask;
    private View mLogo;

    private float mMinHeaderHeight; // == tool bar height
    private float mMaxHeaderHeight; // == header origin height

    private RxModelAdapter<Event> mAdapter;
    private EmptyRecyclerView mEventList;

    private ImageView mLogoImgBg;
    private ImageView mLogoImgTop;

    private View        mSearchBar;
    private ImageView   mSearchBarIcon;
    private View        mSearchBarFilter;
    private ImageView   mSearchBarFilterIcon;


    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        setContentView( R.layout.activity_event_list );

        // initUI must run before initAction, because the scroll stream subscribed in initAction
        // calls update methods that use the header, mask, logo and search bar views found by
        // initUI.
        initUI();
        initAction();
    }

    private void initUI()
    {
        setStatusBarColor( getResources().getColor(R.color.event_list_color) );

        initProgress();
        initClose();
        initLogo();
        initSearchBar();
        initEventList();
    }

    private void initAction()
    {
        // max header is aways match with event list header height.
        mMaxHeaderHeight = ResourceUtils.getDimension(R.dimen.event_list_header_height);
        // Both heights must be set before createAnimator runs, because it captures their
        // difference once as the scroll distance over which the header collapses.
        mMinHeaderHeight = ResourceUtils.getDimensionAttr(android.R.attr.actionBarSize);

        // listen scroll and update animation
        createAnimator().subscribe(this::updateAnimation );
    }

    private void initProgress()
    {
        // Tints the progress indicator with the event theme color only when the base class
        // provides one.
        if ( mProgress != null ) {
            mProgress.setColor( ConfigurationManager.getMainThemeColor() );
        }
    }

    private void initClose()
    {
        final View btnClose = findViewById( R.id.close );

        // The close button is hidden until MultiEventManager reports that an event is ready, so
        // the list cannot be dismissed with it before then.
        if ( !MultiEventManager.isEventReady() && btnClose != null ) {
            btnClose.setVisibility( View.GONE );
        }
    }

    private void initLogo()
    {
        final AppConfigEntity appConfig = ConfigurationManager.getAppConfig();

        // A missing app config yields empty URLs rather than null. Each load call also passes a
        // bundled drawable.
        final String logBg = appConfig == null ? "":appConfig.getLogo();
        initLogoBg(logBg);

        final String topBg = appConfig == null ? "" : appConfig.getLogoIcon();
        initLogoTop(topBg);
    }

    private void initLogoBg( final String logoBg )
    {
        mLogoImgBg = findViewById( R.id.event_logo_bg );

        PicassoUtils.loadImage( mLogoImgBg,
                logoBg,
                R.drawable.event_logo_bg );
    }

    private void initLogoTop( final String logoTop )
    {
        mLogoImgTop = findViewById( R.id.event_logo_top );

        PicassoUtils.loadImage( mLogoImgTop,
                logoTop,
                R.drawable.event_logo_top, true );
    }

    private void initSearchBar()
    {
        mSearchBar = findViewById( R.id.search_bar );

        mSearchBarIcon = findViewById( R.id.search_bar_icon );
        mSearchBarFilter = findViewById( R.id.search_bar_filter );

        mSearchBarFilterIcon = findViewById( R.id.search_bar_filter_icon );

        mMarginSearchBarIcon = getResources().getDimensionPixelSize(R.dimen.search_bar_icon_horizontal_margin);

        // The icons' laid-out margins are captured as their expanded positions. updateSearchBar
        // moves each margin from this value toward mMarginSearchBarIcon as the header collapses.
        mMarginInitialSearchIcon = getMarginLayoutParams(mSearchBarIcon).leftMargin;
        mMarginInitialFilterIcon = getMarginLayoutParams(mSearchBarFilterIcon).rightMargin;

        int iconColor = ContextCompat.getColor(this, R.color.white);
        mSearchBarIcon.setImageDrawable(IconUtils.buildMenuIcon(this, ActiveIcons.ac_icon_search, iconColor));
        mSearchBarFilterIcon.setImageDrawable(IconUtils.buildMenuIcon(this, ActiveIcons.ac_icon_filter, iconColor));

        mSearchBarIcon.setOnClickListener(v -> showEventSearch());
        mSearchBarFilterIcon.setOnClickListener(v -> {});
        mSearchBar.setOnClickListener(v -> showEventSearch());

        // The search bar starts hidden and is shown only once dataSource delivers a non-empty
        // list.
        showSearchBar(false);
    }

    private void showEventSearch()
    {
        EventSearchActivity.start(this, REQUEST_SEARCH);
    }

    private void showSearchBar(boolean show)
    {
        mSearchBar.setVisibility(show? View.VISIBLE : View.GONE);
        mSearchBarIcon.setVisibility(show? View.VISIBLE : View.GONE);
        mSearchBarFilter.setVisibility(show? View.VISIBLE : View.GONE);
        mSearchBarFilterIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void initEventList()
    {
        mEventList = findViewById( R.id.event_list );
        // Without the list view, the header, mask and logo fields stay null. The update methods
        // check for that and skip their work.
        if ( mEventList == null )
            return;

        // Nested scrolling is turned off so the enclosing NestedScrollView does the scrolling, and
        // its scroll events drive the header animation in createAnimator.
        mEventList.setNestedScrollingEnabled( false );
        mEventList.setHasFixedSize( false );
        mHeader = findViewById( R.id.event_list_header );
        mMask = findViewById( R.id.event_logo_bg_mask );
        mLogo = findViewById( R.id.event_logo_top );

        // set adapter
        mAdapter = new RxModelAdapter<>( dataSource(), R.layout.event_list_item );

        // handle events
        mAdapter.itemClicks().subscribe( itm -> selectEvent(itm.second) );

        mEventList.setItemDecoration( createItemDecoration() );
        mEventList.setAdapter( mAdapter );
        mEventList.setEmptyView(findViewById( R.id.empty_view ));
    }

    private float mMarginInitialSearchIcon;
    private float mMarginInitialFilterIcon;

    private float mMarginSearchBarIcon;

    private Observable<Float> createAnimator()
    {
        final NestedScrollView scrollView = findViewById( R.id.event_scroll );
        // Without the scroll view no progress is ever emitted, so the header keeps its laid-out
        // size.
        if ( scrollView == null )
            return Observable.empty();

        // Scroll distance over which the header collapses. For example, a 200px header over a 56px
        // toolbar collapses across the first 144px of scroll.
        final float height = mMaxHeaderHeight - mMinHeaderHeight;

        // Progress is scrollY divided by that distance, capped at 1: scrollY 72 of 144 gives 0.5,
        // and 300 gives 1. If the distance is not positive, any non-negative scrollY maps to 1.
        // distinctUntilChanged drops repeats, such as successive 1s while scrolling past the
        // collapse point.
        final Observable<Float> progress =
                RxNestedScrollView
                        .scrollChangeEvents( scrollView )
                        .map( ViewScrollChangeEvent::scrollY )
                        .map( y -> y < height ? (float)(y)/height:1 )
                        .distinctUntilChanged();

        return progress;
    }

    private void updateAnimation( float progress )
    {
        // All four updates get the same progress value, so header, mask, logo and search bar stay
        // in step.
        updateHeader( progress );
        updateMask( progress );
        updateLogo( progress );
        updateSearchBar(progress);
    }

    private void updateLogo( float progress )
    {
        if ( mLogo == null )
            return;

        // Scale shrinks linearly from 1 to MIN_SCALE_LOGO. Progress 0.5 gives 1 - 0.5 * 0.5 =
        // 0.75.
        final float scale = 1 - progress * (1-MIN_SCALE_LOGO);

        mLogo.setScaleX( scale );
        mLogo.setScaleY( scale );
    }

    private void updateSearchBar(float progress)
    {
        // The bar fades twice as fast as the header collapses: alpha is 1 at progress 0, 0.5 at
        // progress 0.25, and 0 from progress 0.5 on.
        float alpha = 1 - Math.min(2*progress, 1f);

        if (mSearchBar != null)
            mSearchBar.setAlpha(alpha);
        if (mSearchBarFilter != null)
            mSearchBarFilter.setAlpha(alpha);

        if (mSearchBarIcon != null) {
            // The margin moves linearly from its captured initial value at progress 0 to
            // mMarginSearchBarIcon at progress 1. For example, an initial 48 with a target of 16
            // gives 32 at progress 0.5. The same rule drives the filter icon's right margin below.
            float margin = mMarginSearchBarIcon + (mMarginInitialSearchIcon - mMarginSearchBarIcon)*(1 - progress);
            getMarginLayoutParams(mSearchBarIcon).leftMargin = (int) margin;
        }

        if (mSearchBarFilterIcon != null) {
            float margin = mMarginSearchBarIcon + (mMarginInitialFilterIcon - mMarginSearchBarIcon)*(1 - progress);
            getMarginLayoutParams(mSearchBarFilterIcon).rightMargin = (int) margin;
        }
    }

    private ViewGroup.MarginLayoutParams getMarginLayoutParams(View view) {
        // The cast requires the view's parent to give it margin layout params. Otherwise it throws
        // ClassCastException.
        return (ViewGroup.MarginLayoutParams) view.getLayoutParams();
    }

    private void updateMask( float progress )
    {
        if ( mMask == null )
            return;

        mMask.setAlpha( progress );
    }

    private void updateHeader( float progress )
    {
        if ( mHeader == null)
            return;

        // Height interpolates from max to min. With max 200 and min 56, progress 0.5 gives 200 -
        // 0.5 * 144 = 128. The early return skips setLayoutParams, and the relayout it triggers,
        // when the rounded height is unchanged.
        final int height = (int)(mMaxHeaderHeight - progress*(mMaxHeaderHeight-mMinHeaderHeight));
        final ViewGroup.LayoutParams params = mHeader.getLayoutParams();
        if ( params.height == height )
            return;

        params.height = height;
        mHeader.setLayoutParams( params );
    }

    private void selectEvent( final Event event )
    {
        if ( event == null )
            return;

        // if there is not network and has not Cache File, then show alert Dialog to tell user.

        String eventIdString = String.valueOf( event.getEventId());

        // Offline, an event can be opened only if MultiEventManager has recorded earlier access to
        // it. Otherwise a dismissable alert is shown and nothing opens.
        if ( !DeviceManager.isNetworkAvailable() && !MultiEventManager.isEventAccess(eventIdString)) {
            (new AlertDialog.Builder(this))
                    .setMessage(R.string.error_event_config)
                    .setCancelable( true )
                    .setPositiveButton(android.R.string.ok,
                            (dialog, which) ->
                                    dialog.dismiss())
                            .show();
            return;
        }

        final String eventType = event.getEventSource();
        // A null source is mapped to an empty string because switching on a null String throws.
        // Any value other than EVENT_TYPE_AT, including null, takes the splash path.
        switch ( eventType == null?"":eventType ) {

            // AT event
            case EventListItemPresenter.EVENT_TYPE_AT:
                selectAtEvent( event );
                break;

            default:
                selectAweEvent( event );
        }
    }

    private void selectAtEvent( final Event event )
    {
        final String arLink = event.getArLink();
        // An AT event with no link is ignored without any message.
        if ( TextUtils.isEmpty(arLink) )
            return;

        final Intent intent = new Intent( this, BrowserActivity.class );
        intent.putExtra(BrowserActivity.EXTRA_LOAD_URL, arLink );

        startActivity( intent );
    }

    private void selectAweEvent( final Event event )
    {
        final String splashScreen = event.getSplashScreen();

        // With no splash URL the splash activity starts at once. With one, it starts only after
        // Picasso has fetched the image, or after the fetch fails and the event's splash URL is
        // set to null.
        if ( TextUtils.isEmpty(splashScreen))
            viewEventSplashScreen( event );

        String eventIdString = String.valueOf(event.getEventId());

        // preload the splash screen
        if ( !TextUtils.isEmpty(splashScreen) ) {
            startLoading();

            Picasso.get().load(splashScreen).fetch(new Callback() {
                @Override
                public void onSuccess() {
                    viewEventSplashScreen( event );
                    // Only a successful preload records the event as accessed, and that record is
                    // what lets selectEvent open it offline later.
                    MultiEventManager.accessEvent(eventIdString);
                    endLoading();
                }

                @Override
                public void onError(Exception e) {
                    event.setSplashScreen(null);
                    viewEventSplashScreen( event );
                    endLoading();
                }
            });
        }

        // add to favor
        if ( !MultiEventManager.isEventAccess(eventIdString)
            && !event.isFavorite()) {
            // The favorite request is sent when the event is neither recorded as accessed nor
            // already a favorite. It runs alongside the preload, not after it, so isEventAccess is
            // read before onSuccess records access. Failures are only logged, and the local
            // Event's favorite flag is not changed in either case.
            final EventFavorRequest favorRequest = new EventFavorRequest(ConfigurationManager.loadDeviceAppUuid(), true);

            EventService.setFavorite(String.valueOf(event.getEventId()), favorRequest).subscribe(
                    v -> {

                    },
                    e -> {
                        Log.d(TAG, "set fav err", e);
                    }
            );
        }
    }

    private void viewEventSplashScreen( final Event event )
    {
        final Intent intent = new Intent( this, EventSplashActivity.class );
        intent.putExtra(EventSplashActivity.KEY_EVENT, event);

        // Started for a result so onActivityResult can close this list once the splash screen
        // returns RESULT_OK.
        startActivityForResult( intent, REQUEST_SPLASH );
    }

    private RecyclerView.ItemDecoration createItemDecoration()
    {
        // Dividers are drawn transparent, so no line shows between rows.
        return new HorizontalDividerItemDecoration.Builder( this )
                .color( Color.TRANSPARENT )
                .build();
    }

    /**
     * Public with a single View parameter, which is the signature an android:onClick handler
     * declared in layout XML needs.
     */
    public void onClose( View view )
    {
        finish();
    }

    private Observable<List<Event>> dataSource()
    {
        return dataSource(false);
    }

    /**
     * immediate adds a START emission at once so the list loads without waiting for the next
     * onStart. retry uses this because the activity is already started when it runs.
     */
    private Observable<List<Event>> dataSource( boolean immediate )
    {
        final Observable<ActivityEvent> evOnResume = onLifeEvent(ActivityEvent.START);
        final Observable<ActivityEvent> trigger =
                immediate ? Observable.merge( Observable.just(ActivityEvent.START), evOnResume ):evOnResume;

        // Each START triggers a fresh fetch. switchMap drops any fetch still running when a new
        // trigger arrives, and each fetch is also cut off at STOP. The whole stream ends at
        // DESTROY, and list handling runs on the main thread.
        return trigger
                .switchMap( ev ->
                        addProgress(getEventList())
                                .compose(bindUntilEvent(ActivityEvent.STOP))
                )
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext( list -> {

                    // A null or empty list hides the search bar and sets the empty view's text by
                    // connectivity: the no-event message when online, the no-internet message when
                    // offline.
                    if ( list == null || list.isEmpty() ) {

                        if (mEventList == null)
                            return;

                        final View emptyView = mEventList.getEmptyView();
                        if (emptyView == null)
                            return;

                        if (emptyView instanceof TextView) {
                            int strResId = DeviceManager.isNetworkAvailable() ?
                                    R.string.no_event_msg : R.string.no_internet_msg;
                            ((TextView) emptyView).setText(strResId);
                        }

                        showSearchBar(false);

                    } else
                        showSearchBar(true);
                });
    }

    private Observable<List<Event>> getEventList()
    {
        return EventRepository.getInstance().getList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A splash screen that returns RESULT_OK ends this list with RESULT_OK. When the activity
        // was launched with FROM_APP_SPLASH set, the home page is started first.
        if (requestCode == REQUEST_SPLASH && resultCode == Activity.RESULT_OK ) {

            final Intent intent = getIntent();
            if ( intent != null && intent.getBooleanExtra(FROM_APP_SPLASH, false) )
            {
                // launch home page
                startActivity(new Intent(this, HomeActivity.class));
            }

            setResult( Activity.RESULT_OK );
            finish();

        } else if (REQUEST_SEARCH == requestCode && resultCode == Activity.RESULT_OK) {
            // The adapter's data is cleared before the chosen event is opened. data is read
            // without a null check, so a RESULT_OK from search must carry an Intent.
            mAdapter.clearDataSource();

            Event event = (Event) data.getSerializableExtra(EventSearchActivity.EXTRA_OUT_EVENT);
            selectEvent(event);
        }
    }

    /**
     * Also an onClick-style handler. It replaces the adapter's source with an immediate stream so
     * the list reloads now, then asks ApplicationConfigManager to check its config resources.
     */
    public void retry( View view )
    {
        if ( mAdapter != null )
            mAdapter.setDataSource( dataSource(true) );

        // check the event configurations

        ApplicationConfigManager.getInstance().checkConigResources();
    }

}
