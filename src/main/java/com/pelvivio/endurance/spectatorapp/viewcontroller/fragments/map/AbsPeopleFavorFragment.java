/*
 * Sets up the favorites list: it finds the recycler view, gives it an empty view that the subclass
 * fills in, and attaches the adapter that the subclass creates.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.map;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.EmptyRecyclerView;

public abstract class AbsPeopleFavorFragment extends AbsPeopleTrackFragment {
    protected EmptyRecyclerView mRecyclerView;

    @Override
    protected void onInitCreateView(View rootView) {
        mRecyclerView = rootView.findViewById(R.id.favorite_list);
        // The empty view may be null, and initEmptyView receives that null before setEmptyView
        // does.
        View emptyView = getEmptyView(rootView);
        mRecyclerView.setEmptyView(emptyView);
        mRecyclerView.setAdapter(createAdapter());
    }

    private View getEmptyView(View rootView) {
        View emptyView = rootView.findViewById(R.id.empty_view);
        initEmptyView(emptyView);
        return emptyView;
    }

    protected abstract RecyclerView.Adapter createAdapter();

    protected abstract void initEmptyView(View emptyView);
}
