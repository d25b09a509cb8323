/*
 * Adds a favourites list to the people-track screen. After the parent UI setup, it finds the list
 * view, gives it an empty view prepared by the subclass, then sets the subclass adapter.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.PeopleTrackFragment;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.EmptyRecyclerView;

public abstract class BasePeopleFavorFragment extends PeopleTrackFragment {

    protected EmptyRecyclerView mRecyclerView;

    @Override
    protected void initUI(View view) {
        // The parent setup runs first, then the list is wired from the same view.
        super.initUI(view);
        initFavorList(view);
    }

    private void initFavorList(View panelView) {
        mRecyclerView = (EmptyRecyclerView) panelView.findViewById(R.id.favorite_list);
        // The subclass fills the empty view through initEmptyView before the list receives it.
        mRecyclerView.setEmptyView(getEmptyView(panelView));
        mRecyclerView.setAdapter(createAdapter());
    }

    private View getEmptyView(View panelView) {
        final View emptyView = panelView.findViewById(R.id.empty_view);
        // the subclass sets up the empty view's content
        initEmptyView(emptyView);

        return emptyView;
    }

    /**
     * Called once each time initUI runs, and its result becomes the list's adapter.
     */
    protected abstract RecyclerView.Adapter createAdapter();

    protected abstract void initEmptyView(View emptyView);
}
