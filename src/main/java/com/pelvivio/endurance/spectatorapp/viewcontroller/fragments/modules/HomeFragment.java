/*
 * Shows the event's home screen: a list of tiles read from the configuration, an optional
 * full-screen header, and options-menu shortcuts to notifications, messages, AR and photo upload.
 * When the host intent names no module or the home module, the view is switched into home-page
 * style: the main container loses its margins, and scrolling past the header fades in a
 * theme-colored mask and the action bar colors. The theme and font colors and the saved container
 * layout params are captured during view creation and used again in onDestroyView to put the
 * action bar and container back. On each resume the fragment registers a local broadcast receiver,
 * restores any unfinished virtual run and restarts the tile countdown; a successful passport
 * sign-in or a finished passport load triggers the same refresh. Menu items subscribe to unread
 * and participant streams that stay alive until the fragment is destroyed.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.modules;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import pelvirel.app.event.EventConfig;
import pelvirel.iconify.fonts.ActivityCloudIcons;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.features.ar.ArActivity;
import com.pelvivio.endurance.spectatorapp.model.Configuration;
import com.pelvivio.endurance.spectatorapp.model.EventBroadcast;
import com.pelvivio.endurance.spectatorapp.model.Link;
import com.pelvivio.endurance.spectatorapp.model.Module;
import com.pelvivio.endurance.spectatorapp.model.Tile;
import com.pelvivio.endurance.spectatorapp.model.event.ActivePassportManager;
import com.pelvivio.endurance.spectatorapp.model.event.AppSession;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.FriendManager;
import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;
import com.pelvivio.endurance.spectatorapp.model.event.TrackManager;
import com.pelvivio.endurance.spectatorapp.model.event.UserManager;
import com.pelvivio.endurance.spectatorapp.model.message.MessageManager;
import com.pelvivio.endurance.spectatorapp.model.notification.NotificationListActivity;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.ExtParamsEntity;
import com.pelvivio.endurance.spectatorapp.utils.ColorUtils;
import com.pelvivio.endurance.spectatorapp.utils.GlideUtils;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.pelvivio.endurance.spectatorapp.utils.ResourceUtils;
import com.pelvivio.endurance.spectatorapp.utils.StorageUtils;
import com.pelvivio.endurance.spectatorapp.utils.StringUtils;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxBus;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxValueAnimation;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.HomeActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.PeopleWizardActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.PhotoSourceActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.common.BaseEventFragment;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.PassportInfo;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.TileItemView;
import com.pelvivio.passport.event.PassportEvent;
import com.jakewharton.rxbinding.support.v4.widget.RxNestedScrollView;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.view.ViewScrollChangeEvent;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import tile.virtualrun.VirtualRunConfig;
import tile.virtualrun.VirtualRunTile;
import tile.virtualrun.view.TileRaceTimeWidget;

public class HomeFragment extends BaseEventFragment {

    /**
     * Tag for the debug logs written when a tile or header stream fails.
     */
    private static final String TAG = HomeFragment.class.getSimpleName();
    private static final String PEOPLE = "People";

    /**
     * Length handed to RxValueAnimation for each action bar fade in or out.
     */
    private static final int FADE_DURATION = 200;
    /**
     * Fade amount applied to the theme color for the optional custom mask drawn over the header.
     */
    private static final float HEADER_MASK_ALPHA_OFFSET = 0.8f;

    /**
     * Tracks whether mPeopleUpdateReceiver is currently registered, so the onResume/onPause pair
     * registers and unregisters it at most once each.
     */
    private boolean isReceiverRegistered;
    private BroadcastReceiver mPeopleUpdateReceiver;
    /**
     * Set to the host activity in onCreateView; action bar lookup, module launch and broadcast
     * registration all go through it, so they depend on the view having been created.
     */
    private Context mContext;
    private Subscription mWizardViewSubscription;
    private View mGpsAlertBar;
    private PopupWindow mPopupNotification;
    private View mPopupView;
    /**
     * Theme and font colors are read once per view creation; action bar fades blend from them and
     * restoreNormalPageStyle resets the bar to them.
     */
    private int mThemeColor;
    /**
     * Stays null unless home-page style was applied, in which case getScrollHeight yields nothing.
     */
    private View mHeader;
    private FriendManager mFriendManager;
    /**
     * Original layout params of the main container, saved before the full-screen copy replaces
     * them and put back in onDestroyView.
     */
    private DrawerLayout.LayoutParams mDefaultLayoutParams;
    private int mFontColor;
    /**
     * Null hides the take-photo menu item; otherwise it is sent to the photo screen and used to
     * look up an unfinished virtual run.
     */
    private String mCurrentEventId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here, before onCreateOptionsMenu can run, because the menu reads it.
        mCurrentEventId = ConfigurationManager.loadEventId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        // Colors must be loaded before setHomePageStyle, which uses them for the header masks and
        // the action bar fade.
        mThemeColor = ConfigurationManager.getThemeColor();
        mFontColor = ConfigurationManager.getFontColor();
        mContext = getActivity();
        mFriendManager = new FriendManager(getActivity());

        View rootView = inflater.inflate(R.layout.fragment_home_page, container, false);
        // The header, scroll-driven masks and full-screen layout apply only in home-page mode.
        if(isShowHomePage()) setHomePageStyle(rootView);

        ViewGroup tileListContainer = (ViewGroup) rootView.findViewById(R.id.tile_list_container);
        renderTiles(tileListContainer, inflater);

        ConfigEntity.ModulesEntity.ParamsEntity module = getModuleParams();
        // A missing module argument or params leaves the logo visible.
        boolean isHideLogo = module != null && module.isHideActiveLogo();
        ImageView poweredByImage = (ImageView) rootView.findViewById(R.id.powered_by);
        if(isHideLogo) {
            poweredByImage.setVisibility(View.GONE);
        } else {
            poweredByImage.setVisibility(View.VISIBLE);
        }

        // The receiver is only built here; registration happens in onResume, while the passport
        // listener below is subscribed now and ends with the view.
        initBroadcastReceiver();
        registerReceivers();
        return rootView;
    }

    /**
     * Returns false when detached or the activity has no intent; a missing or empty module extra
     * counts as the home page, as does an extra equal to Module.HOME.
     */
    private boolean isShowHomePage() {
        Intent intent = getIntent();
        if(intent == null) return false;

        String module = intent.getStringExtra(HomeActivity.EXTRA_MODULE);
        return TextUtils.isEmpty(module) || Module.HOME.equals(module);
    }

    /**
     * Null when the fragment is not attached to an activity.
     */
    private Intent getIntent() {
        Activity activity = getActivity();
        if(activity == null) return null;

        return activity.getIntent();
    }

    /**
     * Removes the module extra from the activity's intent, so a later isShowHomePage on that same
     * intent finds no module and treats the screen as the home page.
     */
    private void clearModuleOfIntent() {
        Intent intent = getIntent();
        if(intent == null) return;

        intent.removeExtra(HomeActivity.EXTRA_MODULE);
    }

    /**
     * Tiles are emitted as one list, delivered on the main thread, split into single tiles,
     * inflated and appended to the container in list order.
     */
    private void renderTiles(final ViewGroup container, final LayoutInflater inflater) {
        createDataSource()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(tiles -> {
                    // Clears views from an earlier emission so tiles are not added twice.
                    if(container.getChildCount() > 0) {
                        container.removeAllViews();
                    }
                })
                .flatMapIterable(tiles -> tiles)
                .map(tile -> createTileView(container, inflater, tile))
                .subscribe(new Observer<View>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; tiles appended before the failure stay on
                        // screen.
                        Log.d(TAG, "render tiles error: ", e);
                    }

                    @Override
                    public void onNext(View view) {
                        container.addView(view);
                    }
                });
    }

    private View createTileView(ViewGroup container, LayoutInflater inflater, Tile tile) {
        // A tile may supply its own layout; otherwise the shared tile item layout is used.
        int res = tile.hasTileLayout()? tile.getTileLayout(): R.layout.tile_item_view;
        View child = inflater.inflate(res, container, false);
        // Only TileItemView layouts are bound to the tile and tagged with its title; other layouts
        // are added unbound.
        if(child instanceof TileItemView) {
            ((TileItemView)child).onBind(tile);
            child.setTag(tile.getTitle());
        }
        return child;
    }

    /**
     * Parses the "module" argument JSON on every call; a null string or JSON null gives a null
     * module and so a null result.
     */
    private ExtParamsEntity getModuleParams() {

        String jsonStr = getArguments().getString("module");
        ConfigEntity.ModulesEntity module = StorageUtils.getDefaultGson()
                .fromJson(jsonStr, ConfigEntity.ModulesEntity.class);

        if(module == null) return null;
        return module.getParams();
    }

    /**
     * Emits the configured tile list once; the binding stops delivery after the fragment is
     * destroyed.
     */
    private Observable<List<Tile>> createDataSource() {
        return Observable.just(new Configuration(mContext).getTiles())
                .compose(bindUntilEvent(FragmentEvent.DESTROY));
    }

    private void setHomePageStyle(View rootView) {

        NestedScrollView nestedScrollView = (NestedScrollView) rootView.findViewById(R.id.scroll_view);
        mHeader = rootView.findViewById(R.id.home_page_header);

        View customMask = rootView.findViewById(R.id.home_header_custom_mask);
        // The custom mask is the theme color faded by HEADER_MASK_ALPHA_OFFSET, shown only when
        // the module enables a header mask.
        int color = ColorUtils.fadeColor(mThemeColor, HEADER_MASK_ALPHA_OFFSET);
        customMask.setBackgroundColor(color);
        customMask.setVisibility(isCustomMaskShown() ? View.VISIBLE : View.GONE);

        View themeMask = rootView.findViewById(R.id.home_header_theme_mask);
        themeMask.setBackgroundColor(mThemeColor);
        // First waits for a usable header scroll height, then maps scroll offset to a 0–1 alpha
        // for the theme mask; startWith(0f) keeps the mask clear before any scroll. Only changes
        // of "fully scrolled" pass on, so the action bar fades once per crossing: with height 420,
        // scrollY 210 gives alpha 0.5 and no fade, and scrollY 420 or more gives 1 and fades the
        // bar in.
        getScrollHeight(mHeader)
                .switchMap(height -> scrollY(nestedScrollView, height))
                .startWith(0f)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .doOnNext(themeMask::setAlpha)
                .map(value -> value.floatValue() == 1f)
                .distinctUntilChanged()
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "error: ", e);
                    }

                    @Override
                    public void onNext(Boolean isTop) {
                        // The initial 0f maps to false, so the bar starts fading out as soon as
                        // the view is set up, leaving it transparent over the header.
                        if(isTop) {
                            fadeInActionBar();
                        } else {
                            fadeOutActionBar();
                        }
                    }
                });

        ImageView headerImage = (ImageView) mHeader.findViewById(R.id.home_header_icon);
        if(headerImage != null) {
            // The bundled logo is set first and also serves as the placeholder while the
            // configured logo URL loads.
            int defaultIconRes = ResourceUtils.getEventDrawableRes("logo_icon");
            headerImage.setImageResource(defaultIconRes);
            String logoIconUrl = new Configuration(getContext()).getLogoIconUrl();
            GlideUtils.load(logoIconUrl, defaultIconRes, headerImage);
        }
        TextView headerTitle = (TextView) mHeader.findViewById(R.id.home_header_title);
        if(headerTitle != null) {
            // White title text over the header image.
            headerTitle.setTextColor(Color.WHITE);
            headerTitle.setText(ConfigurationManager.getEventName());
        }

        ImageView headerBdgImage = (ImageView) mHeader.findViewById(R.id.home_header_image);
        String imageUrl = getHeaderImageUrl();
        // The banner is loaded only when the module params give a header image URL, with the
        // bundled banner as placeholder.
        if(headerBdgImage != null && !TextUtils.isEmpty(imageUrl)) {
            int drawableRes = ResourceUtils.getEventDrawableRes("home_banner");
            GlideUtils.load(imageUrl, drawableRes, headerBdgImage);
        }

        // Applied last, after the header views are set up.
        setFullScreen();
    }

    private void fadeOutActionBar() {
        RxValueAnimation.fadeOut(FADE_DURATION)
                .subscribe(alpha -> fadeActionBar((float)alpha));
    }

    private void fadeInActionBar() {
        RxValueAnimation.fadeIn(FADE_DURATION)
                .subscribe(alpha -> fadeActionBar((float)alpha));
    }

    private void fadeHeader(Float alpha) {
        if(mHeader == null) return;

        mHeader.setAlpha(alpha);
    }

    /**
     * False when no module params exist; otherwise follows the enableHeaderMask flag.
     */
    private boolean isCustomMaskShown() {
        ExtParamsEntity moduleParams = getModuleParams();
        if(moduleParams == null) return false;

        return moduleParams.isEnableHeaderMask();
    }

    /**
     * Returns null if params, the header image entry or its URL is missing.
     */
    private String getHeaderImageUrl() {
        ExtParamsEntity moduleParams = getModuleParams();
        if(moduleParams == null) return null;

        ExtParamsEntity.HeaderImageEntity headerImage = moduleParams.getHeaderImage();
        if(headerImage == null) return null;

        return headerImage.getUrl();
    }

    // Scroll distance until the header is hidden behind the action bar
    private Observable<Integer> getScrollHeight(View header) {
        // No header means no height, so switchMap never subscribes to scrolling and the mask stays
        // at the startWith value.
        if(header == null) return Observable.empty();
        // Height is the header bottom minus the action bar height and the divider size, e.g.
        // bottom 600, bar 168, divider 12 gives 420; non-positive values from early layouts are
        // dropped and only the first valid one is taken.
        return RxView.layoutChangeEvents(header)
                .map(event -> event.bottom() - (int)ResourceUtils.getActionBarHeight() -
                        getResources().getDimensionPixelOffset(R.dimen.home_page_divider_size))
                .filter(height -> height != null && height > 0)
                .first();
    }

    private void setFullScreen() {
        View mainContainer = getMainContainer();
        if (mainContainer == null) return;

        // The cast requires the main container to sit in a DrawerLayout; the original params are
        // kept and a zero-margin copy replaces them.
        mDefaultLayoutParams = (DrawerLayout.LayoutParams) mainContainer.getLayoutParams();
        DrawerLayout.LayoutParams layoutParams = new DrawerLayout.LayoutParams(mDefaultLayoutParams);
        layoutParams.setMargins(0, 0, 0, 0);
        mainContainer.setLayoutParams(layoutParams);
    }

    /**
     * Maps scroll position to a fraction of the header height, capped at 1: with halfHeight 420,
     * scrollY 105 gives 0.25 and any scrollY of 420 or more gives 1f; repeated values are dropped.
     */
    private Observable<Float> scrollY(NestedScrollView scrollView, int halfHeight) {

        return RxNestedScrollView.scrollChangeEvents(scrollView)
                .map(ViewScrollChangeEvent::scrollY)
                .map(scrollY -> scrollY < halfHeight? scrollY.floatValue() / halfHeight: 1f)
                .distinctUntilChanged();
    }

    private void restoreNormalPageStyle() {
        View mainContainer = getMainContainer();
        // Params exist only if setFullScreen ran, so non-home-page views leave the container
        // untouched.
        if (mainContainer != null && mDefaultLayoutParams != null) {
            mainContainer.setLayoutParams(mDefaultLayoutParams);
        }

        // Resets the action bar to the full font and theme colors, undoing any fade.
        setActionBarColor(mFontColor, mThemeColor);
    }

    private View getMainContainer() {
        Activity activity = getActivity();
        if(activity == null) return null;

        return activity.findViewById(R.id.main_container);
    }

    /**
     * Returns the support action bar only when the context captured in onCreateView is an
     * AppCompatActivity.
     */
    private ActionBar getActionBar() {
        if(mContext == null) return null;

        if(mContext instanceof AppCompatActivity) {
            return ((AppCompatActivity)mContext).getSupportActionBar();
        }
        return null;
    }

    /**
     * The same percent fades both the title color and the background color, so text and bar appear
     * and vanish together.
     */
    private void fadeActionBar(float percent) {
        int toColor = ColorUtils.fadeColor(mFontColor, percent);
        int bgColor = ColorUtils.fadeColor(mThemeColor, percent);
        setActionBarColor(toColor, bgColor);
    }

    private void setActionBarColor(int toColor, int bgColor) {
        ActionBar actionBar = getActionBar();
        if(actionBar == null) return;

        // The title is re-set with the given color applied by StringUtils.highlight, since only
        // the text color changes.
        CharSequence title = actionBar.getTitle();
        actionBar.setTitle(StringUtils.highlight(title, toColor));
        actionBar.setBackgroundDrawable(new ColorDrawable(bgColor));
    }

    private void createWizardByView(View view, String title, String url, int resId) {
        if(mWizardViewSubscription != null) {
            mWizardViewSubscription.unsubscribe();
        }

        mWizardViewSubscription = RxView.layoutChanges(view)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .map(event -> createWizardViewInfo(view, title, url, resId))
                .filter(info -> info != null)
                .subscribe(RxPreferenceUtils.getObject(PeopleWizardActivity.WIZARD_VIEW_INFO,
                        PeopleWizardActivity.WizardViewInfo.class)
                        .asAction());
    }

    private void onClickTile(Tile tile) {
        Object target = tile.getTarget();
        if(target instanceof com.pelvivio.endurance.spectatorapp.model.Module) {
            launchModule((com.pelvivio.endurance.spectatorapp.model.Module)target);
        } else if(target instanceof Link) {
            launchLink((Link)target);
        }
    }

    /**
     * Does nothing unless the host is a HomeActivity, which performs the actual module switch.
     */
    private void launchModule(com.pelvivio.endurance.spectatorapp.model.Module module) {
        if(mContext instanceof HomeActivity) {
            ((HomeActivity)mContext).launchModule(module);
        }
    }

    private void launchLink(Link link) {
        startActivity(link.getTarget());
    }

    private Drawable getSelectedItemDrawable() {
        int[] attrs = new int[]{R.attr.selectableItemBackground};
        TypedArray a = mContext.obtainStyledAttributes(attrs);
        Drawable drawable = a.getDrawable(0);
        a.recycle();
        return drawable;
    }

    @Override
    public void onResume() {
        // Each resume re-registers the receiver, refreshes the virtual run tile and checks
        // participant info.
        super.onResume();
        registerReceiver();
        updateVirtualRunTile();
        checkingParticipants();
    }

    /**
     * A successful sign-in refreshes the virtual run tile; failed sign-ins and other passport
     * events are only logged. The subscription ends when the view is destroyed.
     */
    private void registerReceivers() {
        RxBus.receive(PassportEvent.class)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Action1<PassportEvent>() {
                    @Override
                    public void call(PassportEvent event) {
                        Log.v("EventConfig", "received a PassportEvent " + event);
                        if (event.getType() == PassportEvent.Type.SignIn && !event.hasError()) {
                            updateVirtualRunTile();
                        }
                    }
                });
    }

    /**
     * Runs only for a logged-in session whose config has no participant info yet; it loads active
     * passports and refreshes the tile once loading completes, ignoring emitted lists and errors.
     */
    private void checkingParticipants() {
        if (AppSession.appSession().hasLogin() && !EventConfig.getDefaultConfig().hasParticipantInfo())
        {
            ActivePassportManager.loadActivePassports(getContext())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<PassportInfo>>() {
                @Override
                public void onCompleted() {
                    // Loading may complete after the fragment has paused; the tile is refreshed
                    // only while resumed.
                    if (!isResumed()) return;

                    updateVirtualRunTile();
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(List<PassportInfo> passportInfos) {

                }
            });
        }
    }

    @Override
    public void onPause() {
        // The receiver is unregistered before the superclass pause.
        unregisterReceiver();
        super.onPause();
    }

    private void initBroadcastReceiver() {

        mPeopleUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
    }

    /**
     * Brings back a run the workout service still has going, and restarts the tile's countdown
     * with the event's current dates.
     */
    private void updateVirtualRunTile() {
        // getActivity and getView are needed below, so a detached fragment skips the refresh.
        if (!isAdded()) return;
        EventConfig config = EventConfig.getDefaultConfig();
        // Without a user session the unfinished run is looked up with a null user id.
        String userId = config.hasUser() ? config.getUserSession().getUserId() : null;
        int runId = VirtualRunTile.getUnfinishedRunId(mCurrentEventId, userId);
        // A positive id marks an unfinished run for this event and user, which is restored into
        // the activity.
        if (runId > 0) {
            VirtualRunTile.restoreRun(getActivity(), runId);
        }
        // The countdown view exists only if a tile layout contains it, and only once the view is
        // created.
        TileRaceTimeWidget countDown = getView() == null ? null : getView().findViewById(R.id.race_count_down);
        if (countDown != null) {
            countDown.start(VirtualRunConfig.getDefault().getEventStartDate(), VirtualRunConfig.getDefault().getEventEndDate());
        }
    }


    private boolean hasUnreadPeople()
    {
        if (mFriendManager == null) return false;
        return ParticipantManager.hasUnreadParticipant(mContext) || mFriendManager.hasUnreadFriend();
    }

    private void registerReceiver() {

        // The filter covers participant and friend update broadcasts, delivered through
        // LocalBroadcastManager.
        if(!isReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(EventBroadcast.UPDATE_PARTICIPANT);
            filter.addAction(EventBroadcast.UPDATE_FRIEND);
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mPeopleUpdateReceiver, filter);
            isReceiverRegistered = true;
        }
    }

    private void unregisterReceiver() {
        if(isReceiverRegistered) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mPeopleUpdateReceiver);
            isReceiverRegistered = false;
        }
    }

    /**
     * Returns null when detached or the view is null; otherwise records the view's measured size
     * and window position with the status bar subtracted, e.g. window y 300 and status bar 72 give
     * screen y 228.
     */
    public PeopleWizardActivity.WizardViewInfo createWizardViewInfo(View view, String title, String url, int placeHolderRes) {

        if(!isAdded() || view == null) return null;

        PeopleWizardActivity.WizardViewInfo wizardViewInfo = new PeopleWizardActivity.WizardViewInfo();
        wizardViewInfo.setDescription(title);
        wizardViewInfo.setIconUrl(url);
        wizardViewInfo.setPlaceHolderRes(placeHolderRes);
        wizardViewInfo.setWidth(view.getMeasuredWidth());
        wizardViewInfo.setHeight(view.getMeasuredHeight());

        int[] screenP = new int[2];
        view.getLocationInWindow(screenP);
        wizardViewInfo.setScreenX(screenP[0]);
        wizardViewInfo.setScreenY(screenP[1] - getStatusBarHeight());
        return wizardViewInfo;
    }

    /**
     * Uses the top of the decor view's visible display frame as the status bar height; 0 when
     * detached.
     */
    private int getStatusBarHeight() {
        if(getActivity() == null) return 0;
        Window window = getActivity().getWindow();
        Rect rect = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    /**
     * AR is shown only when courses are available, and the photo item only when an event id was
     * loaded.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.track_notification_menu, menu);
        if(Configuration.hasCoursesAvailable()) {
            setArIcon(menu.findItem(R.id.item_menu_camera));
        } else {
            menu.findItem(R.id.item_menu_camera).setVisible(false);
        }
        if(mCurrentEventId == null) {
            menu.findItem(R.id.item_menu_take_photo).setVisible(false);
        } else {
            setTakePhotoIcon(menu.findItem(R.id.item_menu_take_photo));
        }
        setNotificationIcon(menu.findItem(R.id.track_notification));
        setMessageIcon(menu.findItem(R.id.track_messages));
    }

    private void setArIcon(MenuItem menuItem) {

        if(menuItem == null) return;

        menuItem.setIcon(IconUtils.buildMenuIcon(ActivityCloudIcons.ac_icon_ar));
        menuItem.setVisible(true);
    }

    private void setTakePhotoIcon(MenuItem menuItem) {

        if(menuItem == null) return;

        menuItem.setIcon(IconUtils.buildMenuIcon(ActivityCloudIcons.ac_icon_camera));
        menuItem.setVisible(true);
    }

    /**
     * Hidden without the messages module; otherwise triggers a message sync and swaps the icon
     * whenever the unread flag changes, ignoring errors.
     */
    private void setMessageIcon(MenuItem menuItem) {
        if(menuItem == null) return;
        boolean hasModule = ConfigurationManager.hasModule(Module.MESSAGES);
        menuItem.setVisible(hasModule);
        if(!hasModule) return;

        new MessageManager().syncMessages();

        new MessageManager().hasUnreadCount()
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(hasUnread -> menuItem.setIcon(IconUtils
                        .buildMenuIcon(ActivityCloudIcons.ac_icon_alert_solid, hasUnread)), throwable -> {});
    }

    /**
     * Hidden when the GPS data engine is off; otherwise the icon reflects pending track requests
     * and visibility follows participant status, which also triggers a track request sync. Errors
     * are ignored on both streams.
     */
    private void setNotificationIcon(MenuItem menuItem) {

        if(menuItem == null) return;

        if(!ConfigurationManager.isUseGpsDataEngine()) {
            menuItem.setVisible(false);
            return;
        }

        TrackManager.hasTrackRequest()
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(hasUnread -> menuItem.setIcon(IconUtils
                        .buildMenuIcon(ActivityCloudIcons.ac_icon_add_friend, hasUnread)), throwable -> {});

        UserManager.isParticipant()
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .doOnNext(isPage -> {
                    if(isPage) TrackManager.syncTrackRequests();
                })
                .subscribe(menuItem::setVisible, e -> {});
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any non-null item returns true, including ids not handled below.
        if(item == null) return false;
        switch (item.getItemId()) {
            case R.id.track_notification:
                Intent intent = new Intent(getContext(), NotificationListActivity.class);
                startActivity(intent);
                break;
            case R.id.track_messages:
                // Looks up the messages module from the configuration and opens it through
                // HomeActivity.
                com.pelvivio.endurance.spectatorapp.model.Module msgModule = new Configuration(getContext()).getModuleByName(Module.MESSAGES);
                launchModule(msgModule);
                break;
            case R.id.item_menu_camera:
                startActivity(new Intent(getContext(), ArActivity.class));
                break;
            case R.id.item_menu_take_photo:
                Intent photoIntent = new Intent(getContext(), PhotoSourceActivity.class);
                photoIntent.putExtra(PhotoSourceActivity.EXTRA_EVENT_ID, mCurrentEventId);
                // The request code travels as an intent extra; the activity is started with
                // startActivity, not for a result.
                photoIntent.putExtra(PhotoSourceActivity.EXTRA_REQUEST_CODE, 101);
                startActivity(photoIntent);
                break;
        }
        return true;
    }

    private void hidePopupNotification(){
        if(mPopupNotification == null) return;
        mPopupNotification.dismiss();
    }

    @Override
    public void onDestroyView() {
        // Puts back the container params and action bar colors before the view goes, then clears
        // the module extra so the intent reads as the home page.
        restoreNormalPageStyle();
        clearModuleOfIntent();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Dismisses the notification popup, if one was created, before detaching.
        hidePopupNotification();
        super.onDetach();
    }


}
