/*
 * Shows the event list screen: a collapsing app bar with a logo and a search bar sits over a
 * RecyclerView of events fed by EventListPresenter. onCreate builds the snaps and the list, then
 * calls loadEvents, which starts the progress indicator; the presenter answers through onEventList
 * or onEventListError, and both stop it. Tapping a row, or picking an event on
 * EventSearchActivity, goes through selectEvent. That method either opens the event's link in
 * BrowserActivity or opens EventSplashActivity, in some cases after prefetching a splash image. An
 * OK result from the splash screen opens HomeActivity and finishes this screen with RESULT_OK.
 */
package com.pelvivio.endurance.spectatorapp.view.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import pelvirel.iconify.fonts.ActiveIcons;

import arch.pelvirel.mvp.ActivityMvp;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.contract.EventListContracts;
import com.pelvivio.endurance.spectatorapp.model.applicationConfig.ApplicationConfigManager;
import com.pelvivio.endurance.spectatorapp.model.data.Event;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.DeviceManager;
import com.pelvivio.endurance.spectatorapp.model.event.EventService;
import com.pelvivio.endurance.spectatorapp.model.event.MultiEventManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.AppConfigEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.EventFavorRequest;
import com.pelvivio.endurance.spectatorapp.model.singleapp.EventListItemPresenter;
import com.pelvivio.endurance.spectatorapp.model.singleapp.EventListItemView;
import com.pelvivio.endurance.spectatorapp.model.singleapp.EventSplashActivity;
import com.pelvivio.endurance.spectatorapp.presenter.EventListPresenter;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.pelvivio.endurance.spectatorapp.utils.PicassoUtils;
import com.pelvivio.endurance.spectatorapp.utils.ResourceUtils;
import com.pelvivio.endurance.spectatorapp.view.AppBarLayoutSnaps;
import com.pelvivio.endurance.spectatorapp.view.ProgressSnaps;
import com.pelvivio.endurance.spectatorapp.view.StatusBarExtension;
import com.pelvivio.endurance.spectatorapp.view.recyclerview.BaseAdapter;
import com.pelvivio.endurance.spectatorapp.view.recyclerview.BaseViewHolder;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.BrowserActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.HomeActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.EmptyRecyclerView;
import com.joanzapata.iconify.IconDrawable;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

public class EventListActivity extends AppCompatActivity implements EventListContracts.View {

    private static final String TAG = EventListActivity.class.getSimpleName();

    /**
     * Boolean intent extra; when it is true, an OK result from the splash screen opens
     * HomeActivity without first calling finishAffinity.
     */
    public static final String FROM_APP_SPLASH = "from_app_splash";
    /**
     * Request codes that onActivityResult uses to tell the splash result from the search result.
     */
    private static final int REQUEST_SPLASH = 1000;
    private static final int REQUEST_SEARCH = 1001;
    /**
     * Group, id and order of the filter item that onPrepareOptionsMenu adds while the app bar is
     * collapsed; onOptionsItemSelected matches on the id.
     */
    private static final int MENU_GROUP_ID = 1;
    private static final int MENU_FILTER_ID = 1;
    private static final int MENU_FILTER_ORDER = 1;

    /**
     * Smallest scale of the logo container, reached when the offset ratio in the app bar listener
     * reaches 1.
     */
    private static final float MIN_SCALE_LOGO = 0.5f;

    private EventListPresenter mEventListPresenter;
    private ItemAdapter mItemAdapter;
    private EmptyRecyclerView mEventListRecyclerView;

    private Menu mToolbarMenu;

    private ProgressSnaps mProgressSnaps;
    private AppBarLayoutSnaps mAppBarLayoutSnaps;

    private View mLogoImgTopContainer;
    private View mMask;
    private View mSearchBarContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is created before super.onCreate, but it is only bound to this view later,
        // in onResume.
        mEventListPresenter = ActivityMvp.of(this).create(EventListPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);

        StatusBarExtension.setColor(getWindow(),
                getResources().getColor(R.color.event_list_color));
        // init snaps first time before first refresh
        initSnaps();
        // The adapter must exist before loadEvents, because onEventList and onEventListError write
        // to mItemAdapter.
        initEventRecyclerView();
        // load fist time events
        loadEvents();
    }

    private void initSnaps() {
        mProgressSnaps = new ProgressSnaps(this);

        // init app bar snaps
        mAppBarLayoutSnaps = new AppBarLayoutSnaps(this);
        // The expanded header height and the action bar height are handed to the snaps together as
        // the app bar's constants.
        final float eventListHeaderHeight = ResourceUtils
                .getDimension(R.dimen.event_list_header_height);
        final float actionBarHeight = ResourceUtils
                .getDimensionAttr(android.R.attr.actionBarSize);

        mAppBarLayoutSnaps.setAppBarConstants(eventListHeaderHeight, actionBarHeight);
        // init toolbar
        mAppBarLayoutSnaps.setToolbar(R.id.toolbar, supportActionBar ->
                supportActionBar.setDisplayShowTitleEnabled(false));

        // appbar offset change
        mAppBarLayoutSnaps.setOnOffsetChangeListener(R.id.appbar, (aFloat, f) -> {
            // Ratio of f to aFloat, capped at 1: with aFloat 200 and f 50 it is 0.25, and once f
            // reaches or passes aFloat it stays 1.
            float offsetScale = 1f;
            if (f < aFloat) {
                offsetScale = f / aFloat;
            }

            // Maps the ratio linearly onto a scale from 1 down to MIN_SCALE_LOGO: a ratio of 0.25
            // gives 1 - 0.25 * 0.5 = 0.875, and a ratio of 1 gives 0.5.
            final float scale = 1 - offsetScale * (1 - MIN_SCALE_LOGO);
            mLogoImgTopContainer.setScaleX(scale);
            mLogoImgTopContainer.setScaleY(scale);

            // The mask fades in with the same ratio, from transparent at 0 to opaque at 1.
            mMask.setAlpha(offsetScale);

        });
        // app bar layout ready
        mAppBarLayoutSnaps.setOnActionBarLayoutReady(snapToolbarManager -> {
            // The header and search bar views are looked up only when the snaps report the layout
            // as ready, so mLogoImgTopContainer, mMask and mSearchBarContainer are null until
            // then.
            initAppBarLayoutViewsInSnap();
            initSearchBarInAppBarLayoutSnap();
        });
    }

    private void initAppBarLayoutViewsInSnap() {
        // logo image container
        mLogoImgTopContainer = findViewById(R.id.header_images);
        // With no app config loaded, both logo URLs become empty strings.
        final AppConfigEntity appConfig = ConfigurationManager.getAppConfig();
        // logo background image
        final String logoUrl = appConfig == null ? "" : appConfig.getLogo();
        PicassoUtils.loadImage((ImageView) findViewById(R.id.event_logo_bg), logoUrl, R.drawable.event_logo_bg);
        mMask = findViewById(R.id.event_logo_bg_mask);

        // logo top image
        final String eventListLogo = appConfig == null ? "" : appConfig.getLogoIcon();
        PicassoUtils.loadImage((ImageView) findViewById(R.id.event_logo_top), eventListLogo, R.drawable.event_logo_top, true);

    }

    private void initSearchBarInAppBarLayoutSnap() {
        mSearchBarContainer = findViewById(R.id.search_bar_container);
        final View searchBar = findViewById(R.id.search_bar);
        final ImageView ivSearchIcon = findViewById(R.id.search_bar_icon);
        final View viewBarFilter = findViewById(R.id.search_bar_filter);
        final ImageView ivSearchFilter = findViewById(R.id.search_bar_filter_icon);
        // icons
        ivSearchIcon.setImageDrawable(createMenuIcon(ActiveIcons.ac_icon_search));
        ivSearchFilter.setImageDrawable(createMenuIcon(ActiveIcons.ac_icon_filter));
        // click listeners
        ivSearchIcon.setOnClickListener(view -> showEventSearchScreen());
        viewBarFilter.setOnClickListener(view -> showEventsFilterScreen());
        searchBar.setOnClickListener(view -> showEventSearchScreen());

    }

    private void initEventRecyclerView() {
        mEventListRecyclerView = findViewById(R.id.recycler_view);
        // Row taps call selectEvent, the same entry point used for events returned by the search
        // screen.
        mItemAdapter = new ItemAdapter(this::selectEvent);
        mEventListRecyclerView.setAdapter(mItemAdapter);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mEventListRecyclerView.setLayoutManager(layoutManager);

        final RecyclerView.ItemDecoration itemDecoration = createItemDecoration();
        mEventListRecyclerView.setItemDecoration(itemDecoration);
        mEventListRecyclerView.setHasFixedSize(false);

        // onEventListError later reads this view back through getEmptyView and sets its message.
        mEventListRecyclerView.setEmptyView(findViewById(R.id.empty_view));
    }

    private void showEventSearchScreen() {
       // Started for a result, so the picked event comes back through onActivityResult under
       // REQUEST_SEARCH.
       EventSearchActivity.start(EventListActivity.this, REQUEST_SEARCH);
    }

    private void showEventsFilterScreen() {
        // Only writes a debug log; both the search bar's filter view and the toolbar filter item
        // end up here.
        Log.d(TAG, "showEventsFilter");
    }

    public void retry(View view) {
        // Reloads the events, then asks ApplicationConfigManager to recheck its resources.
        loadEvents();
        ApplicationConfigManager.getInstance().checkConigResources();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The view is attached to the presenter on every resume; the loadEvents call in onCreate
        // runs before this first bind.
        mEventListPresenter.bindView(this);
    }

    private void loadEvents() {
        // Colors the progress indicator white_70, then starts it; onEventList or onEventListError
        // ends it.
        initLoadEventsProgress();
        startLoading();

        mEventListPresenter.load();
    }

    @Override
    public void onEventList(List<Event> Events) {
        // The search bar is shown only for a non-empty list: a null list and an empty list both
        // hide it.
        final boolean hasEvents = Events != null && !Events.isEmpty();
        mSearchBarContainer.setVisibility(hasEvents ? View.VISIBLE : View.GONE);

        // The list is handed to the adapter as is, even when null, and the whole list is redrawn.
        mItemAdapter.setItems(Events);
        mItemAdapter.notifyDataSetChanged();
        endLoading();
    }

    @Override
    public void onEventListError() {
        // An error clears the list, which leaves the empty view as the visible state.
        mItemAdapter.setItems(null);
        mItemAdapter.notifyDataSetChanged();

        View emptyView = mEventListRecyclerView.getEmptyView();
        if (emptyView != null && emptyView instanceof TextView) {
            // The message depends on connectivity when the error arrives: offline shows
            // no_internet_msg, online shows no_event_msg.
            int textMessage = DeviceManager.isNetworkAvailable() ?
                    R.string.no_event_msg : R.string.no_internet_msg;
            ((TextView) emptyView).setText(textMessage);
        }
        endLoading();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_event_list, menu);
        // The menu is kept so that onPrepareOptionsMenu can change it.
        this.mToolbarMenu = menu;

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // While collapsed, the toolbar takes over from the header's search bar: it gets a filter
        // action item and a search icon as the home-up button, which onOptionsItemSelected routes
        // to the filter and search screens.
        if (!mAppBarLayoutSnaps.isAppBarExpanded()) {
            // Each prepare while collapsed replaces the filter item with the same group, id and order.
            mToolbarMenu.removeItem(MENU_FILTER_ID);
            final MenuItem searchMenuItem = mToolbarMenu.add(MENU_GROUP_ID, MENU_FILTER_ID, MENU_FILTER_ORDER, "Filter");
            searchMenuItem
                    .setIcon(createMenuIcon(ActiveIcons.ac_icon_filter))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(createMenuIcon(ActiveIcons.ac_icon_search));
            }
        } else {
            // When expanded, the header's search bar is on screen, so the home-up button is
            // hidden.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        }
        // Passes mToolbarMenu, the menu saved in onCreateOptionsMenu, rather than the parameter.
        return super.onPrepareOptionsMenu(mToolbarMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (MENU_FILTER_ID == item.getItemId()) {
            showEventsFilterScreen();
        } else if (android.R.id.home == item.getItemId()) {
            showEventSearchScreen();
        }
        // Every item is reported as handled, including items that match neither id.
        return true;
    }

    private void selectEvent(Event event) {
        if (event == null) {
            return;
        }

        final String idEvent = String.valueOf(event.getEventId());

        // Offline, only events that MultiEventManager already records as accessed may be opened,
        // and any other gets an error dialog; online, every event passes this check.
        if (!DeviceManager.isNetworkAvailable() && !MultiEventManager.isEventAccess(idEvent)) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.error_event_config)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                    .show();
            return;
        }
        final String eventSource = event.getEventSource();
        // A null source is treated as empty, so it never matches EVENT_TYPE_AT and goes down the
        // splash path.
        if (EventListItemPresenter.EVENT_TYPE_AT.equals(eventSource == null ? "" : eventSource)) {
            selectAtEvent(event);
        } else {
            selectAweEvent(event);
        }
    }

    private void selectAtEvent(Event event) {
        final String arLink = event.getArLink();
        // A null or empty link makes the tap do nothing.
        if (TextUtils.isEmpty(arLink)) {
            return;
        }

        final Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra(BrowserActivity.EXTRA_LOAD_URL, arLink);
        startActivity(intent);
    }

    private void selectAweEvent(Event event) {
        final String splashScreen = event.getSplashScreen();
        // Without a splash image URL, the splash screen opens at once and no favorite request is
        // sent.
        if (TextUtils.isEmpty(splashScreen)) {
            viewEventSplashScreen(event);
            return;
        }
        final String eventId = String.valueOf(event.getEventId());
        // The splash image is prefetched while the progress indicator runs; both callbacks end the
        // indicator and open the splash screen.
        startLoading();
        Picasso.get().load(splashScreen).fetch(new Callback() {
            @Override
            public void onSuccess() {
                viewEventSplashScreen(event);
                // Only a successful prefetch records the event as accessed, and that record is
                // what later lets selectEvent open the event while offline.
                MultiEventManager.accessEvent(eventId);
                endLoading();
            }

            @Override
            public void onError(Exception ex) {
                // After a failed prefetch, the splash URL is cleared on the event before the event
                // is passed to EventSplashActivity.
                event.setSplashScreen(null);
                viewEventSplashScreen(event);

                endLoading();

            }
        });
        // if event not accessed yet and not favorite
        if (!MultiEventManager.isEventAccess(eventId) && !event.isFavorite()) {
            // The favorite request is fire-and-forget: its result is ignored and an error is only
            // logged.
            EventService.setFavorite(String.valueOf(event.getEventId()), new EventFavorRequest(ConfigurationManager.loadDeviceAppUuid(), true))
                    .subscribe(result -> {}, throwable -> {
                        Log.d(TAG, "set fav err", throwable);
                    });
        }
    }

    private void viewEventSplashScreen(Event viewEvent) {
        Intent intent = new Intent(this, EventSplashActivity.class);
        // The whole Event travels as an intent extra; the search result path reads an Event back
        // with getSerializableExtra.
        intent.putExtra(EventSplashActivity.KEY_EVENT, viewEvent);
        // An OK result under REQUEST_SPLASH leads to HomeActivity in onActivityResult.
        startActivityForResult(intent, REQUEST_SPLASH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SPLASH && resultCode == Activity.RESULT_OK) {
            final Intent intent = getIntent();
            // When this screen was opened from the app splash flow, HomeActivity is started on top
            // and no other activities are finished.
            if (intent != null && intent.getBooleanExtra(FROM_APP_SPLASH, false)) {
                startActivity(new Intent(this, HomeActivity.class));
            } else {
                try {
                    // Otherwise, this activity and the activities below it in the task with the
                    // same affinity are finished first; an IllegalStateException from that call is
                    // ignored, so HomeActivity still starts.
                    finishAffinity();
                }catch (IllegalStateException e){

                }
                startActivity(new Intent(this, HomeActivity.class));
            }
            // Both branches report RESULT_OK to whatever started this screen, then close it.
            setResult(RESULT_OK);
            finish();
        } else if (REQUEST_SEARCH == requestCode && resultCode == Activity.RESULT_OK) {
            // The picked event goes through selectEvent, so the offline check and routing match a
            // direct row tap.
            Event event = (Event) data.getSerializableExtra(EventSearchActivity.EXTRA_OUT_EVENT);
            selectEvent(event);
        }
    }

    public void startLoading() {
        mProgressSnaps.startLoading();
    }

    public void endLoading() {
        mProgressSnaps.endLoading();
    }

    private void initLoadEventsProgress() {
        if (mProgressSnaps != null) {
            mProgressSnaps.setColor(ContextCompat.getColor(this, R.color.white_70));
        }
    }
    @Override
    protected void onDestroy() {
        // Releases the progress snaps before the activity is torn down.
        mProgressSnaps.destroy();
        super.onDestroy();
    }

    private IconDrawable createMenuIcon(ActiveIcons iconType) {
        // Every toolbar and search bar icon is built here, in white.
        return IconUtils.buildMenuIcon(this, iconType, ContextCompat.getColor(this, R.color.white));
    }

    private RecyclerView.ItemDecoration createItemDecoration() {
        // Dividers are transparent, so no line is drawn between rows.
        return new HorizontalDividerItemDecoration.Builder(this)
                .color(Color.TRANSPARENT)
                .build();
    }

    /**
     * Callback from a row tap to the activity; ItemAdapter receives selectEvent as its
     * implementation.
     */
    private interface EventSelectListener {
        void onEventSelect(Event event);
    }

    /**
     * Factory passed to BaseAdapter that wraps each inflated row view in an ItemViewHolder.
     */
    public static class ItemViewHolderBuilder implements BaseViewHolder.Builder<ItemViewHolder> {

        @Override
        public ItemViewHolder build(View binding) {
            return new ItemViewHolder(binding);
        }
    }

    /**
     * Row holder that hands drawing of the event to EventListItemView and forwards clicks to the
     * listener.
     */
    private static class ItemViewHolder extends BaseViewHolder<Event> {
        private EventListItemView mEventItemView;
        private EventSelectListener mEventListener;

        ItemViewHolder(View itemView) {
            super(itemView);
            mEventItemView = itemView.findViewById(R.id.event_list_item);
        }

        void setEventListener(EventSelectListener eventListener) {
            mEventListener = eventListener;
        }

        @Override
        public void bindData(Event item) {
            mEventItemView.onBind(item);
            // The click listener is replaced on every bind, so it reports the item currently
            // bound; without a listener the tap is ignored.
            mEventItemView.setOnClickListener(view -> {
                if (mEventListener != null) {
                    mEventListener.onEventSelect(item);
                }
            });
        }
    }

    /**
     * Adapter that inflates event_list_item rows and gives each holder the activity's selection
     * callback.
     */
    private static class ItemAdapter extends BaseAdapter<Event, ItemViewHolder> {

        private final EventSelectListener mEventListener;

        ItemAdapter(EventSelectListener eventListener) {
            super(R.layout.event_list_item, new ItemViewHolderBuilder());
            mEventListener = eventListener;
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            // The listener is set on every bind, ahead of the base class's binding, so recycled
            // holders carry it as well.
            holder.setEventListener(mEventListener);
            super.onBindViewHolder(holder, position);
        }
    }
}
