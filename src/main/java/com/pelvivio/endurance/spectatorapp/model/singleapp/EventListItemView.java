/*
 * Renders one event row in a list. onFinishInflate looks up the child views and attaches a new
 * EventListItemPresenter. onBind then copies an Event's name, address, date, thumbnail, favourite
 * star, status badge, source icon and virtual marker into those views, and finally passes the
 * event to the presenter. The event id and favourite flag kept from the last bind decide whether
 * the envelope indicator shows. The last icon URL is remembered so that rebinding with the same
 * URL skips a reload. Click and favourite-toggle streams are exposed as observables.
 */
package com.pelvivio.endurance.spectatorapp.model.singleapp;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.common.view.BasePresentableView;
import com.pelvivio.endurance.spectatorapp.model.data.Event;
import com.pelvivio.endurance.spectatorapp.model.event.TrackManager;
import com.pelvivio.endurance.spectatorapp.model.message.MessageManager;
import com.pelvivio.endurance.spectatorapp.utils.PicassoUtils;
import com.pelvivio.endurance.spectatorapp.utils.StringUtils;
import com.jakewharton.rxbinding.view.RxView;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Transformation;

import org.joda.time.DateTime;

import rx.Observable;

public class EventListItemView extends BasePresentableView<EventContract.ListItemPresenter> implements EventContract.ListItemView {

    private static final String TAG = EventListItemView.class.getSimpleName();

    private TextView mEventName;
    private TextView mEventAddress;
    private TextView mEventDay;
    private TextView mEventMonthYear;
    private ImageView mEventIcon;
    private View mEventEnvelop;
    private TextView mEventFavorite;
    private View mEventFavoriteContainer;
    private TextView mEventStatusTxt;
    private ImageView mEventType;
    private View mEventContainer;
    private View mEventVirtual;

    /**
     * Last URL passed to the image loader, with null turned into an empty string, so showIcon can
     * skip reloading when a recycled row is bound to the same image.
     */
    private String mIconUrl;

    /**
     * Last status given to showStatus, kept even when the status text view is absent so
     * getEventStatus still answers.
     */
    private EventStatus mEventStatus;
    /**
     * Star state from the last showFavorite call; hasEnvelop reads it, and favorChecks negates it
     * to produce the toggled value.
     */
    private boolean mIsFavorite;
    /**
     * String form of the bound event's id, used as the key for the track-request and message
     * lookups in hasEnvelop.
     */
    private String mEventId;
    private EventListItemPresenter mPresenter;

    public EventListItemView(Context context) {
        super(context);
    }

    public EventListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views are looked up before anything else so the show methods find non-null fields;
        // the presenter is kept in mPresenter so onBind can hand it the event.
        iniUI();
        setPresenter(mPresenter = new EventListItemPresenter());
    }

    private void iniUI() {
        mEventName = (TextView) findViewById(R.id.event_name);
        mEventAddress = (TextView) findViewById(R.id.event_address);
        mEventDay = (TextView) findViewById(R.id.event_day);
        mEventMonthYear = (TextView) findViewById(R.id.event_month_year);
        mEventIcon = (ImageView) findViewById(R.id.event_icon);
        mEventEnvelop = findViewById(R.id.event_envelop);
        mEventFavorite = (TextView) findViewById(R.id.event_favorite);
        mEventFavoriteContainer = findViewById(R.id.event_favorite_container);
        mEventStatusTxt = (TextView) findViewById(R.id.event_status);
        mEventType = (ImageView) findViewById(R.id.event_type);
        mEventContainer = findViewById(R.id.event_container);
        mEventVirtual = findViewById(R.id.view_virtual_event);
    }

    @Override
    public void onBind(Event event) {

        if (event == null) {
            return;
        }

        // Must be set before showFavorite runs, because hasEnvelop uses this id for its lookups.
        mEventId = String.valueOf(event.getEventId());

        showName(event.getName());
        // Virtual events hide the address with INVISIBLE rather than GONE, so the address keeps
        // its layout space.
        if ( event.isVirtual() ) {
            hideAddress();
        } else {
            showAddress(event.getAddress());
        }
        showDate(event.getEventDate());
        showIcon(event.getThumbnailUrl());
        showFavorite(event.isFavorite());
        // A null or unrecognised status string falls back to Finished inside buildStatus.
        showStatus(buildStatus(event.getStatus()));
        showType(event.getEventSource());
        showVirtual(event.isVirtual());

        if (mPresenter != null) {
            mPresenter.setData(event);
        }
    }


    /**
     * The envelope shows only for favourite events that also have a track request or a stored
     * message under mEventId; a non-favourite returns false without any lookup.
     */
    private boolean hasEnvelop() {
        if (!mIsFavorite) {
            return false;
        }

        if (TrackManager.hasTrackRequest(mEventId)) {
            return true;
        }
        return new MessageManager().hasMessage(mEventId);
    }

    /**
     * Looks up the enum constant by the capitalised string; any exception, for example for an
     * unknown name such as "paused", yields Finished.
     */
    private EventStatus buildStatus(final String status) {
        try {
            return EventStatus.valueOf(StringUtils.capitalize(status));
        } catch (Exception e) {
            return EventStatus.Finished;
        }
    }

    @Override
    public void showName(String name) {
        if (mEventName != null) {
            // Null becomes empty text so a recycled row does not keep the previous event's name.
            mEventName.setText(name == null ? "" : name);
        }
    }

    @Override
    public void showAddress(String address) {
        if (mEventAddress != null) {
            // Visibility is reset here because an earlier virtual event may have made this
            // recycled view invisible.
            mEventAddress.setVisibility(VISIBLE);
            mEventAddress.setText(address == null ? "" : address);
        }
    }

    @Override
    public void hideAddress() {
        if (mEventAddress != null) {
            mEventAddress.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void showDate(String date) {
        // A null or empty date returns early, leaving whatever day and month text the views held
        // before.
        if (mEventDay == null || mEventMonthYear == null || TextUtils.isEmpty(date)) {
            return;
        }

        String day = "";
        String monthAndYear = "";
        try {
            // The parsed date is formatted as a two-digit day, a short month name and a four-digit
            // year joined by slashes, upper-cased, then split: the day goes to one view, and month
            // and year go on two lines in the other.
            DateTime dateTime = DateTime.parse(date);
            String formattedDate = dateTime.toString("dd/MMM/yyyy").toUpperCase();
            String[] dates = formattedDate.split("/");

            day = dates[0];
            monthAndYear = dates[1] + "\n" + dates[2];

        } catch (Exception e) {
            Log.d(TAG, "show data error", e);
        }

        // Reached after success and after failure alike; after a parse error, day and monthAndYear
        // are still empty, so both views are blanked.
        mEventDay.setText(day);
        mEventMonthYear.setText(monthAndYear);
    }

    @Override
    public void showIcon(String url) {
        if (mEventIcon == null) {
            return;
        }

        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(3)
                .oval(false)
                .build();

        // Null is turned into an empty string before comparing, so a null URL matches a previously
        // stored empty one.
        url = url == null ? "" : url;
        // An unchanged URL skips a repeat load into the same ImageView.
        if (url.equals(mIconUrl)) {
            return;
        }
        PicassoUtils.loadImage(mEventIcon, url, R.drawable.event_icon_default, transformation);
        mIconUrl = url;
    }

    @Override
    public void showEnvelop(boolean visible) {
        if (mEventEnvelop == null) {
            return;
        }
        mEventEnvelop.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void showFavorite(boolean isFavorite) {
        if (mEventFavorite == null) {
            return;
        }

        mEventFavorite.setText(isFavorite ? R.string.icon_starred : R.string.icon_un_starred);
        mIsFavorite = isFavorite;

        // The envelope depends on mIsFavorite, so it is recomputed only after the flag has been
        // updated.
        showEnvelop(hasEnvelop());
    }

    @Override
    public void showStatus(EventStatus status) {
        mEventStatus = status;

        if (mEventStatusTxt == null) {
            return;
        }

        int bgRes = -1;
        int txt = -1;
        // White text is the default; only Finished overrides it.
        int color = getResources().getColor(R.color.white);

        switch (status) {
            case Live:
                bgRes = R.drawable.event_status_bg_live;
                txt = R.string.live;
                break;
            case Upcoming:
                bgRes = R.drawable.event_status_bg_upcoming;
                txt = R.string.upcoming;
                break;
            case Finished:
                bgRes = R.drawable.event_status_bg_finished;
                txt = R.string.finished;
                color = getResources().getColor(R.color.text_color_event_status_finished);
                break;
            default:
        }

        // A value of -1 means no case matched, and the view's background, text and colour are then
        // left unchanged.
        if (bgRes != -1 && txt != -1) {
            mEventStatusTxt.setBackgroundResource(bgRes);
            mEventStatusTxt.setText(txt);
            mEventStatusTxt.setTextColor(color);
        }
    }

    @Override
    public void showType(final String eventType) {
        int resId;
        int favVisibility;
        // A source equal to EVENT_TYPE_AT, ignoring case, gets the timing icon and hides the
        // favourite star; every other source, null included, shows the star.
        if (EventListItemPresenter.EVENT_TYPE_AT.equalsIgnoreCase(eventType)) {
            resId = R.drawable.active_timing;
            favVisibility = GONE;
        } else {
            resId = R.drawable.active_network_endurance;
            favVisibility = VISIBLE;
        }
        mEventType.setImageResource(resId);
        mEventFavoriteContainer.setVisibility(favVisibility);
    }

    @Override
    public void showVirtual(final boolean virtualEvent){
        mEventVirtual.setVisibility(virtualEvent ? VISIBLE : GONE);
    }

    @Override
    public Observable<Void> clicks() {
        // Each click on the container also runs this view's own click handling through
        // performClick.
        return RxView.clicks(mEventContainer).doOnNext(onEventClick -> performClick());
    }

    @Override
    public Observable<Boolean> favorChecks() {
        // Emits the requested new state, the opposite of the current star, without changing
        // mIsFavorite; the flag changes only when showFavorite is called.
        return RxView.clicks(mEventFavorite).map(v -> !mIsFavorite);
    }

    @Override
    public EventStatus getEventStatus() {
        return mEventStatus;
    }
}
