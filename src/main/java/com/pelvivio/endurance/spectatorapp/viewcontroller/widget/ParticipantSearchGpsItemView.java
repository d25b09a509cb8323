/*
 * A search-result row with a follow button: tapping the status text sends a track request for the
 * bound participant and redraws the button from the result. Taps are throttled, then handled in
 * order through concatMap, each sent by requestTrack and wrapped with addProgress. A failed
 * request is turned into an error status string, so the click subscription keeps running.
 * setStatus stores each non-error status on the item and calls showStatus, which picks the
 * "requested" or "follow" look, using FOLLOW when no status is stored. onFinishInflate must run
 * first, since it looks up the button and subscribes to its clicks.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;
import com.pelvivio.endurance.spectatorapp.model.event.TrackManager;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.ParticipantItemInfo;
import com.jakewharton.rxbinding.view.RxView;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class ParticipantSearchGpsItemView extends ParticipantItemView<ParticipantItemInfo> {

    private static final String TAG = ParticipantSearchGpsItemView.class.getSimpleName();

    // Button status
    private static final String STATUS_FOLLOW = "FOLLOW";

    // UI references
    private TextView mStatusTxt;   // Follow

    // ================= LIFE CYCLE ====================

    public ParticipantSearchGpsItemView(Context context) {
        super(context);
    }

    public ParticipantSearchGpsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParticipantSearchGpsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ParticipantSearchGpsItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initAction subscribes to clicks on mStatusTxt, so initUI has to look the view up before
        // it.
        initUI();
        initAction();
    }

    private void initUI() {
        mStatusTxt = (TextView) findViewById(R.id.people_track_status);
    }

    private void initAction() {
        // The subscriber only logs: each result has already been applied in follow()'s doOnNext
        // before onNext runs. A failed request arrives here in onNext as an error status, not in
        // onError.
        follows().subscribe(new Observer<String>() {

            @Override
            public void onCompleted() {
                Log.d(TAG, "follow complete");
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "follow error: ", e);
            }

            @Override
            public void onNext(String status) {
                Log.d(TAG, "follow " + mInfo.getName() + ": " + mInfo.getStatus());
            }
        });
    }

    // ================= PRIVATE ====================

    /**
     * @return the observable of following the selected participant.
     */
    private Observable<String> follows() {
        // throttleFirst lets through the first tap of each one-second window: taps at 0 s, 0.4 s
        // and 1.2 s give requests for the 0 s and 1.2 s taps only.
        return RxView.clicks(mStatusTxt)
                .throttleFirst(1, TimeUnit.SECONDS)
                .concatMap(new Func1<Void, Observable<String>>() {
                    @Override
                    public Observable<String> call(Void aVoid) {
                        // concatMap subscribes to each request only after the previous one
                        // completes, so two requests from this row are never in flight together.
                        return addProgress(follow());
                    }
                });

    }

    /**
     * Sends out the request of following the selected participant.
     *
     * @return The observable of the result of the follow request.
     */
    private Observable<String> follow() {
        // The item bound at tap time is captured here, because a recycled row may have a different
        // mInfo by the time the response arrives.
        final ParticipantItemInfo info = mInfo;
        return ParticipantManager.requestTrack(info.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, String>() {
                    @Override
                    public String call(Throwable throwable) {
                        // Every failure is replaced by one status value:
                        // STATUS_ERROR_INVALID_DEVICE when checkInvalidDeviceError returns true,
                        // otherwise STATUS_ERROR_ADD. The inner observable then completes
                        // normally.
                        if (TrackManager.checkInvalidDeviceError(throwable, getContext())) {
                            return TrackManager.STATUS_ERROR_INVALID_DEVICE;
                        }

                        return TrackManager.STATUS_ERROR_ADD;
                    }
                })
                .doOnNext(new Action1<String>() {
                    @Override
                    public void call(String status) {
                        // update button based on status, or only store it if the row was rebound;
                        // an error is still reported
                        if (info == mInfo || status.startsWith("ERROR_")) {
                            // An error on a rebound row still goes through setStatus, which never
                            // writes an error code into mInfo, so the new item's stored status is
                            // untouched.
                            setStatus(status);
                        } else {
                            // The result stays on the item it belongs to. When that item is bound
                            // again, getStatus reads it and showStatus draws it.
                            info.setStatus(status);
                        }
                    }
                });
    }

    private String getStatus() {
        // TextUtils.isEmpty treats null and "" alike, so either one is shown as FOLLOW.
        String status = mInfo.getStatus();
        if (TextUtils.isEmpty(mInfo.getStatus())) {
            status = STATUS_FOLLOW;
        }

        return status;
    }

    private void setStatus(String status) {
        // Error statuses leave the stored status and the button look unchanged. STATUS_ERROR_ADD
        // also shows an error message, while STATUS_ERROR_INVALID_DEVICE shows nothing. Any other
        // value is stored on mInfo before the button is redrawn.
        switch (status) {
            case TrackManager.STATUS_ERROR_ADD:
                showErrorMessage();
                break;
            case TrackManager.STATUS_ERROR_INVALID_DEVICE:
                // nothing to do for an invalid device
                break;
            default:
                mInfo.setStatus(status);
                showStatus();
                break;
        }
    }


    @Override
    protected void showInfo() {
        super.showInfo();
        // The status button is redrawn each time the base class shows the row's info, so a
        // recycled row gets the look of its new item.
        showStatus();
    }

    /**
     * Shows the status, i.e. follow or requested.
     */
    public void showStatus() {
        // Returns without drawing when isInvalid reports true for the status view.
        if (isInvalid(mStatusTxt)) {
            return;
        }

        String status = getStatus();
        // Only REQUESTED and FOLLOW change the text and style; any other stored status leaves the
        // button as it was.
        switch (status) {
            case TrackManager.STATUS_REQUESTED:
                mStatusTxt.setText(R.string.participant_requested);
                setRequestStyle();
                break;
            case STATUS_FOLLOW:
                mStatusTxt.setText(R.string.participant_follow);
                setFollowStyle();
                break;
        }
    }

    /**
     * The follow look is an outlined rounded rectangle with a transparent fill. The stroke and the
     * text take the configured theme colour.
     */
    private void setFollowStyle() {
        if (mStatusTxt == null) {
            return;
        }

        int light = ConfigurationManager.getThemeColor();
        Resources res = getResources();
        float radius = res.getDimension(R.dimen.follow_button_radius);
        int borderWidth = res.getDimensionPixelSize(R.dimen.follow_button_border_size);
        int paddingV = res.getDimensionPixelSize(R.dimen.follow_button_vertical_padding);
        int paddingH = res.getDimensionPixelSize(R.dimen.follow_button_horizontal_padding);

        GradientDrawable glassDrawable = new GradientDrawable();
        glassDrawable.setShape(GradientDrawable.RECTANGLE);
        glassDrawable.setCornerRadius(radius);
        glassDrawable.setStroke(borderWidth, light);
        glassDrawable.setColor(Color.TRANSPARENT);
        mStatusTxt.setBackgroundDrawable(glassDrawable);
        mStatusTxt.setTextColor(light);
        mStatusTxt.setPadding(paddingH, paddingV, paddingH, paddingV);
        // The button stays clickable here, so taps on it reach the subscription set up in
        // initAction.
        mStatusTxt.setClickable(true);
    }

    /**
     * The requested look has a transparent background with no border, the default text colour and
     * no vertical padding.
     */
    private void setRequestStyle() {
        if (mStatusTxt == null) {
            return;
        }

        Resources res = getResources();
        int paddingH = res.getDimensionPixelSize(R.dimen.follow_button_horizontal_padding_normal);

        GradientDrawable glassDrawable = new GradientDrawable();
        glassDrawable.setShape(GradientDrawable.RECTANGLE);
        glassDrawable.setColor(Color.TRANSPARENT);
        mStatusTxt.setBackgroundDrawable(glassDrawable);
        mStatusTxt.setPadding(paddingH, 0, paddingH, 0);
        mStatusTxt.setTextColor(getResources().getColor(R.color.default_text_color));
        // With clickable turned off, touches no longer produce clicks, so a row already showing
        // "requested" sends no second request.
        mStatusTxt.setClickable(false);
    }

    @Override
    protected String getDesc() {
        // Prefixes the base description with the bib label and a space.
        return getContext().getString(R.string.participant_details_bib) + " " + super.getDesc();
    }
}
