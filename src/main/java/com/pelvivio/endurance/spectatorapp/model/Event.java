/*
 * Formats stored event details for display: dates are shifted by the event's time zone offset and
 * daylight-saving values, and the address is joined from its non-empty parts. Details come either
 * from local storage or, with the second constructor, from a caller-supplied entity that is also
 * handed to EventManager.saveDetails. Every getter returns an empty string when no details are
 * loaded.
 */
package com.pelvivio.endurance.spectatorapp.model;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.EventManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.EventDetailEntity;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class Event {
    public static final String ID = "EventId";
    private static final String BREAK_LINE = "<br />";
    private static final String COMMA = ", ";
    private static final String SPACE = " ";

    private static final String DATE_FORMAT = "EEEE, MMMM d yyyy";
    private static final String TAG = "Event";

    private Context mContext;
    private EventDetailEntity mEventDetails;

    public Event(Context context) {
        mContext = context;
        mEventDetails = EventManager.loadLocalEventDetails();
    }

    public Event(Context context, EventDetailEntity eventDetails) {
        mContext = context;
        mEventDetails = eventDetails;
        EventManager.saveDetails(eventDetails);
    }

    /**
     * Builds two labelled lines separated by an HTML line break. Offset plus DST is passed to
     * DateTime.plus(long), which treats it as milliseconds; for example, an offset of 3600000 and
     * a DST of 0 shift the date by one hour before the date-only format drops the time.
     */
    public String getDate() {
        if (mEventDetails == null) {
            return "";
        }

        DateTime startDate = DateTime.parse(mEventDetails.getStartDate());
        DateTime endDate = DateTime.parse(mEventDetails.getEndDate());

        int offset = mEventDetails.getTimeZoneOffset();
        int startDst = mEventDetails.getStartDayLightSaving();
        int endDst = mEventDetails.getEndDayLightSaving();

        String formatStartDateTime = startDate.plus(offset + startDst).toString(DATE_FORMAT);
        String formatEndDateTime = endDate.plus(offset + endDst).toString(DATE_FORMAT);

        String startDateTogether = mContext.getString(R.string.event_details_start_label) + SPACE + formatStartDateTime;
        String endDateTogether = mContext.getString(R.string.event_details_end_label) + SPACE + formatEndDateTime;

        return startDateTogether + BREAK_LINE + endDateTogether;
    }

    /**
     * Applies the same shift as getDate, but only to the start date and without a label.
     */
    public String getEventDate() {
        if (mEventDetails == null) {
            return "";
        }

        DateTime startDate = DateTime.parse(mEventDetails.getStartDate());

        int offset = mEventDetails.getTimeZoneOffset();
        int startDst = mEventDetails.getStartDayLightSaving();

        return startDate.plus(offset + startDst).toString(DATE_FORMAT);
    }

    public String getAddress() {
        return getAddress(BREAK_LINE);
    }

    public String getEventLocation() {
        return getAddress(COMMA);
    }

    /**
     * Parts that are null or empty are dropped before joining. Two present parts A and B with a
     * comma separator give "A, B", and an address with no parts gives an empty string.
     */
    private String getAddress(String separator) {
        if (mEventDetails == null) {
            return "";
        }

        EventDetailEntity.AddressEntity address = mEventDetails.getAddress();
        if (address == null) {
            return "";
        }

        ArrayList<String> items = new ArrayList<>();
        addAddressItem(items, address.getLine1());
        addAddressItem(items, address.getLine2());
        addAddressItem(items, address.getCity());
        addAddressItem(items, address.getStateProvince());
        addAddressItem(items, address.getPostalCode());
        addAddressItem(items, address.getCountry());

        return TextUtils.join(separator, items);
    }

    private void addAddressItem(List<String> list, String item) {
        if (list == null || TextUtils.isEmpty(item)) {
            return;
        }

        list.add(item);
    }

    public String getDescription() {
        if (mEventDetails == null) {
            return "";
        }
        return mEventDetails.getDescription();
    }

    public String getDetail() {
        if (mEventDetails == null) {
            return "";
        }
        return mEventDetails.getDetail();
    }
}
