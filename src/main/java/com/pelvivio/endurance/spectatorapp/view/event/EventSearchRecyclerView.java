/*
 * Lists event search results in a RecyclerView that carries its own adapter and a vertical
 * LinearLayoutManager. setEvents stores the results and the query in the adapter and redraws every
 * row. Each row styles the event name: the parts matching the query, found case-insensitively by
 * find, stay normal and the rest is bold. Virtual events hide the location and show a marker view.
 * Taps report the event to the listener set through setEventItemListener.
 */
package com.pelvivio.endurance.spectatorapp.view.event;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.data.Event;
import com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.common.AndroidAdapter;
import com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.common.AndroidViewHolder;

import java.util.ArrayList;
import java.util.List;

public class EventSearchRecyclerView extends RecyclerView {

    private EventAdapter mAdapter;

    public interface OnEventClickListener {
        void onEventClicked(Event event);
    }

    public EventSearchRecyclerView(Context context) {
        this(context, null);
    }

    public EventSearchRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EventSearchRecyclerView(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        // The view's own size does not depend on the adapter's contents, so data changes do not
        // resize the list.
        setHasFixedSize(true);

        setLayoutManager(new LinearLayoutManager(context));

        mAdapter = new EventAdapter();
        setAdapter(mAdapter);
    }

    /**
     * Full replacement: the old items and query are dropped and every row is bound again.
     */
    public void setEvents(List<Event> items, String highlightSubSequence) {
        mAdapter.setItems(items, highlightSubSequence);
        mAdapter.notifyDataSetChanged();
    }

    public void setEventItemListener(OnEventClickListener onEventClickListener) {
        mAdapter.setEventListener(onEventClickListener);
    }

    private static class EventAdapter extends AndroidAdapter<Event, EventQueryViewHolder> {

        /**
         * Query of the current results; each row's highlighting is computed from it.
         */
        private String query;
        private OnEventClickListener listener;

        EventAdapter() {
            // Rows inflate event_search_list_item, and each is wrapped by EventQueryViewHolder's
            // constructor.
            super(R.layout.event_search_list_item, EventQueryViewHolder::new);
        }

        void setItems(List<Event> items, String query) {
            // The query is stored before the items, so binds for the new items already see the new
            // query.
            this.query = query;
            setItems(items);
        }

        void setEventListener(OnEventClickListener onEventClickListener) {
            this.listener = onEventClickListener;
        }

        @Override
        public void onBindViewHolder(@NonNull EventQueryViewHolder holder, int position) {
            // Binding goes through bindEvent and bindEventClickListener, not through the holder's
            // bind method.
            Event event = items.get(position);

            holder.bindEvent(event, query);
            holder.bindEventClickListener(event, listener);
        }
    }

    private static class EventQueryViewHolder extends AndroidViewHolder<Event> {

        private TextView tvEventName;
        private TextView tvEventLocation;
        private View viewEventVirtual;

        EventQueryViewHolder(View v) {
            super(v);

            tvEventName = v.findViewById(R.id.event_name);
            tvEventLocation = v.findViewById(R.id.event_location);

            viewEventVirtual = v.findViewById(R.id.view_virtual_event);
        }

        @Override
        public void bind(Event item) {
            // A click listener that does nothing; this adapter calls bindEventClickListener
            // instead, which sets the working listener.
            itemView.setOnClickListener(view -> {});
        }

        void bindEvent(Event event, String query) {
            final int queryLength = query.length();

            final String eventName = event.getName();
            final SpannableString spannableString = new SpannableString(eventName);
            int lastStart = 0;

            // find returns every match start: name "Run Rome" with query "r" gives [0, 4]. Start 0
            // makes 0–1 normal; start 4 bolds 1–4 and makes 4–5 normal; as the last match, it also
            // bolds 5–8. With no matches the loop never runs and the name carries no spans.
            final List<Integer> startList = find(eventName, query);
            final int occurrences = startList.size();
            int index = 0;
            for (int start : startList) {
                // Create bold spannable for previous non searched name part
                if (start > lastStart) {
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), lastStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Create normal spannable for searched name part
                spannableString.setSpan(new StyleSpan(Typeface.NORMAL), start, start + queryLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Set new last start
                lastStart = start + queryLength;
                // Counts the matches processed so far, so the last match can add the trailing bold
                // span.
                index++;

                // If this is the last search result and is shorter than Event Name than make bold to end
                if (index == occurrences && lastStart < eventName.length()) {
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), lastStart, eventName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            tvEventName.setText(spannableString);

            if (event.isVirtual()) {
                // INVISIBLE, unlike GONE, keeps the location's space in the layout.
                tvEventLocation.setVisibility(View.INVISIBLE);
            } else {
                tvEventLocation.setVisibility(View.VISIBLE);
                tvEventLocation.setText(event.getAddress());
            }

            viewEventVirtual.setVisibility(event.isVirtual() ? View.VISIBLE : View.GONE);
        }

        void bindEventClickListener(Event event, OnEventClickListener listener) {
            // Each bind replaces the listener with one tied to the event now shown in this row.
            itemView.setOnClickListener(view -> listener.onEventClicked(event));
        }
    }

    /*
         Find all the occurrences of the substring in the string.
     */
    static List<Integer> find(String string, String subString) {
        // Both strings are lowercased, so matching ignores case.
        String s = string.toLowerCase();
        String ss = subString.toLowerCase();

        List<Integer> startList = new ArrayList<>();
        int index = s.indexOf(ss);

        while (index >= 0) {
            startList.add(index);
            // Searching resumes one character after the last start, so overlapping matches are
            // found: "aaa" with "aa" gives [0, 1].
            index += 1;
            index = s.indexOf(ss, index);
        }
        return startList;
    }

}
