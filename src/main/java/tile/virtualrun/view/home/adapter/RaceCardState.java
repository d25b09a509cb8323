/*
 * Holds one race time state shared by every card built from the same factory; changing it
 * refreshes the whole adapter.
 */
package tile.virtualrun.view.home.adapter;

import pelvirel.widgets.recyclerview.RecyclerViewHolderFactoryAdapter;

import tile.virtualrun.pojo.Race;

public class RaceCardState {
    /**
     * Starts at 0 until the screen sets a state.
     */
    private int mRaceTimeState = 0;

    public void setRaceTimeState(RecyclerViewHolderFactoryAdapter<Race, RaceCardViewHolder> adapter, int raceTimeState) {
        // Setting the same value again skips the refresh, and a null adapter stores the value
        // without any redraw.
        if (raceTimeState != mRaceTimeState) {
            mRaceTimeState = raceTimeState;

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public int getRaceTimeState() {
        return mRaceTimeState;
    }
}
