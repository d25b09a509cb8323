/*
 * Creates race card holders for the recycler adapter, using one item layout for every view type.
 * Each holder gets the same RaceCardState, so one state change followed by an adapter refresh
 * redraws all cards.
 */
package tile.virtualrun.view.home.adapter;

import android.view.View;

import pelvirel.widgets.recyclerview.RecyclerViewHolderFactory;

import tile.virtualrun.R;

public class RaceCardViewHolderFactory implements RecyclerViewHolderFactory<RaceCardViewHolder> {
    private final RaceCardState mRaceCardState;

    /**
     * Same as calling the constructor; the given state is kept and shared with every holder
     * created.
     */
    public static RaceCardViewHolderFactory newInstance(RaceCardState raceCardState) {
        return new RaceCardViewHolderFactory(raceCardState);
    }

    public RaceCardViewHolderFactory(RaceCardState raceCardState) {
        mRaceCardState = raceCardState;
    }

    @Override
    public int getAdapterViewLayout(int viewType) {
        return R.layout.vr_item_view_race_card;
    }

    @Override
    public RaceCardViewHolder createViewHolder(View view) {
        return new RaceCardViewHolder(view, mRaceCardState);
    }
}
