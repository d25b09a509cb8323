/*
 * Renders one selectable event row and turns taps on it into a switch of the current event. Once
 * the layout is inflated, two streams are merged into one Boolean observer on the main thread. A
 * tap on an unchecked row downloads that event's configuration and emits true only on success. A
 * later change of the current event id to a different event emits false. Each emission updates the
 * checked flag and styling, then ends the hosting Activity with RESULT_OK; a spinner dialog covers
 * the download through Handler messages.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.MultiEventManager;
import com.pelvivio.endurance.spectatorapp.viewcontroller.common.ICheckableView;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.Checkable;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.MultiEventItemInfo;
import com.jakewharton.rxbinding.view.RxView;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class MultiEventItemView extends LinearLayout implements ICheckableView<MultiEventItemInfo>, Observer<Boolean> {
    /**
     * Message codes for mHandler: LOADING_START shows the spinner dialog and LOADING_END dismisses
     * it.
     */
    private static final int LOADING_START = 1001;
    private static final int LOADING_END = 1002;
    private static final String TAG = MultiEventItemView.class.getSimpleName();
    private TextView mNameTxt;
    private TextView mDateTxt;
    private TextView mCheckedTxt;
    /**
     * Bound row data plus its checked flag. Until setInfo runs it is null, and the getters below
     * fall back to -1 for the id and empty strings for the texts.
     */
    private Checkable<MultiEventItemInfo> mInfo;
    /**
     * Built lazily on first use and then reused, so repeated calls return the same skip(1) chain
     * instead of building a new one.
     */
    private Observable<Long> mCurrentEventId;
    private SpinnerDialog mProgress;
    /**
     * Created without a Looper argument, so it runs on the looper of the thread that constructs
     * the view. The addProgress callbacks post messages here instead of touching the dialog
     * directly, whatever thread the download calls them on.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean result = true;
            switch (msg.what) {
                case LOADING_START:
                    showProgress();
                    break;
                case LOADING_END:
                    hideProgress();
                    break;
                default:
                    // Returning false for an unknown code lets the Handler pass the message on to
                    // its own handleMessage.
                    result = false;
                    break;
            }
            return result;
        }
    });

    public MultiEventItemView(Context context) {
        super(context);
    }

    public MultiEventItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiEventItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MultiEventItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child TextViews exist only after inflation, so the view lookups and the click
        // subscription are set up here rather than in the constructors.
        initUI();
        initAction();
    }

    private void initUI() {
        mNameTxt = (TextView) findViewById(R.id.event_name);
        mDateTxt = (TextView) findViewById(R.id.event_date);
        mCheckedTxt = (TextView) findViewById(R.id.event_checked);
    }

    private void initAction() {
        // Results are delivered on the main thread because onNext restyles views and finishes the
        // Activity.
        checks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);
    }

    private Observable<Boolean> checks() {
        // Both an explicit selection (true) and a selection made elsewhere (false) reach the same
        // onNext through this merge.
        return Observable.merge(unChecked(), checked());
    }

    private Observable<Boolean> checked() {
        // The filter drops taps on a row that is already checked. Each remaining tap starts a
        // configuration download for this row's event id, wrapped in the spinner dialog.
        return RxView.clicks(this)
                .filter(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        return !mInfo.isChecked();
                    }
                })
                .flatMap(new Func1<Void, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Void aVoid) {
                        // Each tap gets its own inner stream. An error becomes false and is then
                        // filtered out, so a failed download neither checks the row nor ends the
                        // outer click stream.
                        return addProgress(ConfigurationManager.downloadConfigById(getEventId()))
                                .map(new Func1<Void, Boolean>() {
                                    @Override
                                    public Boolean call(Void aVoid) {
                                        // Every item the download emits becomes true; a download
                                        // that completes without items emits nothing and leaves
                                        // the row unchanged.
                                        return true;
                                    }
                                })
                                .onErrorReturn(new Func1<Throwable, Boolean>() {
                                    @Override
                                    public Boolean call(Throwable throwable) {
                                        return false;
                                    }
                                })
                                .filter(new Func1<Boolean, Boolean>() {
                                    @Override
                                    public Boolean call(Boolean result) {
                                        return result;
                                    }
                                });
                    }
                });
    }

    private Observable<Boolean> unChecked() {
        // Emits false whenever the current id changes to a real id that differs from this row's.
        // For example, with row id 7, a new current id of 9 gives false, while null, -1 or 7 pass
        // nothing.
        return currentEventIdChanges()
                .filter(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long currentId) {
                        return ((currentId != null) && (currentId != -1) && (currentId != getEventId()));
                    }
                })
                .map(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        return false;
                    }
                });
    }

    private Observable<Long> currentEventIdChanges() {
        if (mCurrentEventId == null) {
            // skip(1) discards the first value the stream emits, so only later values reach the
            // unChecked filter.
            mCurrentEventId = MultiEventManager.loadCurrentEventId().skip(1);
        }
        return mCurrentEventId;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // An error terminates the merged subscription, after which the row no longer reacts to
        // taps or id changes.
        Log.d(TAG, "check error: ", e);
    }

    @Override
    public void onNext(Boolean checked) {
        // The checked state is updated before the Activity is finished, and this happens for both
        // true and false emissions.
        setChecked(checked);

        Context context = getContext();
        // Only an Activity context is finished; with any other context the row just restyles.
        if ((context != null) && (context instanceof Activity)) {
            Activity activity = (Activity) context;
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    protected void showInfo() {
        showName();
        showDate();
    }

    private void showName() {
        if (mNameTxt == null) {
            return;
        }

        mNameTxt.setText(getEventName());
    }

    private void showDate() {
        if (mDateTxt == null) {
            return;
        }

        mDateTxt.setText(getEventDate());
    }

    protected void setInfo(Checkable<MultiEventItemInfo> info) {
        // The checked flag is recomputed from MultiEventManager's current id on every bind,
        // overriding whatever the passed checkable carried.
        info.setChecked(info.getInfo().getEventId() == MultiEventManager.getCurrentEventId());

        mInfo = info;
        showInfo();
        showStyle();
    }

    private long getEventId() {
        MultiEventItemInfo info = getData();
        if (info == null) {
            return -1;
        }
        return info.getEventId();
    }

    private String getEventName() {
        MultiEventItemInfo info = getData();
        if (info == null) {
            return "";
        }
        return info.getEventName();
    }

    private String getEventDate() {
        MultiEventItemInfo info = getData();
        if (info == null) {
            return "";
        }
        return info.getEventDate();
    }

    private MultiEventItemInfo getData() {
        if (mInfo == null) {
            return null;
        }
        return mInfo.getInfo();
    }

    private void setChecked(boolean checked) {
        // changed is computed before the flag is written, so showStyle runs only when the value
        // actually flips.
        boolean changed = ((mInfo != null) && (checked != mInfo.isChecked()));
        mInfo.setChecked(checked);

        if (changed) {
            showStyle();
        }
    }

    private void showStyle() {
        // Checked rows use the configured main font colour for all three texts. Unchecked rows use
        // the default colour, with the grey variant for the date. The check mark is INVISIBLE
        // rather than GONE, so it keeps its space in the layout.
        boolean checked = mInfo.isChecked();

        int color = ConfigurationManager.getMainFontColor();
        int defaultColor = getResources().getColor(R.color.default_text_color);
        int defaultAuxColor = getResources().getColor(R.color.default_text_color_gray);

        int nameColor = checked ? color : defaultColor;
        int dateColor = checked ? color : defaultAuxColor;
        int checkColor = checked ? color : defaultColor;

        if (mNameTxt != null) {
            mNameTxt.setTextColor(nameColor);
        }

        if (mDateTxt != null) {
            mDateTxt.setTextColor(dateColor);
        }

        if (mCheckedTxt != null) {
            mCheckedTxt.setTextColor(checkColor);
            mCheckedTxt.setVisibility(checked ? VISIBLE : INVISIBLE);
        }

        showBorder(checked);
    }

    private void showBorder(boolean checked) {
        // A checked row gets a border and fill in the main theme colour; an unchecked row gets a
        // default-coloured border over a transparent fill. A new GradientDrawable is built on
        // every call.
        int resId = ConfigurationManager.getMainThemeColor();

        Resources res = getResources();
        float radius = res.getDimension(R.dimen.multi_event_item_radius);
        int size = res.getDimensionPixelSize(R.dimen.multi_event_item_border_size);
        int defaultColor = res.getColor(R.color.default_border_color);
        int borderColor = checked ? resId : defaultColor;

        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(radius);
        bg.setStroke(size, borderColor);
        bg.setColor(checked ? resId : Color.TRANSPARENT);
        setBackgroundDrawable(bg);
    }

    @Override
    public void onBind(Checkable<MultiEventItemInfo> checkable) {
        setInfo(checkable);
    }

    private void showProgress() {
        // The dialog is created lazily, coloured with the theme colour, and made non-cancelable so
        // the user cannot dismiss it while the download runs.
        if (mProgress == null) {
            mProgress = new SpinnerDialog(getContext());
            mProgress.setColor(ConfigurationManager.getMainThemeColor());
            mProgress.setCancelable(false);
        }

        if (!mProgress.isShowing()) {
            mProgress.show();
        }
    }

    private void hideProgress() {
        if (mProgress == null) {
            return;
        }

        if (mProgress.isShowing()) {
            mProgress.dismiss();
        }

        // Clearing the reference makes the next showProgress build a fresh dialog.
        mProgress = null;
    }

    private void startLoading() {
        Message msg = new Message();
        msg.what = LOADING_START;
        mHandler.sendMessage(msg);
    }

    private void endLoading() {
        Message msg = new Message();
        msg.what = LOADING_END;
        mHandler.sendMessage(msg);
    }

    protected  <T> Observable<T> addProgress(Observable<T> observable) {
        // Posts LOADING_START when the stream is subscribed and LOADING_END when it completes or
        // fails.
        return observable
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        startLoading();
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        endLoading();
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        endLoading();
                    }
                });
    }
}
