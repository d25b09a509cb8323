/*
 * Shows the event's date, location, description and details. Each onStart shows a spinner and
 * subscribes this fragment to the event-detail load from EventManager, bound through bindOnUI.
 * onNext turns the entity into an Event and fills the views. If the load fails, or filling the
 * views throws IllegalArgumentException, an Event built from the context alone is shown instead.
 * The spinner is dismissed on completion or error.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.modules;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import pelvirel.app.event.EventConfig;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Event;
import com.pelvivio.endurance.spectatorapp.model.event.EventManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.EventDetailEntity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.common.BaseEventFragment;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.EventWebViewClient;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.SpinnerDialog;

import rx.Observer;

public class EventDetailsFragment extends BaseEventFragment implements Observer<EventDetailEntity> {

    private static final String TAG = EventDetailsFragment.class.getSimpleName();

    private static final String TEXT_HTML = "text/html";
    private static final String UTF_8 = "UTF-8";

    private Context mContext;
    private TextView mEventDate;
    private TextView mEventLocation;
    private TextView mEventLocationLabel;
    private WebView mEventDesc;
    private WebView mEventDetails;

    private SpinnerDialog mProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();
        View v = inflater.inflate(R.layout.fragment_event_details, container, false);

        mEventDate = (TextView) v.findViewById(R.id.event_date);
        mEventLocationLabel = (TextView) v.findViewById(R.id.event_location_label);
        mEventLocation = (TextView) v.findViewById(R.id.event_location);
        mEventDesc = (WebView) v.findViewById(R.id.event_desc);
        mEventDetails = (WebView) v.findViewById(R.id.event_details);

        // One dialog per created view, reused by every later load.
        mProgress = new SpinnerDialog(mContext);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the content reloads each time the fragment becomes visible
        // again.
        loadContent();
    }

    private void loadContent() {
        mProgress.show();
        bindOnUI(EventManager.loadEventDetails(mContext)).subscribe(this);
    }

    private void showEvent(Event event) {

        String date = event.getDate();
        mEventDate.setText(Html.fromHtml(date));

        // For a virtual event, both the location label and its value are hidden, and the address
        // is never read.
        if (EventConfig.getDefaultConfig().isVirtualEvent()) {
            mEventLocationLabel.setVisibility(View.GONE);
            mEventLocation.setVisibility(View.GONE);
        } else {
            mEventLocationLabel.setVisibility(View.VISIBLE);
            mEventLocation.setVisibility(View.VISIBLE);
            String address = event.getAddress();
            mEventLocation.setText(Html.fromHtml(address));
        }

        // loadDataWithBaseURL treats the string as the page content itself, with the declared MIME
        // type and encoding.
        mEventDesc.loadDataWithBaseURL(null, event.getDescription(),
                TEXT_HTML, UTF_8, null);

        mEventDetails.loadDataWithBaseURL(null, event.getDetail(),
                TEXT_HTML, UTF_8, null);

        // One client handles both web views, so links in the description and in the details behave
        // the same way.
        final EventWebViewClient client = new EventWebViewClient(getContext());
        mEventDesc.setWebViewClient(client);
        mEventDetails.setWebViewClient(client);
    }

    private void showLocalEvent() {
        final Event event = new Event(mContext);

        showEvent(event);
    }

    private void hideProgress() {
        // The guard makes repeated or early calls harmless, since dismiss runs only on a dialog
        // that is currently shown.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    @Override
    public void onCompleted() {
        hideProgress();
    }

    @Override
    public void onError(Throwable throwable) {
        // On a failed load, falls back to an Event built from the context alone, and still
        // dismisses the spinner.
        showLocalEvent();
        hideProgress();
    }

    @Override
    public void onNext(EventDetailEntity eventDetailEntity) {

        // A null item is ignored, so the views keep their current content and the spinner stays
        // until onCompleted or onError.
        if (eventDetailEntity == null) {
            return;
        }

        final Event event = new Event(mContext, eventDetailEntity);

        // Only showEvent is guarded. An IllegalArgumentException from the Event constructor above
        // would not be caught here.
        try {
            showEvent(event);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, e.getMessage());
            // Replaces a partly filled view with the locally built event, so every field is
            // written again.
            showLocalEvent();
        }

    }


}
