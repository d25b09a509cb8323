/*
 * Alert bar shown while GPS tracking is enabled, which also recolours the hosting activity's
 * status bar: the alert colour when shown, a darker theme colour when hidden. It checks once after
 * inflation, then re-checks whenever a merged stream of sign-in or logout, tracking-switch,
 * role-switch or event-change signals fires, until detached. A tap opens HomeActivity on the
 * favourites module's participant tab unless the people module is already showing or no tracked
 * participant exists.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Module;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.MultiEventManager;
import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;
import com.pelvivio.endurance.spectatorapp.utils.ColorUtils;
import com.pelvivio.endurance.spectatorapp.utils.events.SwitchRoleEvent;
import com.pelvivio.endurance.spectatorapp.utils.events.SwitchTrackingEvent;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxBus;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.HomeActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.ModuleActivity;
import com.pelvivio.passport.event.PassportEvent;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class TrackAlertBar extends LinearLayout
                           implements View.OnClickListener {
    private Subscription mSubscription;

    public TrackAlertBar(Context context) {
        super(context);
    }

    public TrackAlertBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackAlertBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TrackAlertBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initUI();
        initAction();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the bus subscription so events no longer reach a detached view.
        if (mSubscription != null &&
            !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        super.onDetachedFromWindow();
    }

    private void initUI() {
        checkGpsAlertBar();
    }

    private void initAction() {
        setOnClickListener(this);

        // Each source becomes a bare re-check signal, and visibility is read fresh from
        // ParticipantManager. Sign-in and logout pass only when their kind differs from the
        // previous one, so SignIn, SignIn, Logout triggers two checks; tracking events pass only
        // when isTracking changes; every role switch passes; event changes pass only while the TPS
        // data engine is in use, tested per emission. Results are applied on the main thread; the
        // empty error handler keeps an error from propagating, though the subscription ends with
        // it.
        mSubscription = Observable.merge(
        RxBus.receive(PassportEvent.class)
        .filter(e -> e instanceof PassportEvent.SignInEvent ||
                     e instanceof PassportEvent.LogoutEvent)
        .distinctUntilChanged(e -> e instanceof PassportEvent.SignInEvent)
        .map(e -> null),

        RxBus.receive(SwitchTrackingEvent.class)
        .distinctUntilChanged(SwitchTrackingEvent::isTracking)
        .map(o -> null),

        RxBus.receive(SwitchRoleEvent.class)
        .map(o -> null),

        MultiEventManager.eventChanges()
        .filter(l -> ConfigurationManager.isUseTpsDataEngine())
        .map(o -> null))

        .map(o -> ParticipantManager.isGpsTrackingEnabled())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(show -> setVisible((boolean)show), e -> {});
    }

    private void checkGpsAlertBar() {
        // Runs before the subscription exists, so the bar starts in the right state without
        // waiting for an event.
        boolean showAlert = ParticipantManager.isGpsTrackingEnabled();
        setVisible(showAlert);
    }

    private void setVisible(boolean visible) {
        if (visible) {
            int color = getResources().getColor(R.color.gps_alert_bar_color);
            setStatusBarColor(color);
            setVisibility(View.VISIBLE);
        } else {
            int themeColor = ConfigurationManager.getThemeColor();
            themeColor = ColorUtils.convertToDarker(themeColor);
            setStatusBarColor(themeColor);
            setVisibility(View.GONE);
        }
    }

    private void setStatusBarColor(int color) {
        // Window.setStatusBarColor exists only from API 21, so older devices keep their status bar
        // colour.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        Activity activity = getActivity(getContext());
        if (activity == null) return;

        Window window = activity.getWindow();
        if (window == null) return;

        window.setStatusBarColor(color);
    }

    /**
     * Unwraps ContextWrapper layers, such as a themed wrapper around the activity, until an
     * Activity is found; returns null when the chain ends without one.
     */
    private Activity getActivity(Context context){
        if(context == null){
            return null;
        }else if(context instanceof Activity){
            return (Activity)context;
        }else if(context instanceof ContextWrapper){
            return getActivity(((ContextWrapper)context).getBaseContext());
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity(getContext());
        if (activity == null) return;

        if (activity instanceof HomeActivity) {
            if (((HomeActivity) activity).isPeopleModuleShown())  return;
        } else if (activity instanceof  ModuleActivity) {
            if (((ModuleActivity) activity).isPeopleModuleShown()) return;
        }

        if (ParticipantManager.loadMyTrackingParticipant() == null) return;

        Context context = getContext();
        if (context == null) return;

        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(HomeActivity.EXTRA_MODULE, Module.MY_FAVORITE);
        intent.putExtra(HomeActivity.EXTRA_SELECTED_TAB, context.getString(R.string.tab_participant));
        // Clears the activities above an existing HomeActivity in the task instead of stacking
        // another HomeActivity on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
